/*
 * Loads list images off the main thread and keeps them in a soft-reference memory cache keyed by
 * URL. loadBitmap answers at once from imageCache while the cached bitmap is alive; otherwise it
 * queues a DecodeBitmapThread on a cached thread pool and returns null. The worker downloads the
 * file with DownloadDiscoverList, decodes it (scaled when a width is requested), optionally rounds
 * its corners, caches it and posts it to a Handler that calls ImageCallback. Every access to
 * imageCache synchronizes on the map itself.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.foodcamera.find_restaurant.img.BitMapDecodeService;
import cn.garmevio.foodcamera.find_restaurant.img.DownloadDiscoverList;
import cn.garmevio.foodcamera.find_restaurant.img.ImageCompress;
import cn.garmevio.foodcamera.find_restaurant.img.RoundedCornerImage;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadDiscoverService {
	// 软引用的Map,缓存了图片,解决OOM的问题
	public HashMap<String, SoftReference<Bitmap>> imageCache;

	private boolean roundedCorner;

	private int requestWidth;

	private Context context;

	/**
	 * 下载数据线程池
	 */
	private ExecutorService threadPool;

	private int position;

	public String uri;

	public AsyncLoadDiscoverService(Context context) {
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		threadPool = Executors.newCachedThreadPool();
	}

	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback, boolean roundedCorner,
			boolean compress, int requestWidth, int position) {
		// 是否要转换成圆角
		this.roundedCorner = roundedCorner;
		// 0 decodes the file at full size.
		this.requestWidth = requestWidth;
		this.position = position;
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				// The collector may have cleared the soft reference, so a null or recycled bitmap
				// falls through to a fresh load instead of being returned.
				Bitmap bitmap = softReference.get();
				// 缓存中的bitmap未被回收则直接返回
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
			}
		}
		// A Handler built this way binds to the calling thread's Looper, so loadBitmap must run on
		// a thread that has one, and imageLoaded is called back on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		// Null tells the caller that the image will arrive later through imageCallback.
		return null;
	}

	private final class DecodeBitmapThread implements Runnable {
		private String imageUrl;
		private Handler handler;
		private String isbn;

		public DecodeBitmapThread(String imageUrl, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler = handler;
			this.isbn = isbn;
		}

		@Override
		public void run() {
			try {
				String uri = new DownloadDiscoverList(context, isbn).download(imageUrl);
				Bitmap bit = null;
				if (requestWidth != 0) {
					BitMapDecodeService bitService = new BitMapDecodeService();
					File f = new File(uri);
					if (f.exists()) {
						bit= bitService.decodeStream(
								new FileInputStream(f),
								new FileInputStream(f), requestWidth);
						bit = ImageCompress.getCompressBmp(bit, requestWidth);
					}
				} else {
					bit = BitmapFactory.decodeFile(uri);
				}
				if (bit != null) {
					// 是否需要转换成圆角
					if (roundedCorner) {
						bit = RoundedCornerImage.getRoundedCornerBitmap(bit);
					}
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bit));
					}
					// The bitmap travels as the message's obj, which handleMessage casts back.
					Message message = handler.obtainMessage(0, bit);
					handler.sendMessage(message);
				} else {

					// A downloaded file that decodes to null is removed from storage.
					File file = new File(uri);
					if (file.exists()) {
						file.delete();
					}

				}
			} catch (Exception e) {
				// Any failure is only printed, so imageCallback is never called for this URL.
				e.printStackTrace();
			}
		}
	}

	// 旋转并缩放图片
	private Bitmap rotateBitmap(Bitmap bm) {
		System.out.println("===bitmap width====" + bm.getWidth()
				+ "===height==" + bm.getHeight());
		Matrix matrix = new Matrix();
		float width = 0.0f, height = 0.0f;
		// The scale factors fit the bitmap into 170 by 170; for a 340 by 85 bitmap they are 0.5
		// and 2.0.
		width = 170f / bm.getWidth();
		height = 170f / bm.getHeight();
		// Even positions tilt by 3 degrees and odd ones by -3; a negative odd position leaves a
		// remainder of -1 and gets no rotation.
		if (position % 2 == 0) {
			matrix.setRotate(3f);
		} else if (position % 2 == 1) {
			matrix.setRotate(-3f);
		}
		matrix.postScale(width, height);

		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, false);
	}

	// 异步加载图片接口
	public interface ImageCallback {
		public void imageLoaded(Bitmap bit, String imageUrl);
	}

}
