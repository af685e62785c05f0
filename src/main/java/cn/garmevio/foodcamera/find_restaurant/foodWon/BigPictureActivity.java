/*
 * Shows one image full screen, taking its URL from the "imageUrl" intent extra. It resolves the
 * URL to a file with the same MD5-named cache scheme as the image loaders, so a file downloaded
 * earlier is reused. The download and decode run on a worker thread, and the bitmap is set on the
 * UI thread. MulitPointTouchListener handles drag and zoom.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.topic.util.HttpManagerTZ;
import cn.garmevio.foodcamera.find_restaurant.topic.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BigPictureActivity extends Activity
{
	private String imageURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_picture_layout);
		
		//获取传过来的参数
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			imageURL = bundle.getString("imageUrl");
		}
		
		//显示大图代码
		final ImageView imageview = (ImageView) findViewById(R.id.big_picture_imageview);
		
		// On a cache miss, getUri downloads the file, so it runs on a worker thread. Any failure is
		// only logged and the view keeps its layout image.
		new Thread() {
			public void run() {
				try {
					// decodeFile returns null for a file it cannot decode; in that case nothing is
					// posted and the placeholder stays.
					final Bitmap bitmap = BitmapFactory.decodeFile(getUri(imageURL));
					if (bitmap != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								imageview.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		//使得ImageView可以拖动和放大
		imageview.setOnTouchListener(new MulitPointTouchListener(imageview));
	}
	
	public String getUri(String userIcon) throws Exception{
		// The name is the MD5 of the URL plus ".jpg", the same name AsyncLoadImageServiceTZOther
		// uses, so both share cached files.
		File file = new File(getCacheDir() + "/" + MD5.getMd5s(userIcon) + ".jpg");
		if (file.exists()) {
			return file.getAbsolutePath();
		}else {
			return setUri(file, userIcon);
		}
	}

	/**
	 * Copies the HTTP body in 1024-byte chunks. The partial file is deleted unless the copy and
	 * close finish; a null stream fails at the first read and is cleaned up the same way.
	 */
	private String setUri(File file, String userIcon) throws Exception {
		String uri = file.getAbsolutePath();
		if (!file.exists()) {
			InputStream is = HttpManagerTZ.requestByGet(userIcon);
			FileOutputStream fos = null;
			boolean complete = false;
			try {
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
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
}
