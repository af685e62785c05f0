/*
 * Shows a photo adjustment screen: brightness and contrast sliders plus left/right rotation
 * preview their effect live on a screen-sized thumbnail, and the result is either quick-saved as a
 * JPEG under DCIM/Camera or handed back to PocoCBeautyMain for editing. onCreate runs InitData
 * then InitUI, and outside code must then call one of the SetImage overloads before the sliders,
 * rotate buttons, save or edit can work. Slider and rotate actions queue a copy of the thumbnail
 * with the current values, and a background loop started in InitUI filters each item and posts it
 * to MainHandler on the main looper. OnSave and OnEdit rebuild a larger bitmap from the source on
 * a worker thread and post it to the same handler, while m_isEnable blocks further cancel, save or
 * edit clicks until the handler re-enables it.
 */
package my.SolriLix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.TongJiInfo;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.image.filter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import my.AdvancedSetting.MyToolTip;

import tian.PhotoFactory.ShareData;

public class SolriLix extends Activity
{
	/**
	 * Longest side in pixels of the preview thumbnail; InitData replaces it with a value derived
	 * from the screen's shorter side, and MakeSize returns it.
	 */
	private int DEF_THUMBS_SIZE = 320;
	/**
	 * Longest side of the bitmap built for editing; InitData replaces it with the configured
	 * nPhotoSize.
	 */
	private int DEF_IMG_SIZE = 1024;

	private Bitmap m_thumb;
	private ImageView m_img;
	private int m_brightness;
	private int m_contrast;
	private SeekBar m_seekBar1;
	private SeekBar m_seekBar2;
	private ImageView m_cancelBtn;
	private ImageView m_saveBtn;
	private ImageView m_editBtn;
	/**
	 * Either the Bitmap passed to SetImage(Bitmap) or the RotationImg passed to the other
	 * overload; the save and edit threads test its class to decide whether to re-decode the file.
	 */
	private Object m_org;
	/**
	 * Passed unchanged to onAdjustComplete with the edit result.
	 */
	private int m_mode;
	/**
	 * -1 means no crop; MakeBmp maps 4, 5 and 7 to aspect ratios and every other non-negative
	 * value to square.
	 */
	private int m_layout; //裁剪比例
	/**
	 * Degrees applied when the thumbnail and the save/edit bitmaps are built; the rotate buttons
	 * move it in steps of 90.
	 */
	private int m_rotation; //选择的旋转角度
	/**
	 * After InitData this is the save directory with a trailing slash, or empty when storage is
	 * unavailable; SetImage appends the file name.
	 */
	private String m_fileName;
	private ProgressBar m_wait;
	private Toast m_myToast;
	/**
	 * Cleared by OnCancel, OnSave and OnEdit so a second tap is ignored; MainHandler sets it back
	 * once save or edit finishes.
	 */
	private boolean m_isEnable;
	/**
	 * Filled on the UI thread by slider and rotate actions and drained by the background loop
	 * started in InitUI.
	 */
	private MyQueue m_queue;

	private int m_stageW;
	private int m_stageH;
	/**
	 * Ratio of the screen's shorter side to 320, used to shrink the thumbnail size by a scaled
	 * 10-pixel margin.
	 */
	private float m_scale;
	private Handler m_handler;
	/**
	 * Volatile because the background loop reads it on its own thread while onDestroy clears it on
	 * the UI thread.
	 */
	private volatile boolean m_isRun;
	
	private MyToolTip m_toolTip;
	private ImageView m_rotateLeft;
	private ImageView m_rotateRight;
	private FrameLayout m_fr;
	private FrameLayout.LayoutParams lp;
	private int seekBar_Left;		//滑动条的居左位置
	private int seekBar_Width;		//滑动条的长度



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.solrilix_main);

		PLog.out("tian", "[SolriLix]onCreate");

		InitData();
		InitUI();
	}

	@Override
	protected void onDestroy()
	{
		// Ends the background filter loop at its next check of the flag.
		m_isRun = false;
		m_org = null;
		m_thumb = null;
		System.gc();
		super.onDestroy();
	}

	private void InitData()
	{
		m_stageW = getWindowManager().getDefaultDisplay().getWidth();
		m_stageH = getWindowManager().getDefaultDisplay().getHeight();
		
		// Example: a 720x1280 screen gives m_scale 2.25 and DEF_THUMBS_SIZE 720 - 22 = 698.
		if(m_stageW < m_stageH){
			m_scale = (float)(m_stageW / 320.0);
			DEF_THUMBS_SIZE = m_stageW - (int)(m_scale*10);
			
		}else{
			m_scale = (float)(m_stageH / 320.0);
			DEF_THUMBS_SIZE = m_stageH - (int)(m_scale*10);
			
		}
		
		m_isRun = true;
		m_isEnable = true;
		DEF_IMG_SIZE = Configure.getConfigInfo().nPhotoSize;
		m_mode = -1;
		m_layout = -1;
		m_fileName = "";
		m_brightness = 0;
		m_contrast = 0;

		// Bound to the looper of the thread running onCreate, so handleMessage runs on the UI
		// thread and may touch views.
		m_handler = new MainHandler(Looper.myLooper());
		m_queue = new MyQueue();

		//保存路径
		String state = Environment.getExternalStorageState();
		File sdcard = Environment.getExternalStorageDirectory();
		// When storage is not mounted or the directory cannot be created, m_fileName stays empty
		// and a later save only shows the insert-SD-card toast.
		if(Environment.MEDIA_MOUNTED.equals(state) && sdcard != null)
		{
			String strDir = sdcard.getPath() + "/" + "DCIM/Camera";
			File picdir = new File(strDir);
			if(picdir.exists() || picdir.mkdirs())	//不存在就创建
			{
				m_fileName = strDir + "/";
			}
			else
			{
				m_fileName = "";
			}
		}
		else
		{
			m_fileName = "";
		}
	}

	private void InitUI()
	{
		m_myToast = Toast.makeText(this, "正在保存到手机相册", Toast.LENGTH_LONG);
		m_fr = ((FrameLayout)findViewById(R.id.fr));
		m_img = (ImageView)findViewById(R.id.img);
		m_seekBar1 = (SeekBar)findViewById(R.id.seekbar1);
		m_seekBar2 = (SeekBar)findViewById(R.id.seekbar2);
		m_cancelBtn = (ImageView)findViewById(R.id.cancel);
		m_saveBtn = (ImageView)findViewById(R.id.save);
		m_editBtn = (ImageView)findViewById(R.id.edit);
		m_wait = (ProgressBar)findViewById(R.id.wait);
		
		ShareData.InitData(this);
		m_toolTip = new MyToolTip(this, ShareData.m_resScale);
		m_rotateLeft = (ImageView)findViewById(R.id.rotateLeft);
		m_rotateRight = (ImageView)findViewById(R.id.rotateRight);
		
		// Posted so the seek bar has been laid out and its width and left edge are real before the
		// tooltip positions use them.
		m_seekBar1.post(new Runnable(){
			@Override
			public void run(){
				//把提示气泡加入FrameLayout中
				seekBar_Width = m_seekBar1.getWidth();
				seekBar_Left = m_seekBar1.getLeft();
				m_fr.addView(m_toolTip);
			}
		});
		
		if(PocoCBeautyMain.main.isStartByOther()) m_saveBtn.setVisibility(View.GONE);
		
		m_seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {//当滑块结束滑动时
	   		    m_toolTip.Show(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {//当滑块开始滑动时
				// Positive values get an explicit plus sign; negative values already carry a
				// minus, and zero shows as "0%".
				if(m_brightness>0){
					m_toolTip.SetStr("+"+m_brightness+"%");
				}else{
					m_toolTip.SetStr(m_brightness+"%");
				}
				
				BrightnessPosition(m_brightness);
	   		    m_toolTip.Show(true);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Before SetImage has produced a thumbnail, slider movement is ignored.
				if(m_thumb != null){
					
					// Maps progress around a midpoint of 20 in steps of 5: progress 0 gives -100,
					// 20 gives 0, 30 gives +50.
					m_brightness = (progress - 20)*5;

					MyItem item = new MyItem();
					// A fresh mutable copy goes into the queue so the filters work on the
					// unmodified thumbnail each time and effects do not pile up between steps; the
					// current contrast goes with it so both adjustments are applied together.
					item.m_bmp = m_thumb.copy(Bitmap.Config.ARGB_8888, true);
					item.m_brightness = m_brightness;
					item.m_contrast = m_contrast;
					m_queue.AddItem(item);
					
					if(m_brightness>0){
						m_toolTip.SetStr("+"+m_brightness+"%");
					}else{
						m_toolTip.SetStr(m_brightness+"%");
					}
					
					BrightnessPosition(m_brightness);
				}
			}			
		});

		m_seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {//当滑块结束滑动时
	   		    m_toolTip.Show(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {//当滑块开始滑动时
				
				if(m_contrast>0){
					m_toolTip.SetStr("+"+m_contrast+"%");
				}else{
					m_toolTip.SetStr(m_contrast+"%");
				}
				
				ContrastPosition(m_contrast);
	   		    m_toolTip.Show(true);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(m_thumb != null){

					// Same mapping as brightness; the item carries the current brightness too, so
					// the preview always shows both settings.
					m_contrast = (progress - 20)*5;

					MyItem item = new MyItem();
					item.m_bmp = m_thumb.copy(Bitmap.Config.ARGB_8888, true);
					item.m_brightness = m_brightness;
					item.m_contrast = m_contrast;
					m_queue.AddItem(item);
					
					if(m_contrast>0){
						m_toolTip.SetStr("+"+m_contrast+"%");
					}else{
						m_toolTip.SetStr(m_contrast+"%");
					}
					
					ContrastPosition(m_contrast);
				}
			}			
		});

		// These touch listeners only swap pressed and released images; returning false leaves the
		// event unconsumed so the view's other handling still runs.
		m_cancelBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						m_cancelBtn.setImageResource(R.drawable.adjuster_cancel_down);
						break;
					case MotionEvent.ACTION_UP:
						m_cancelBtn.setImageResource(R.drawable.adjuster_cancel_up);
						break;
				}
				return false;
			}
		});

		m_saveBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						m_saveBtn.setImageResource(R.drawable.adjuster_save_down);
						break;
					case MotionEvent.ACTION_UP:
						m_saveBtn.setImageResource(R.drawable.adjuster_save_up);
						break;
				}
				return false;
			}
		});

		m_editBtn.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						m_editBtn.setImageResource(R.drawable.adjuster_edit_down);
						break;
					case MotionEvent.ACTION_UP:
						m_editBtn.setImageResource(R.drawable.adjuster_edit_up);
						break;
				}
				return false;
			}
		});

		m_rotateLeft.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						m_rotateLeft.setImageResource(R.drawable.adjuster_left_btn_over);
						break;
					case MotionEvent.ACTION_UP:
						m_rotateLeft.setImageResource(R.drawable.adjuster_left_btn);
						break;
				}
				return false;
			}
		});
		
		m_rotateRight.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						m_rotateRight.setImageResource(R.drawable.adjuster_right_btn_over);
						break;
					case MotionEvent.ACTION_UP:
						m_rotateRight.setImageResource(R.drawable.adjuster_right_btn);
						break;
				}
				return false;
			}
		});

		// Background loop: takes the next queued item, applies brightness then contrast, and posts
		// the result as message 100 to replace the preview; when GetItem returns null it sleeps 10
		// ms and polls again until m_isRun is cleared.
		new Thread(new Runnable(){
			@Override
			public void run() {
				while(m_isRun){
					MyItem temp = m_queue.GetItem();
					if(temp != null){
						Bitmap bmp = filter.changeBrightness(temp.m_bmp, temp.m_brightness);
						bmp = filter.changeContrast(bmp, temp.m_contrast);
						Message msg = m_handler.obtainMessage();
						msg.what = 100;
						msg.obj = bmp;
						m_handler.sendMessage(msg);
					}else{
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Loads a file source: reads the bounds only, picks a sample size, decodes, then crops, scales
	 * and rotates into m_thumb.
	 */
	public void SetImage(RotationImg info, int mode, int layout)
	{
		PLog.out("tian", "[SetImage] mode:" + mode + " layout:" + layout);

		m_org = info;
		m_mode = mode;
		m_layout = layout;
		
		//解析小图
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(info.pic, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;

		int bigOne;
		// For layout 7 the square crop is limited by the shorter side, so sampling is based on
		// that side; other layouts use the longer side.
		if(m_layout == 7) {
			bigOne = w < h ? w : h;
		}else{
			bigOne = w > h ? w : h;
		}

		int size;
		opts.inSampleSize = 1;
		m_rotation = info.rotation;
		// MakeSize ignores its arguments and returns DEF_THUMBS_SIZE, so both branches give the
		// same size.
		if(m_rotation % 180 == 0)	//宽高没有交换
		{
			size = MakeSize(w, h);
		}
		else	//宽高交换了
		{
			size = MakeSize(h, w);
		}

		PLog.out("tian", "[SetImage] size=" + size);

		// Sampling starts only at twice the target size. Example: longest side 4000 with size 698
		// gives 4000 >= 1396 and inSampleSize 5; below 1396 the file decodes at full size.
		if(bigOne >= size << 1)
		{
			opts.inSampleSize = bigOne / size;
		}

		PLog.out("tian", "[SetImage] opts.inSampleSize=" + opts.inSampleSize);

		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		System.gc();
		Bitmap bmp = BitmapFactory.decodeFile(info.pic, opts);
		// A failed decode leaves bmp null, MakeBmp then returns null, and loading stops with an
		// exception.
		m_thumb = MakeBmp(bmp, size, m_layout, m_rotation);
		if(m_thumb == null){
			throw new RuntimeException("poco相机初级调节界面：载入图片时解析图片错误");
		}
		// Makes the stored thumbnail a mutable ARGB_8888 bitmap before it is shown and later
		// copied for each adjustment.
		m_thumb = m_thumb.copy(Bitmap.Config.ARGB_8888, true);

		m_img.setImageBitmap(m_thumb);
		
		System.gc();
		//更新文件名
		if(m_fileName.length() > 0)
		{
			m_fileName += Utils.makePhotoName(m_thumb.getWidth(), m_thumb.getHeight());
			PLog.out("tian", "[SetImage] m_fileName:" + m_fileName);
		}
	}

	/**
	 * Loads an in-memory source with no crop and no rotation; the bitmap is kept in m_org so save
	 * and edit reuse it instead of decoding a file.
	 */
	public void SetImage(Bitmap bmp)
	{
		System.gc();
		if(bmp == null){
			throw new RuntimeException("poco相机初级调节界面：载入图片时图片为空");
		}
		m_org = bmp;
		m_rotation = 0;

		int size = MakeSize(bmp.getWidth(), bmp.getHeight());
		m_thumb = MakeBmp(bmp, size, -1, 0);
		m_thumb = m_thumb.copy(Bitmap.Config.ARGB_8888, true);
		m_img.setImageBitmap(m_thumb);
		
		System.gc();
		//更新文件名
		if(m_fileName.length() > 0)
		{
			m_fileName += Utils.makePhotoName(m_thumb.getWidth(), m_thumb.getHeight());
			PLog.out("tian", "[SetImage] m_fileName:" + m_fileName);
		}
	}

	private int MakeSize(int w, int h)
	{
		return DEF_THUMBS_SIZE;
	}

	/**
	 * Returns null when orgBmp is null; otherwise crops to the layout's ratio, shrinks the longer
	 * crop side to at most size, and rotates, all in one createBitmap call.
	 */
	private Bitmap MakeBmp(Bitmap orgBmp, int size, int type, int rotate)
	{
		Bitmap bitmap = null;
		System.gc();
		if(orgBmp != null)
		{
			int w = orgBmp.getWidth();
			int h = orgBmp.getHeight();

			MyRect clipRect = new MyRect();

			// Non-negative types crop to a centred ratio: 4 is 4:3, 5 is 16:9, 7 and all others
			// are 1:1; a negative type keeps the whole image.
			if(type >= 0)
			{
				float scale;
				switch(type)
				{
					case 4:
						scale = 4.0f / 3.0f;
						break;
					case 5:
						scale = 16.0f / 9.0f;
						break;
					case 7:
						scale = 1.0f;
						break;
					default:
						scale = 1.0f;
						break;
				}

				clipRect = MakeRect(w, h, scale);
			}
			else
			{
				clipRect.m_x = 0;
				clipRect.m_y = 0;
				clipRect.m_w = w;
				clipRect.m_h = h;
			}

			//缩放
			float scale = (float)size / (clipRect.m_w > clipRect.m_h ? clipRect.m_w : clipRect.m_h);	//求出缩放比例
			if(scale >= 1.0f) scale = 1.0f;	//只缩小不放大

			Matrix m = new Matrix();
			m.postScale(scale, scale);

			//旋转
			//因为在裁剪时已经处理过长宽比，所以不需要再进行类似 Matrix.postTranslate(-30, 20); 的移动
			//直接根据需要旋转的角度进行旋转即可
			m.postRotate(rotate);

			PLog.out("tian", "[MakeBmp] x:" + clipRect.m_x + " y:" + clipRect.m_y + " w:" + clipRect.m_w + " h:" + clipRect.m_h + " rotate:" + rotate);

			bitmap = Bitmap.createBitmap(orgBmp, clipRect.m_x, clipRect.m_y, clipRect.m_w, clipRect.m_h, m, true);
		}

		return bitmap;
	}

	/**
	 * Finds the largest centred rectangle of the given width/height ratio inside w x h. Example:
	 * 4000x3000 at 16:9 gives 4000x2250 at y 375; at 1:1 the height 4000 exceeds 3000, so it
	 * becomes 3000x3000 at x 500.
	 */
	private MyRect MakeRect(int w, int h, float scale)
	{
		MyRect temp = new MyRect();
		//设置一边，其他边按比例设置
		temp.m_w = w;
		temp.m_h = (int)(w / scale);
		
		//如果另一边的尺寸超出合法范围，则设置另一边，本边按比例设置
		if(temp.m_h > h)
		{
			temp.m_h = h;
			temp.m_w = (int)(h * scale);
		}

		//设置起始坐标
		temp.m_x = (w - temp.m_w) >> 1;
		temp.m_y = (h - temp.m_h) >> 1;

		return temp;
	}
	

	/**
	 * Leaves the screen through PocoCBeautyMain; m_isEnable stays false so no further action
	 * starts.
	 */
	public void OnCancel(View v)
	{
		PLog.out("tian", "[OnCancel]");
		if(m_isEnable)
		{
			m_isEnable = false;

			PocoCBeautyMain.main.onBackPressed();
		}
	}

	/**
	 * Quick save: shows the spinner and toast, rebuilds an 800-pixel version with the current
	 * rotation, crop, brightness and contrast on a worker thread, and posts it as message 102 for
	 * MainHandler to write.
	 */
	public void OnSave(View v)
	{
		PLog.out("tian", "[OnSave]");
		if(m_isEnable)
		{
			m_isEnable = false;
			TongJiInfo.writeToFile("图片预览页/快速保存");

			m_wait.setVisibility(View.VISIBLE);
			m_myToast.show();
			System.gc();
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(m_org != null)
					{
						Bitmap bmp = null; //小图
						if(m_org.getClass().equals(Bitmap.class))
						{
							bmp = (Bitmap)m_org;
						}
						else
						{
							//解析小图
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(((RotationImg)m_org).pic, opts);
							int w = opts.outWidth;
							int h = opts.outHeight;

							if(m_layout == 7)
							{
								w = w < h ? w : h;
							}
							else
							{
								w = w > h ? w : h;
							}

							opts.inSampleSize = 1;
							// Example: a longest side of 3264 gives inSampleSize 4 and about 816
							// pixels, which MakeBmp then brings to 800; sides below 1600 decode at
							// full size.
							if(w >= 1600)
							{
								opts.inSampleSize = w / 800;
							}

							opts.inJustDecodeBounds = false;
							opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

							bmp = BitmapFactory.decodeFile(((RotationImg)m_org).pic, opts);
							if(bmp == null){
								throw new RuntimeException("poco相机初级调节界面：快速保存时解析图片错误");
							}
						}

						bmp = MakeBmp(bmp, 800, m_layout, m_rotation);
						if(bmp != null)
						{
							bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
							bmp = filter.changeBrightness(bmp, m_brightness);
							bmp = filter.changeContrast(bmp, m_contrast);
						}
						Message msg = m_handler.obtainMessage();
						msg.what = 102;
						msg.obj = bmp;
						m_handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Same pipeline as OnSave, but sized to DEF_IMG_SIZE and posted as message 101 so the result
	 * goes to PocoCBeautyMain for editing.
	 */
	public void OnEdit(View v)
	{
		PLog.out("tian", "[OnEdit]");
		if(m_isEnable)
		{
			m_isEnable = false;

			m_wait.setVisibility(View.VISIBLE);
			System.gc();
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(m_org != null)
					{
						Bitmap bmp = null;
						if(m_org.getClass().equals(Bitmap.class))
						{
							bmp = (Bitmap)m_org;
						}
						else
						{
							//解析大图
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(((RotationImg)m_org).pic, opts);
							int w = opts.outWidth;
							int h = opts.outHeight;

							if(m_layout == 7)
							{
								w = w < h ? w : h;
							}
							else
							{
								w = w > h ? w : h;
							}

							opts.inSampleSize = 1;
							// Same rule as SetImage: sampling only when the chosen side is at
							// least twice the target.
							if(w >= DEF_IMG_SIZE << 1)
							{
								opts.inSampleSize = w / DEF_IMG_SIZE;
							}

							opts.inJustDecodeBounds = false;
							opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

							bmp = BitmapFactory.decodeFile(((RotationImg)m_org).pic, opts);
							if(bmp == null){
								throw new RuntimeException("poco相机初级调节界面：进入美化时解析图片错误");
							}
						}
						PLog.out("tian", "[OnEdit] DEF_IMG_SIZE:" +  DEF_IMG_SIZE);
						PLog.out("tian", "[OnEdit] bmp w:" +  bmp.getWidth() + "\th:" + bmp.getHeight());
						bmp = MakeBmp(bmp, DEF_IMG_SIZE, m_layout, m_rotation);
						PLog.out("tian", "[OnEdit] bmp w:" +  bmp.getWidth() + "\th:" + bmp.getHeight());
						bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
						bmp = filter.changeBrightness(bmp, m_brightness);
						bmp = filter.changeContrast(bmp, m_contrast);

						Message msg = m_handler.obtainMessage();
						msg.what = 101;
						msg.obj = bmp;
						m_handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Rotates the displayed thumbnail 90 degrees anticlockwise and queues a filtered refresh;
	 * m_rotation records the turn so save and edit rebuild with the same orientation.
	 */
	public void PicRotateLeft(View v){
		int x    = m_thumb.getWidth(); 
		int y    = m_thumb.getHeight(); 
		Matrix matrix = new Matrix(); 
		matrix.postRotate(-90); 
		m_thumb = Bitmap.createBitmap(m_thumb, 0, 0, x, y,matrix, true);
		
		MyItem item = new MyItem();
		item.m_bmp = m_thumb.copy(Bitmap.Config.ARGB_8888, true);
		item.m_brightness = m_brightness;
		item.m_contrast = m_contrast;
		m_queue.AddItem(item);
		m_rotation -= 90;
		// Java's remainder keeps the sign, so left turns run 0, -90, -180, -270 and then back to
		// 0.
		m_rotation %= 360;
	}
	
	public void PicRotateRight(View v){
		int x    = m_thumb.getWidth(); 
		int y    = m_thumb.getHeight(); 
		Matrix matrix = new Matrix(); 
		matrix.postRotate(90); 
		m_thumb = Bitmap.createBitmap(m_thumb, 0, 0, x, y,matrix, true);
		
		MyItem item = new MyItem();
		item.m_bmp = m_thumb.copy(Bitmap.Config.ARGB_8888, true);
		item.m_brightness = m_brightness;
		item.m_contrast = m_contrast;
		m_queue.AddItem(item);
		m_rotation += 90;
		// Right turns run 0, 90, 180, 270 and then 360 % 360 = 0.
		m_rotation %= 360;
	}
	
	private class MyRect
	{
		int m_x;
		int m_y;
		int m_w;
		int m_h;
	}

	/**
	 * Runs on the UI thread: 100 replaces the preview, 101 hands the edit bitmap on, 102 writes
	 * the saved JPEG.
	 */
	private class MainHandler extends Handler
	{
		public MainHandler(Looper lo)
		{
			super(lo);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 100:	//即时处理
					m_img.setImageBitmap((Bitmap)msg.obj);
					break;
				case 101:	//美化
					PLog.out("tian", "[save - edit] w:" + ((Bitmap)msg.obj).getHeight() + "\th:" + ((Bitmap)msg.obj).getWidth());
					// Hands the adjusted bitmap and the mode given to SetImage to PocoCBeautyMain,
					// then hides the spinner and re-enables the buttons.
					PocoCBeautyMain.main.onAdjustComplete(((Bitmap)msg.obj), m_mode);
					m_wait.setVisibility(View.GONE);
					m_isEnable = true;
					break;
				case 102:	//保存
					// An empty name means InitData found no writable directory.
					if(m_fileName != null && m_fileName.length() > 0)
					{
						try
						{
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							((Bitmap)msg.obj).compress(Bitmap.CompressFormat.JPEG, 100, output);
							byte[] bytes = output.toByteArray();
							output.close();
							File sdcard = Environment.getExternalStorageDirectory();
							// Free space is block size times available blocks; when it is below
							// the encoded size nothing is written, a storage-full or
							// insert-SD-card message is shown, and the buttons are re-enabled.
							StatFs stat = new StatFs(sdcard.getPath());
							long blockSize = stat.getBlockSize();
							long availableBlocks = stat.getAvailableBlocks();
							long free_sz1 = blockSize * availableBlocks;
							if(free_sz1 < bytes.length)
							{
								if(Environment.getExternalStorageState().equals("mounted"))
								{
									m_myToast.cancel();
									m_wait.setVisibility(View.GONE);
									Toast.makeText(SolriLix.this, "储藏空间不足", Toast.LENGTH_LONG).show();
								}
								else
								{
									m_myToast.cancel();
									m_wait.setVisibility(View.GONE);
									Toast.makeText(SolriLix.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
								}
								m_isEnable = true;
								break;
							}

							// The finally block closes the stream even if the write fails; any
							// exception lands in the catch below, which reports a save failure or
							// a missing card.
							FileOutputStream fileOutput = new FileOutputStream(m_fileName);
							try
							{
								fileOutput.write(bytes);
							}
							finally
							{
								fileOutput.close();
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							m_myToast.cancel();
							m_wait.setVisibility(View.GONE);
							String state = Environment.getExternalStorageState();
							File sdcard = Environment.getExternalStorageDirectory();
							if(Environment.MEDIA_MOUNTED.equals(state) && sdcard != null)
							{
								Toast.makeText(SolriLix.this, "保存失败", Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(SolriLix.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
							}
							m_isEnable = true;
							break;
						}

						// On success the toast is dismissed, the screen is left through
						// onBackPressed, and the saved path is passed to Utils.fileScan.
						PLog.out("tian", "img save ok!");
						m_myToast.cancel();
						PocoCBeautyMain.main.onBackPressed();
						m_wait.setVisibility(View.GONE);
						
						//更新相册
						Utils.fileScan(SolriLix.this, m_fileName);
						
						m_isEnable = true;
					}
					else
					{
						m_myToast.cancel();
						m_wait.setVisibility(View.GONE);
						Toast.makeText(SolriLix.this, "请先插入SD卡", Toast.LENGTH_LONG).show();
						m_isEnable = true;
					}
					break;
			}
		}
	}
	
	//调节界面 亮度提示气泡根据滑动条移动
	private void BrightnessPosition(int brightness){
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);			
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;	
		lp.bottomMargin = (int)(130 * ShareData.m_resScale);
		float position = (float)(brightness) / 100;
		seekBar_Width = m_seekBar1.getWidth();
		lp.leftMargin = (int)(seekBar_Left - 18*ShareData.m_resScale + (seekBar_Width - 20*ShareData.m_resScale) * (1 + position ) / 2);
		m_toolTip.setLayoutParams(lp);
	}
	
	//调节界面 对比度提示气泡根据滑动条移动
	private void ContrastPosition(int contrast){
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);			
		lp.gravity = Gravity.BOTTOM | Gravity.LEFT;	
		lp.bottomMargin = (int)(95  * ShareData.m_resScale);
		float position = (float)(contrast) / 100;
		seekBar_Width = m_seekBar1.getWidth();
		lp.leftMargin = (int)(seekBar_Left - 18*ShareData.m_resScale + (seekBar_Width - 20*ShareData.m_resScale) * (1 + position) / 2);
		m_toolTip.setLayoutParams(lp);
	}
}
