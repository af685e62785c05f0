/*
 * Builds a list of local image folders. onCreate starts a background thread that walks external
 * storage through getFiles. For each folder holding jpg, png or gif files, it decodes a small
 * thumbnail of the first one and hands an Entity to handler, which runs on the main thread and
 * appends a row to listLayout. Tapping a row opens PhotoActivity with that folder's paths. Leaving
 * by the back key or back button clears PhotoActivity.selectPathes, and finHandler, published
 * through the static finishHandler, closes the activity when it receives FINISH_MESSAGE_ONE.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName:  AlbumActivity
 * @Description: 本地图库管理页
 *
 */
public class AlbumActivity  extends Activity{

	/**
	 * @Field ROOT_PATH
	 * 根目录
	 */
	private final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	
	
	/**
	 * @Fields inflater
	 * 生成view控件的inflater
	 */
	private LayoutInflater inflater;
	
	/**
	 * @Fields finishHandler
	 * 关闭此Activity的句柄
	 */
	public static Handler finishHandler;
	
	/**
	 * @Fields listLayout
	 * 列表布局
	 */
	private LinearLayout listLayout;
	
	/**
	 * @Fields flag
	 * 多选标记
	 */
	private boolean flag;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mi_album);
		
		inflater = getLayoutInflater();
		// Publishes this instance's finHandler statically so code holding only the class can send
		// FINISH_MESSAGE_ONE to close it; each new instance overwrites the previous one.
		finishHandler=finHandler;
		listLayout = (LinearLayout) findViewById(R.id.mi_album_list);
		
		//获取多选标记
		flag = getIntent().getBooleanExtra("selectFlag", false);
		
		//开辟子线程加载图片
		new Thread(){
			@Override
			public void run() {
				// The directory walk and thumbnail decoding read storage and can take long, so
				// they run off the main thread; rows reach the UI only through handler messages.
				getFiles(ROOT_PATH);
			}
		}.start();
		
		//返回按钮
		findViewById(R.id.back_btn).setOnClickListener(onClickListener);
	}
	
	
	private void onFinish()
	{
		// Resets the selection that PhotoActivity keeps in a static field; it is called on both
		// exit paths, the back key and the back button.
		PhotoActivity.selectPathes = null;
	}
	
	/**
	 * @Method: onKeyDown 
	 * @Description: 窗口事件监听
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event clears the selection, and held-key repeats skip it; the
		// key is still passed to the superclass, which does the normal back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onFinish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/* 定义一些常量 */
	private final String[] EXTENS = {"jpg","png","gif"};
	/**
	 * Target thumbnail width in pixels, used in getFiles to pick the decode sample size.
	 */
	private final int IMAGE_WIDTH = 60;
	
	/**
	 * @Method: getFiles 
	 * @Description: 递归搜索指定目录下的所有图片
	 * @param path
	 */
	private void getFiles(String path) {
		File dir = new File(path);
		// listFiles gives null for unreadable paths or non-directories, which ends that branch of
		// the recursion.
		File allFiles[] = dir.listFiles();
		if (allFiles == null)
		{
			return;
		}
		
		// One Entity per directory collects only that directory's direct image files;
		// subdirectories get their own Entity in the recursive call, so a nested folder's row is
		// sent before its parent's.
		Entity e = new Entity(); 
        for (File file : allFiles)
        {
        	if(file.isDirectory())
            {
        		if(!file.isHidden())
				{
					getFiles(file.getPath());
				}
            }
        	else
			{
				String fileName = file.getName();
	            int index = fileName.lastIndexOf(".");
	            if (index != -1) {
	                // Takes the suffix after the last dot and lowercases it, so photo.JPG matches
	                // jpg; a name without a dot is skipped, and each file matches at most one
	                // entry because the three extensions differ.
	                String suffix = fileName.substring(index + 1).toLowerCase();
	                for (String extension : EXTENS) {
	                    if (suffix.equals(extension))
	                    {
	                        e.filePathes.add(file.getPath());
	                    }
	                }
	            }
			}
        }
        
        //将目录下的图片加载到列表上
        if(!e.filePathes.isEmpty())
        {
        	// Keeps the full directory path; the row shows only its last segment.
        	e.name = path;
            String path2 = e.filePathes.get(0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path2, options);
            /* 通过这个bitmap获取图片的宽和高 */
            int ratio = options.outWidth / IMAGE_WIDTH;
            // Example: an image 3000 px wide gives 3000 / 60 = 50; one narrower than 60 px gives
            // 0, which is raised to 1 so it decodes at full size.
            if (ratio == 0) {
                ratio = 1;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = ratio;
            //生成缩略图
            e.image = BitmapFactory.decodeFile(path2, options2);

            //加载列表
            Message msg=new Message();
            msg.obj=e;
            // handler was created on the main thread, so the row is built there and not on this
            // worker thread.
            handler.sendMessage(msg);
        }
	}
	
	/**
	 * @Fields handler
	 * 图片列表加载处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final Entity holder=(Entity) msg.obj;
			View multiPhotoSelectItem = inflater.inflate(R.layout.mi_album_item, null);
           	
           	//整个item点击时
           	multiPhotoSelectItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent multiPhotoSelectIntent = new Intent(AlbumActivity.this, PhotoActivity.class);
		           	// The folder's paths are passed as a String array under the key pathes.
		           	multiPhotoSelectIntent.putExtra("pathes", holder.filePathes.toArray(new String[holder.filePathes.size()]));
		           	startActivity(multiPhotoSelectIntent);
				}
			});
      
           	((ImageView)multiPhotoSelectItem.findViewById(R.id.mi_album_item_icon)).setImageBitmap(holder.image);
			File dir = new File(holder.name);
			((TextView)multiPhotoSelectItem.findViewById(R.id.mi_album_item_name)).setText(dir.getName());
			((TextView)multiPhotoSelectItem.findViewById(R.id.mi_album_item_count)).setText("(" + holder.filePathes.size() + ")");
			listLayout.addView(multiPhotoSelectItem);
		}
	};
	
	/**
	 * 关闭此Activity的消息处理
	 */
	public Handler finHandler=new Handler(){
		public void handleMessage(Message msg) {
			// Any other message code is ignored.
			if(msg.what==AlbumActivity.FINISH_MESSAGE_ONE)
			{
				AlbumActivity.this.finish();
			}
		};
	};
	
	/**
	 * @ClassName: Entity
	 * @Description: 图库对象类
	 *
	 */
	public class Entity {
        /**
         * name holds the directory path, image holds the thumbnail of its first listed image, and
         * filePathes holds every matching file directly inside it.
         */
        public String name;
        public Bitmap image;
        public ArrayList<String> filePathes = new ArrayList<String>();
    }
	
	
	/**
	 * @Field FINISH_MESSAGE_ONE
	 * 关闭本Activity的消息
	 */
	public final static int FINISH_MESSAGE_ONE = 99;
	
	/**
	 * @Fields onClickListener
	 * 公用点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			//返回
			case R.id.back_btn:
				// Clears the selection before closing, as the back key does.
				onFinish();
				finish();
				break;
			}
		}
	};
}
