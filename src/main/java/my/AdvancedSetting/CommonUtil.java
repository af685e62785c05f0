/*
 * Static helpers for the advanced-setting screen. One applies the SettingInfo adjustments to a
 * bitmap; the others save and load JPEG bitmaps in a cache folder on external storage. initContext
 * must be called with an Activity before getCacheBitmap, because loading scales images to the
 * display width read through that Activity. The cache folder is created by whichever file method
 * runs first and is then shared through mCacheDir.
 */
package my.AdvancedSetting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import cn.garmevio.image.filter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtil {
	public static final String ORG_BITMAP = "orgBitmap";
	public static final String ADVANCED_BITMAP = "advancedBitmap";
	public static final String PENDANT_BITMAP = "pendantBitmap";
	public static final String FRAME_BITMAP = "frameBitmap";

// 是否需要高级设置
	public static boolean isNeedAdvanced = false;
	private static File mCacheDir;
	//浏览的图片在屏幕中的宽度
	private static int mWindowWidth = 0;
	private static int windowHeight = 0;
	/**
	 * Set only by initContext; getWindowWidth dereferences it, so it must be set first.
	 */
	private static Activity context;

	/**
	 * Null or already recycled bitmaps are skipped, so a second call on the same bitmap does
	 * nothing.
	 */
	public static void recyleBitmap(Bitmap bitmap, String name){
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			Log.e("tag", "bitmap.getWidth: " + bitmap.getWidth() +"   " + name + " : " + bitmap.isRecycled());
			System.gc();
		}
	}

	/**
	 * Applies each non-zero adjustment in a fixed order: brightness, white balance, saturation
	 * with contrast, then sharpen. Only a non-zero brightness makes a mutable ARGB_8888 copy
	 * first. Otherwise the later filters get the caller's bitmap itself, and when every setting is
	 * zero the same object is returned unchanged.
	 */
	public static Bitmap advancedBitmap(Bitmap bitmap){
		Bitmap tempBitmap = bitmap;
		if(SettingInfo.m_brightness != 0){
			tempBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
			tempBitmap = filter.changeBrightness(tempBitmap, SettingInfo.m_brightness);
		}
		if(SettingInfo.m_whiteBalance != 0){
			tempBitmap = filter.whiteBalance_p(tempBitmap, SettingInfo.m_whiteBalance);
		}
		if(SettingInfo.m_saturation != 0 || SettingInfo.m_contrast != 0){
			tempBitmap = filter.changeSaturationAndContrast(tempBitmap,
					SettingInfo.m_saturation, SettingInfo.m_contrast);
		}
		if(SettingInfo.m_sharpen != 0){
			// The cast truncates, so a sharpen of 0.6 passes the zero check but reaches the filter
			// as 0.
			tempBitmap = filter.sharpen(tempBitmap, (int)SettingInfo.m_sharpen);
		}
		return tempBitmap;
	}
	
	public static int getWindowWidth() {
		Display currentDisplay = context.getWindowManager().getDefaultDisplay();
		mWindowWidth = currentDisplay.getWidth();
		return mWindowWidth;
	}

	public static void initContext(Activity mContext){
		context = mContext;
	}

	/**
	 * Returns null when the file is missing or when any exception is caught.
	 */
	public static Bitmap getCacheBitmap(String name){
		Bitmap bitmap = null;
		try{
			if(mCacheDir == null){
				mCacheDir = new File(Environment.getExternalStorageDirectory(), "FoodCamera/AdvancedSetting");
				mCacheDir.mkdirs();
			}
			File CacheFile = new File(mCacheDir, name);
			if(!CacheFile.exists()){
				Log.e("", "图片不存在");
			}else{
				String path = CacheFile.getCanonicalPath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This bounds-only decode reads outWidth without allocating pixels, so the sample
				// size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				// 把要显示的bitmap缩放到窗口的大小
				int windowWidth = getWindowWidth();
				if (options.outWidth <= windowWidth) {
					// 不缩放
					options.inSampleSize = 1;
					bitmap = BitmapFactory.decodeFile(path, options);
				} 
				else {
					// 缩放
					options.inSampleSize = Math.round((float) options.outWidth / windowWidth);
					Bitmap rawBitmap = BitmapFactory.decodeFile(path, options);
					int rawWidth = rawBitmap.getWidth();
					int rawHeight = rawBitmap.getHeight();
					// The sampled bitmap is kept when it already matches the window width, or when
					// it is portrait and narrower. Otherwise it is scaled to exactly the window
					// width with the same aspect ratio, and the sampled one is recycled.
					if(rawWidth == windowWidth || (rawHeight > rawWidth && rawWidth < windowWidth)){
						Log.e("", "rawBitmap:" + rawBitmap.getWidth());
						bitmap = rawBitmap;
					}else{
						// For example, 750 by 1000 on a 720 window gives 720/750 × 1000 = 960
						// rows.
						int dstHeight = (int) ((windowWidth * 1f/rawWidth) * rawHeight);
						bitmap = Bitmap.createScaledBitmap(rawBitmap, windowWidth, dstHeight, false);
						Log.e("", "rawWidth:" + rawWidth + "  bitmap.getwidth:" + bitmap.getWidth() );
						Log.e("", "rawBitmap:" + rawBitmap  + "  bitmap:" + bitmap + "  rawBitmap.isrecyle:" + rawBitmap.isRecycled());
						CommonUtil.recyleBitmap(rawBitmap, "commonUtil rawBitmap");
					}
					
				}
			}
		}catch(Exception e){
			Log.e("tag", e.getMessage(), e);
		}
		
		return bitmap;
	}
	
	/**
	 * Returns false without writing when external storage is not mounted. Otherwise it writes JPEG
	 * at quality 100 and then recycles the bitmap, so the caller must not use it afterwards.
	 */
	public static boolean saveCacheBitmap(Bitmap bitmap, String name){
		boolean result = false;
		FileOutputStream fos = null;
		try {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return result;
			}
			if(mCacheDir == null){
				mCacheDir = new File(Environment.getExternalStorageDirectory(), "FoodCamera/AdvancedSetting");
				mCacheDir.mkdirs();
			}
			File outFile = new File(mCacheDir, name);
			fos = new FileOutputStream(outFile);

			result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			CommonUtil.recyleBitmap(bitmap,"CommonUtil saveCacheBitmap");
		} catch (FileNotFoundException e) {
			Log.e("tag", e.getMessage(), e);
		}finally{
			if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
		return result;
	}
	
	/**
	 * Builds the path; like the methods above, it creates the directory when first needed.
	 */
	public static String getBmpPath(String bmpName){
		String path = null;
		try{
			if(mCacheDir == null){
				mCacheDir = new File(Environment.getExternalStorageDirectory(), "FoodCamera/AdvancedSetting");
				mCacheDir.mkdirs();
			}
			File file = new File(mCacheDir, bmpName);
			// If resolving the canonical path throws, the error is logged and null is returned.
			path = file.getCanonicalPath();
		}catch(IOException e){
			Log.e("tag", e.getMessage(), e);
		}
		return path;
	}
}
