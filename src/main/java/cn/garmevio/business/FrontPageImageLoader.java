/*
 * Downloads images by URL on a thread pool, saves each one to an MD5-named file, decodes it into a
 * map of soft-referenced bitmaps, and tells the given Handler the result for each URL with
 * FrontPageBanner.MSG_DOWNLOAD_IMG_OK or MSG_DOWNLOAD_IMG_FAIL, carrying the URL as obj.
 * downloadImages stores the URL list, and isAllImageReady later checks that list against memory.
 * getImage serves a bitmap from memory first and then from disk. release recycles the cached
 * bitmaps and empties the map, so later lookups fall back to disk.
 */
package cn.garmevio.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garmevio.foodcamera.blog.util.HttpManager;
import cn.garmevio.foodcamera.blog.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrontPageImageLoader
{
	private static final String TAG = "AsyncLoadImageService";
	private Context context;
	/**
	 * Keyed by URL. The worker, isCacheInMemory and release all synchronize on this map itself, so
	 * outside code that changes it needs the same lock.
	 */
	public HashMap<String, SoftReference<Bitmap>> imageCache;
	private Handler handler;
	private ExecutorService threadPool;
	/**
	 * Only release assigns this field, and it assigns false. So isAllImageReady() answers false
	 * whenever urls is null or empty.
	 */
	private boolean isAllImageReady = false;
	public ArrayList<String> urls;
	/**
	 * Holds one lock object per file path. lockFor adds entries and nothing removes them.
	 */
	private final HashMap<String, Object> fileLocks = new HashMap<String, Object>();

	/**
	 * Holding fileLocks during the check and the insert makes every caller with an equal path get
	 * the same object, which run then synchronizes on.
	 */
	private Object lockFor(String filePath)
	{
		synchronized(fileLocks)
		{
			Object lock = fileLocks.get(filePath);
			if(lock == null)
			{
				lock = new Object();
				fileLocks.put(filePath, lock);
			}
			return lock;
		}
	}
	
	private final class DecodeBitmapThread implements Runnable
	{
		private String imageUrl;
		private Handler handler;
		
		public DecodeBitmapThread(String url, Handler handler)
		{
			imageUrl = url;
			this.handler = handler;
		}
		public void run()
		{
			try
			{
				String filePath = getUri(imageUrl);
				Log.i(TAG, "getUri:" + filePath);
				File file = new File(filePath);
				// The lock covers the download, the decode and the cache insert. A second task for
				// the same URL waits here, then finds the file present and decodes it from disk
				// instead of downloading it again.
				synchronized(lockFor(filePath))
				{
				if(!file.exists())
				{
					InputStream is = HttpManager.executeGet(imageUrl);  
					FileOutputStream fos = null;
					boolean done = false;
					try
					{
					fos = new FileOutputStream(file);
					
	 				byte[] buf = new byte[1024];
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					is.close();
					fos.close();
					done = true;
					}
					finally
					{
						if(is != null) try { is.close(); } catch(Exception ce) {}
						if(fos != null) try { fos.close(); } catch(Exception ce) {}
						// A failed copy removes the partial file, because the exists() check above
						// would otherwise treat a truncated file as cached on the next attempt.
						// The exception then reaches the outer catch, which sends
						// MSG_DOWNLOAD_IMG_FAIL.
						if(!done) file.delete();
					}
				}
				else
				{
					Log.i(TAG, "image decode from disk cache");
				}
				
				Bitmap bitmap = BitmapFactory.decodeFile(filePath);
				if(bitmap != null)
				{
					// The soft reference lets the collector reclaim the bitmap under memory
					// pressure. isCacheInMemory then reports false, so downloadImages queues the
					// URL again and the task decodes it from disk.
					synchronized(imageCache) { imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap)); }
				
					Message msg = this.handler.obtainMessage(FrontPageBanner.MSG_DOWNLOAD_IMG_OK, imageUrl);
					this.handler.sendMessage(msg);
				}
				else
				{
					// An undecodable file is deleted so that the next attempt downloads it again
					// rather than failing on the same bytes.
					if(file.exists())
						file.delete();
					Message msg = this.handler.obtainMessage(FrontPageBanner.MSG_DOWNLOAD_IMG_FAIL, imageUrl);
					this.handler.sendMessage(msg);
				}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Message msg = this.handler.obtainMessage(FrontPageBanner.MSG_DOWNLOAD_IMG_FAIL, imageUrl);
				this.handler.sendMessage(msg);
			}
		}
	}

	public FrontPageImageLoader(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		this.imageCache = new HashMap<String, SoftReference<Bitmap>>();
		this.threadPool = Executors.newCachedThreadPool();
	}

	/**
	 * Builds the file path for a URL. With storage mounted the path is <external
	 * root>/<PATH_BUSINESS>/<md5(url)>, and the folder is created if missing. Otherwise the path
	 * is <app cache dir>/<md5(url)>.
	 */
	private String getUri(String url) throws Exception
	{
		String filePath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//如果SD卡可用就放到SD卡中
	    	String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+FrontPageBanner.PATH_BUSINESS;
	    	File file = new File(path);
	    	if(!file.exists()){
	    		file.mkdirs();
	    	}
	    	filePath = path+"/"+(MD5.getMd5s(url));
		}
		else{
			filePath = context.getCacheDir().getAbsolutePath()+"/"+MD5.getMd5s(url);		
		}
		return filePath;
	}
	
	/**
	 * Decodes on the caller's thread when the memory entry is absent, cleared or recycled. A
	 * bitmap decoded from disk here is returned but not added to imageCache.
	 */
	public Bitmap getImage(String imageUrl)
	{
		Bitmap bitmap = null;
		
		if(imageCache.containsKey(imageUrl))
		{
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			bitmap = softReference.get();			
			if(bitmap != null && !bitmap.isRecycled())
				return bitmap;
		}
		
		 try {
			 String filePath = getUri(imageUrl);
	         File file = new File(filePath);
	            // 判断sdcard上是否有对应的文件
	        if (file.exists()) {
	            bitmap = BitmapFactory.decodeFile(filePath);
	            if (bitmap != null) {
	                return bitmap;
	            }
	        }
	 } catch (Exception e) {
	        e.printStackTrace();
	 }
		return null;
	}

	/**
	 * URLs already in memory get MSG_DOWNLOAD_IMG_OK at once, and each of the others gets a task.
	 * A URL listed twice yields two tasks, which the per-file lock runs one after the other. The
	 * list is kept by reference.
	 */
	public void downloadImages(ArrayList<String> imageInfos)
	{
		urls = imageInfos;
		Log.i(TAG, "start to download ad images");
		for(int i = 0; i < imageInfos.size(); i++)
		{
			if(!isCacheInMemory(imageInfos.get(i)))
				threadPool.execute(new DecodeBitmapThread(imageInfos.get(i), handler));
			else
			{
				Message msg = handler.obtainMessage(FrontPageBanner.MSG_DOWNLOAD_IMG_OK, imageInfos.get(i));
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Returns true only when the last list passed to downloadImages is non-empty and every URL in
	 * it is still live in memory.
	 */
	public boolean isAllImageReady()
	{
		if(urls == null || urls.size() == 0)
			return isAllImageReady;
		return isAllCacheInMemory(urls);
	}
	
	private boolean isAllCacheInMemory(ArrayList<String> imageUrls)
	{
		for(int i = 0; i < imageUrls.size(); i++)
		{
			if(!isCacheInMemory(imageUrls.get(i)))
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean isCacheInMemory(String imageUrl)
	{
		synchronized(imageCache) {
		if(imageCache.containsKey(imageUrl))
		{
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if(bitmap != null && !bitmap.isRecycled())
			{
				return true;
			}
		}
		}
		return false;
	}
	
	public boolean isCacheInDisk(String imageUrl)
	{
		try {
			String filePath = getUri(imageUrl);
	        File file = new File(filePath);
	        if (file.exists()) {
				return true;
	        }
	 } catch (Exception e) {
	        e.printStackTrace();
	 }
		return false;
	}
	
	/**
	 * Recycles each live cached bitmap, so a bitmap that getImage returned from memory can no
	 * longer be drawn. The urls list is kept, so isAllImageReady() then returns false for it.
	 */
	public void release()
	{	
		synchronized(imageCache) {
		for(Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache.entrySet())
		{
			Bitmap bitmap = bitmaps.getValue().get();
			if(bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		imageCache.clear();
		}
		isAllImageReady = false;
	}

	public interface ImageCallback
	{
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
