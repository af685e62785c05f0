/*
 * Loads network images for display. loadBitmap first checks an in-memory map of soft references
 * keyed by URL. On a miss it submits a task to a cached thread pool. That task downloads the image
 * into the app cache directory, in a file named by an MD5 of the URL, then decodes it and
 * optionally rounds its corners or scales it. It then stores the result in the map and posts it to
 * a Handler that calls the caller's callback. The pool threads and the caller share the map, so
 * every access is synchronized on the map; release recycles the cached bitmaps and empties it.
 */
package cn.garmevio.foodcamera.find_restaurant.topic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 系统内部异步加载网络图片
 * 
 */
public class AsyncLoadImageServiceTZ{

	private ExecutorService threadPool;

	private Context context;

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, after which
	 * a lookup falls through to reloading.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache;

	/**
	 * Zero, the default, means the file is decoded at full size with BitmapFactory; any other
	 * value selects BitMapDecodeService plus ImageCompress.
	 */
	private int requestWidth;

	private boolean roundedCorner;

	private boolean compress = false;

	/**
	 * Set only by the rounded-corner constructor and used when compress is true: a 720-pixel-wide
	 * display scales images to 720 - 50 = 670.
	 */
	private int winWidth;

	/**
	 * Only stores the context; imageCache and threadPool stay unset, so loadBitmap and release
	 * need one of the other constructors.
	 */
	public AsyncLoadImageServiceTZ(Context context) {
		this.context = context;
	}

	public AsyncLoadImageServiceTZ(Context context, boolean roundedCorner, boolean compress){
		this.context = context;
		imageCache = new HashMap<String,SoftReference<Bitmap>>();
		this.roundedCorner = roundedCorner;
		this.compress = compress;
		//创建一个可以根据需要创建新线程的线程池
		threadPool=Executors.newCachedThreadPool();
		// The context must be an Activity here or the cast throws ClassCastException.
		winWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}

	public AsyncLoadImageServiceTZ(Context context, int requestWidth){
		this.context = context;
		imageCache = new HashMap<String,SoftReference<Bitmap>>();
		this.requestWidth = requestWidth;
		//创建一个可以根据需要创建新线程的线程池
		threadPool=Executors.newCachedThreadPool();
	}

	public interface ImageCallback{
		public void imageLoaded(Bitmap imageBitmap,String imageUrl);
	}

	/**
	 * An existing cache file is reused as is, with no freshness check; otherwise the image is
	 * downloaded to that same path.
	 */
	public String getUri(String uri) throws Exception{
		File cacheDir = context.getCacheDir();
		File cacheUri = new File(cacheDir+"/"+MD5.getMd5s(uri)+".jpg");
		if(cacheUri.exists()){
			//已缓存则直接使用本地文件
			return cacheUri.getAbsolutePath();
		}else{
			return setUri(cacheUri,uri);
		}
	}

	/**
	 * Copies the response in 1 KB chunks. The done flag makes the finally block delete a partly
	 * written file, so a later getUri never mistakes a truncated download for a cached image.
	 */
	private String setUri(File file,String imageUrl) throws Exception{
		String path = file.getAbsolutePath();
		if(!file.exists()){
			InputStream is = HttpManagerTZ.requestByGet(imageUrl);
			FileOutputStream fos = null;
			boolean done = false;
			try{
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = -1;
				while((len=is.read(buffer))!=-1){
					fos.write(buffer,0,len);
				}
				fos.close();
				done = true;
			}finally{
				if(fos != null){
					try{ fos.close(); }catch(Exception ignored){}
				}
				if(is != null){
					try{ is.close(); }catch(Exception ignored){}
				}
				if(!done){
					file.delete();
				}
			}
		}
		return path;
	}

	/**
	 * 如果缓存中存在直接使用，否则启动新线程到网络下载
	 * @param imageUrl   ------  图片地址
	 * @param imageCallback ------ 接口回调
	 * @return 缓存中的图片，没有则返回 null
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback) {

		// Counts as a hit only while the reference still holds a bitmap that has not been
		// recycled; otherwise the image is loaded again.
		synchronized(imageCache){
			if(imageCache.containsKey(imageUrl)){

				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				Bitmap bitmap1 = softReference.get();
				if(bitmap1 != null && !bitmap1.isRecycled()){
					return bitmap1;
				}
			}
		}
		//缓存中没有则交给线程池加载

		final  Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				imageCallback.imageLoaded((Bitmap)msg.obj,imageUrl);
			}
		};


		threadPool.execute(new DecodeBitmapThread(imageUrl,handler));

		// A miss returns null; the bitmap arrives later through the callback, and the callback is
		// not called at all if decoding yields null or throws.
		return null;
	}

	/**
	 * 释放缓存的图片
	 */
	public void release() {
		synchronized(imageCache){
			Set<Map.Entry<String, SoftReference<Bitmap>>> entrySet = imageCache.entrySet();
			for (Map.Entry<String, SoftReference<Bitmap>> entry : entrySet) {
				SoftReference<Bitmap> softReference = entry.getValue();
				Bitmap bitmap = softReference.get();
				if(bitmap!=null&&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			imageCache.clear();
		}
	}

	/**
	 * 创建一个线程类（多线程）
	 */
	private final class DecodeBitmapThread implements Runnable{
		private String imageUrl;
		private Handler handler;
		
		public DecodeBitmapThread(String imageUrl, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler = handler;
		}
		public void run() {
			try{
				String uri = getUri(imageUrl); //去获取图片的地址
				Bitmap bmp = null;
				
				// BitMapDecodeService receives two separate streams over the same file, and its
				// result is then scaled to requestWidth.
				if(requestWidth != 0){
					BitMapDecodeService decodeService = new BitMapDecodeService();
					File img = new File(uri);
					if(img.exists()){
						bmp = decodeService.decodeStream(new FileInputStream(img),	new FileInputStream(img), requestWidth);
						bmp = ImageCompress.getCompressBmp(bmp,requestWidth);
					}
				}else{
					bmp = BitmapFactory.decodeFile(uri);
				}
				if(bmp != null ){
					if(roundedCorner){
						bmp = RoundedCornerImage.getRoundedCornerBitmap(bmp);
					}
					if(compress){
						// Scaling runs after corner rounding, so a rounded image is the one that
						// gets resized.
						bmp = ImageCompress.getCompressBmp(bmp,winWidth - 50);
					}
					synchronized(imageCache){
						imageCache.put(imageUrl,new SoftReference<Bitmap>(bmp));
					}
					Message obtainMessage = handler.obtainMessage(0,bmp);
					handler.sendMessage(obtainMessage);
				}else{
					// A file that failed to decode is removed so the next request downloads it
					// again instead of reusing it.
					File file  = new File(uri); //先看看文件存不存在 删掉在说
					if(file.exists()){
						file.delete();
					}
				}
			}catch(Exception e){
				// Failures are only logged; the caller's callback never fires for this URL.
				e.printStackTrace();
			}
		}
	}
}
