/*
 * Takes an image shared from another app through EXTRA_STREAM and stores a downsampled JPEG copy
 * in a timestamped file under the external image cache. The image is decoded twice: first for its
 * bounds only, then with a sample size that reduces it to about 640 px wide. The file path is then
 * given to PocoCBeautyMain's share page through PageStack, that activity is started, and this one
 * finishes without showing any UI.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class SendBlogFilter extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		File dir = new File("/sdcard/foodCamera/imageCache");
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		// The current time in milliseconds names the file, so each share writes a separate file.
		File file = new File("/sdcard/foodCamera/imageCache/" + new Date().getTime() + ".jpg");
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				// finish() only schedules the close, so onCreate continues below even after this
				// failure.
				finish();
			}
		}
		
		Uri uri = (Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		
		try {
			
			BitmapFactory.Options opts= new BitmapFactory.Options();
			// The bounds-only pass fills outWidth without allocating pixels, and the stream is
			// opened a second time for the real decode.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				closeQuietly(in);
			}
			
			// Downsample so the decoded width is about 640 px
			int s = opts.outWidth / 640;
			if(s == 0){
				s = 1;
			}
			
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inSampleSize = s;
			InputStream in1 = getContentResolver().openInputStream(uri);
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in1, null, opts1);
			} finally {
				closeQuietly(in1);
			}
			// decodeStream returns null for data it cannot decode, and no file is written in that
			// case.
			if(bm == null){
				finish();
				return;
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				closeQuietly(out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		// The path is stored before the start so that it is already in place when PocoCBeautyMain
		// opens its share page.
		PageStack.setStackInfo(PocoCBeautyMain.PAGE_SHARE, new Object[]{ SendBlogActivity.FROM_OUTSIDE, file.getPath()});
		Intent intent = new Intent(this, PocoCBeautyMain.class);
		intent.putExtra("PocoCBeautyMain_startby", PocoCBeautyMain.STARTBY_OTHER_SHARE);
		startActivity(intent);
		finish();
	}

	/**
	 * Close failures are only logged, so they never cut short the flow in onCreate.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
