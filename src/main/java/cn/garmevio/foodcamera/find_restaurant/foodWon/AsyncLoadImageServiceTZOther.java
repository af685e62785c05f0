/*
 * Loads bitmaps for image URLs through two cache levels: an in-memory map of soft references keyed
 * by URL, and JPEG files in the app cache directory named by the MD5 of the URL. loadBitmap
 * returns a live cached bitmap at once; otherwise it returns null and queues a DecodeBitmapThread
 * on the thread pool. That worker downloads the file if needed (getUri, then setUri), decodes it,
 * and optionally rounds or compresses it. It then stores the result in the map and posts it to a
 * Handler, which calls the ImageCallback. loadBitmap and release need the map and pool, which only
 * the two- and three-argument constructors create.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.foodcamera.find_restaurant.resDetail.img.BitMapDecodeService;
import cn.garmevio.foodcamera.find_restaurant.topic.util.HttpManagerTZ;
import cn.garmevio.foodcamera.find_restaurant.topic.util.ImageCompress;
import cn.garmevio.foodcamera.find_restaurant.topic.util.MD5;
import cn.garmevio.foodcamera.find_restaurant.topic.util.RoundedCornerImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImageServiceTZOther {

	/**
	 * Soft references let the garbage collector drop bitmaps under memory pressure; a cleared or
	 * recycled entry is treated as a miss and decoded again.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private ExecutorService threadPool;
	private Context context;
	private boolean roundedCorner = false;
	/**
	 * Zero, the default for the first two constructors, makes the worker decode at full size; any
	 * other value selects the sized decode path.
	 */
	private int requestWidth; 
	private int position;
	private int winWidth;
	private boolean compress = false;
	
	public AsyncLoadImageServiceTZOther(Context context){
		this.context = context;
	}
	
	public AsyncLoadImageServiceTZOther(Context context,boolean roundedCorner,boolean compress){
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.roundedCorner = roundedCorner;
		this.compress = compress;
		threadPool = Executors.newCachedThreadPool();
		// Requires the context to be an Activity, or the cast throws; winWidth is read only when
		// compress is true, which only this constructor can set.
		winWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public AsyncLoadImageServiceTZOther(Context context, int width){
		this.context = context;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.requestWidth = width;
		threadPool = Executors.newCachedThreadPool();
	}
		
	
	/**
	 * 子线程 产生位图
	 */
	private final class DecodeBitmapThread implements Runnable{

		private String imageUrl;
		private Handler handler;
		
		public DecodeBitmapThread(String imageUrl, Handler handler){
			this.imageUrl = imageUrl;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			Bitmap bitmap = null;
			String uri;
			try {
				uri = getUri(imageUrl);
				if (requestWidth != 0) {
					BitMapDecodeService bitmapCompree = new BitMapDecodeService();
					File file = new File(uri);
					// If the cached file is missing here, bitmap stays null and the else branch
					// below deletes nothing.
					if(file.exists()){
						// The cached file is opened twice, and both streams go to decodeStream
						// together with the requested width.
						bitmap = ImageCompress.getCompressBmp(bitmapCompree.decodeStream(new FileInputStream(file),
								new FileInputStream(file), requestWidth),requestWidth);
					}
				}else {
					bitmap = BitmapFactory.decodeFile(uri);
				}
				if (bitmap != null) {
					if (roundedCorner) {
						bitmap = RoundedCornerImage.getRoundedCornerBitmap(bitmap);
					}
					if (compress) {
						bitmap = ImageCompress.getCompressBmp(bitmap, winWidth - 50);
					}
					// Locked because loadBitmap and release read and clear the same map from other
					// threads.
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
					// The bitmap travels in message.obj, which handleMessage in loadBitmap casts
					// back.
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}else{
					// A file that does not decode is removed, so the next request downloads it
					// again instead of failing on the same file.
					File file = new File(uri);
					if(file.exists()){
						file.delete();
					}
				}
			} catch (Exception e) {
					// Any failure is only logged, and the callback is never called for this URL.
					e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * An existing cache file is returned as it is, without checking it against the server.
	 */
	public String getUri(String userIcon) throws Exception{
		File file = new File(context.getCacheDir() + "/" + MD5.getMd5s(userIcon) + ".jpg");
		if(file.exists()){
			return file.getAbsolutePath();
		}else{
			return setUri(file, userIcon);
		}
	}
	
	
	/**
	 * Streams the HTTP body to the file in 1024-byte chunks. complete turns true only after the
	 * writes and the close succeed, so any exception deletes the partial file before the input
	 * stream is closed.
	 */
	private String setUri(File file,String userIcon) throws Exception{
		String uri = file.getAbsolutePath();
		if(!file.exists()){

		InputStream is = HttpManagerTZ.requestByGet(userIcon);
		
		FileOutputStream fos = null;
		boolean complete = false;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while((len = is.read(buffer)) != -1){
				fos.write(buffer, 0, len);
			}
			fos.close();
			complete = true;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				if (!complete) {
					file.delete();
				}
				if (is != null) {
					is.close();
				}
			}
		}
		}
		return uri;
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a looper
	 * thread, and the callback later runs there. Two calls for the same uncached URL each queue a
	 * separate worker.
	 */
	public Bitmap loadBitmap(final String imageUrl, ImageCallback imageCallback,int position) {
		this.position = position;
		// 如果缓存过就从缓存中取出数据
		synchronized (imageCache) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		}
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		return null;
	}
	
	
	
	// 对外界开放的回调借口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
	
	/**
	 * Every live bitmap is recycled, including any a view still shows, before the map is emptied.
	 */
	public void release(){
		synchronized (imageCache) {
		Iterator<Entry<String, SoftReference<Bitmap>>> iterator = imageCache.entrySet().iterator(); 
		while (iterator.hasNext()){ 
			Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next(); 
			Bitmap bitmap = entry.getValue().get(); 
			if(bitmap != null && !bitmap.isRecycled()){ 
				bitmap.recycle(); 
			} 
		} 
		imageCache.clear(); 
		}
	}

	private Bitmap rotateBitmap(Bitmap bm,int position){
		android.graphics.Matrix matrix = new Matrix();
		// Even positions tilt 3 degrees and odd positions tilt -3. A negative odd position gives
		// -1 from %, matches neither branch, and leaves the matrix unrotated.
		if(position % 2 == 0){
			matrix.postRotate(3);
		}else if(position % 2 == 1){
			matrix.postRotate(-3);
		}
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
	}
}
