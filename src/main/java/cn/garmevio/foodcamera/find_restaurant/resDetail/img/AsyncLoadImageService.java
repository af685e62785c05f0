/*
 * Loads bitmaps for image URLs off the calling thread and hands them back through a callback.
 * loadBitmap first checks an in-memory map of soft references keyed by URL. On a miss it queues a
 * DecodeBitmapThread on a cached thread pool, which does four things in turn: it saves the image
 * to disk through DownloadImage, decodes it (downsampled and scaled when a request width is
 * given), optionally rounds its corners, and stores it in the map. It then posts the result to a
 * Handler that calls the callback. The roundedCorner and requestWidth fields are shared instance
 * state: each loadBitmap call overwrites them, and worker threads read whatever values the most
 * recent call set. Separately, getUri and setUri store a URL's bytes in the app cache directory
 * under an MD5-derived name and return that path.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.foodcamera.blog.util.HttpManager;
import cn.garmevio.foodcamera.blog.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImageService {
	private Context context;
	/**
	 * Every read and write of this map is done while synchronized on the map itself, because
	 * worker threads fill it while the caller's thread reads it.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	private ExecutorService threadPool;
	private boolean roundedCorner;		// 是否需要四角裁剪
	private int requestWidth;			// 需要加载的图片的请求宽度
	
	public AsyncLoadImageService(Context context) {
		super();
		this.context = context;
		this.imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.threadPool = Executors.newCachedThreadPool();
	}
	
	/**
	 * Returns the local path for uri: cacheDir/<MD5.getMd5s(uri)>.jpg. The network is only used
	 * when that file does not exist yet.
	 */
	public String getUri(String uri) throws Exception {

		File cacheDir = new File(context.getCacheDir() + "/" + MD5.getMd5s(uri) + ".jpg");
		if (cacheDir.exists()) {
			return cacheDir.getAbsolutePath();
		}
		return setUri(cacheDir, uri);
	}
		
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
	
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback, 
			boolean isRoundedCorner, boolean isCompress, int requestWidth) {
		// 是否需要四角裁剪
		this.roundedCorner = isRoundedCorner;
		// 需要加载的图片的宽度
		this.requestWidth = requestWidth;
		// 如果缓存过就从缓存中取出数据
		SoftReference<Bitmap> softReference;
		// A missing entry, a soft reference the GC has cleared, or a recycled bitmap all count as
		// a miss, and the image is loaded again.
		synchronized (imageCache) {
			softReference = imageCache.get(imageUrl);
		}
		if(softReference != null) {
			Bitmap bitmap = softReference.get();
			if(bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		
		// A Handler created with no Looper argument binds to the calling thread's Looper. So
		// loadBitmap must run on a thread with a Looper, and the callback runs on that same
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				imageCallback.imageLoaded((Bitmap) msg.obj, imageUrl);
			}
		};
		
		// On a miss the method returns null at once. Callers show a placeholder until imageLoaded
		// fires.
		threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		return null;
	}

	private final class DecodeBitmapThread implements Runnable {

		private String imageUrl;
		private Handler handler;
		
		public DecodeBitmapThread(String imageUrl, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler = handler;
		}

		@Override
		public void run() {
			String uri = null;
			
			// 缓存至本地，解析
			try {
				uri = new DownloadImage(context).download(imageUrl);
			
				Bitmap bitmap = null;
				// A requestWidth of 0 means decode at full size. Any other value downsamples first
				// and then scales to exactly that width.
				if (requestWidth != 0) {
					BitMapDecodeService bmpService = new BitMapDecodeService();
					File imgFile = new File(uri);
					if (imgFile.exists()) {
						// Two separate streams are opened because the first is used up by the
						// bounds-only pass and closed before the real decode.
						bitmap = bmpService.decodeStream(new FileInputStream(imgFile), new FileInputStream(imgFile), requestWidth);
						bitmap = ImageCompress.getCompressBmp(bitmap, requestWidth);
					}
				} else {
					bitmap = BitmapFactory.decodeFile(uri);
				}
				
				// A decoded bitmap is cached before it is posted, so a later loadBitmap for the
				// same URL returns it synchronously.
				if(bitmap != null) {
					// 裁剪四角
					if (roundedCorner) {
						bitmap = RoundedCornerImage.getRoundedCornerBitmap(bitmap);
					}
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				} else {
					// 解析图片文件失败时就把文件删除
					File file = new File(uri);
					// A file that cannot be decoded is deleted, so the next request downloads it
					// again instead of hitting the bad file. No callback is sent in this case.
					if (file.exists()) {
						file.delete();
					}
				}
				
			} catch (Exception e) {
				// On any download or decode exception the callback is never called, and the view
				// keeps its placeholder.
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Reads the stream in 1024-byte chunks until read returns -1 and returns all the bytes. The
	 * stream is not closed here.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		//缓冲区
		byte[] buffers = new byte[1024];
		int len = 0;
		while (true) {
			// 读取数据
			len = is.read(buffers, 0, buffers.length);
			// 读结束退出
			if (len == -1) break;
			
			baos.write(buffers, 0, len);
			baos.flush();
		}
		byte[] json_buff = baos.toByteArray();

		return json_buff;
	}
	
	/**
	 * Downloads picturl into file. complete is only set after a full copy and close, so any
	 * failure deletes the partial file. Without that, getUri's exists check would return a
	 * truncated image. The input stream is closed in every case.
	 */
	private String setUri(File file, String picturl) throws Exception {
		
		String uri = file.getAbsolutePath();
		
		if (!file.exists()) {
			InputStream is = HttpManager.executeGet(picturl);
			FileOutputStream dos = null;
			boolean complete = false;
			try {
				dos = new FileOutputStream(file);
				byte[] buffers = new byte[1024];
				int len = 0;
				
				while ( (len = is.read(buffers)) != -1) {
					dos.write(buffers, 0, len);
				}

				dos.close();
				complete = true;
			} finally {
				if (!complete) {
					if (dos != null) {
						try {
							dos.close();
						} catch (IOException ignored) {
						}
					}
					file.delete();
				}
				if (is != null) {
					is.close();
				}
			}
		}
		
		return uri;
	}
	
}
