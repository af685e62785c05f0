/*
 * Shows one banner picture full screen. onCreate reads the image URL, the button flag and the link
 * from the launching Intent, then starts DecodeBitmapThread. That thread fetches the image or
 * reuses its disk copy and posts the decoded Bitmap back to the Activity's handler. The handler
 * runs on the main thread and sets the image only on success; failure messages are ignored.
 * Tapping the picture opens an http or https link in a viewing app, or closes the screen when
 * there is no link; both buttons close it.
 */
package cn.garmevio.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.util.HttpManager;
import cn.garmevio.foodcamera.blog.util.MD5;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.BitMapDecodeService;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.ImageCompress;
import cn.garmevio.foodcamera.init.Screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BrandActivity extends Activity implements OnClickListener{

	public static final String TAG = "BrandActivity";
	
	/**
	 * These are the what values posted by DecodeBitmapThread; only MSG_BANNER_IMG_OK is acted on.
	 */
	public static final int MSG_BANNER_IMG_OK = 100, MSG_BANNER_IMG_FAIL = 101;
	
	ImageView imageView;
	Button closeBtn,topBtn;
	
	/**
	 * The Activity is constructed on the main thread, so this handler handles the worker's
	 * messages there and may touch views.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_BANNER_IMG_OK:
					Bitmap bitmap = (Bitmap)msg.obj;
					if(bitmap != null){
						imageView.setImageBitmap(bitmap);
					}
					break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉通知栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.banner_brand);
		
		Screen screen = new Screen(this);
		
		Log.i(TAG, "screenWith:" + screen.getWidth());
		Log.i(TAG, "screenHeight:" + screen.getHeight());
		
		imageView = (ImageView)findViewById(R.id.brand_img);
		closeBtn = (Button)findViewById(R.id.brand_close);
		topBtn = (Button)findViewById(R.id.brand_top);
		
		imageView.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		topBtn.setOnClickListener(this);
		
		Intent intent = getIntent();
		String imageUrl = intent.getStringExtra("pic1");
		// Defaults to 4 when the extra is absent; only 3 shows the close button.
		int flag = intent.getIntExtra("join_button", 4);
		String picLink = intent.getStringExtra("pic_link");
		
		// The link rides on the view tag so onClick can read it back; with no tag, onClick treats
		// a tap on the image as close.
		if(picLink != null && picLink.length() > 0){
			imageView.setTag(picLink);
		}
		
		if(flag == 3){
			closeBtn.setVisibility(View.VISIBLE);
		}else{
			closeBtn.setVisibility(View.GONE);
		}
		
		// Decoding runs off the main thread; the result comes back as a MSG_BANNER_IMG_OK message
		// with the Bitmap in obj.
		new Thread(new DecodeBitmapThread(imageUrl, Cons.showWidth, handler, this)).start();
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.brand_img){
			String picLink = (String)v.getTag();
			if(picLink == null || picLink.length() <= 0){
				finish();
			}else if(picLink.startsWith("http://") || picLink.startsWith("https://")){
				Uri uri = Uri.parse(picLink);  
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			    startActivity(intent); 
			}
		}else if(v.getId() == R.id.brand_close){
			finish();
		}else if(v.getId() == R.id.brand_top){
			finish();
		}
		
	}
	
	/**
	 * Worker that resolves the cache path, downloads only when no cached file exists, decodes the
	 * file and reports through handler.
	 */
	public static final class DecodeBitmapThread implements Runnable{
		
		private String imageUrl;
		private int requestWidth;
		private Handler handler;
		private Context context;
		
		public DecodeBitmapThread(String imageUrl, int requestWidth, Handler handler, Context context){
			this.imageUrl = imageUrl;
			this.requestWidth = requestWidth;
			this.handler = handler;
			this.context = context;
		}		
		
		/**
		 * 根据图片的url获得对应的本地文件路径
		 */
		private String getUri(String imageUrl) throws Exception{
			String strFile = null;

			// When external storage is mounted, the file goes in FrontPageBanner's directory,
			// which is created if missing; otherwise it goes in the app cache directory. The file
			// name comes from MD5.getMd5s of the URL.
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				/*sd卡的根目录,通过Environment方法获得*/
				String root_path = Environment.getExternalStorageDirectory().getAbsolutePath();
				/*sd卡缓存目录的相对路径,注意不要有/开头*/
				String cache_path = FrontPageBanner.PATH_BUSINESS;

				strFile = root_path + "/" + cache_path;

				File file = new File(strFile);

				if(!file.exists()){
					file.mkdirs();
				}

				strFile = strFile + "/" + MD5.getMd5s(imageUrl);
			}else{
				strFile = context.getCacheDir().getAbsolutePath() + "/" + MD5.getMd5s(imageUrl);
			}
			return strFile;
		}

		@Override
		public void run() {
			try{
				String cacheFilePath = getUri(imageUrl);
				Log.i(TAG, "getUri:" + cacheFilePath);
				File file = new File(cacheFilePath);
				
				if(!file.exists()){ //如果没有缓存，则服务器下载到缓存中
					InputStream inputStream = null;
					FileOutputStream outputStream = null;
					// done turns true only after the whole body is written and the stream closed;
					// otherwise the finally block deletes the partial file so a truncated image is
					// not taken as cached.
					boolean done = false;
					try{
						inputStream = HttpManager.executeGet(imageUrl);
						outputStream = new FileOutputStream(file);
						
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
						}
						
						outputStream.close();
						outputStream = null;
						done = true;
					}finally{
						if(inputStream != null){
							try{ inputStream.close(); }catch(Exception ignored){}
						}
						if(outputStream != null){
							try{ outputStream.close(); }catch(Exception ignored){}
						}
						if(!done && file.exists()){
							file.delete();
						}
					}
				}else{
					Log.i(TAG, "image decode from disk cache");
				}
				Bitmap bitmap = null;
				// A requestWidth of 0 decodes the file at full size; any other value is passed as
				// the width to the decode and compress helpers.
				if(requestWidth != 0){
					BitMapDecodeService bitMapDecodeService = new BitMapDecodeService();
					File cacheFile = new File(cacheFilePath);
					if(cacheFile.exists()){
						bitmap = bitMapDecodeService.decodeStream(new FileInputStream(cacheFile), new FileInputStream(cacheFile), requestWidth);
						bitmap = ImageCompress.getCompressBmp(bitmap, requestWidth);
					}
					
				}else{
					bitmap = BitmapFactory.decodeFile(cacheFilePath);
				}
				
				// A file that yields no Bitmap is deleted, so the next run downloads it again
				// instead of reusing the bad copy.
				if(bitmap != null){
					Message msg = handler.obtainMessage(MSG_BANNER_IMG_OK, bitmap);
					handler.sendMessage(msg);
				}else{
					if(file.exists()){
						file.delete();
					}
					Message msg = handler.obtainMessage(MSG_BANNER_IMG_FAIL, null);
					handler.sendMessage(msg);
				}
				
			}catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage(MSG_BANNER_IMG_FAIL, null);
				handler.sendMessage(msg);
			}
			
		}
		
	}
}
