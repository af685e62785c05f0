/*
 * Shows a just-taken photo so it can be adjusted before it is saved or passed on for beautifying.
 * onResume decodes the picture into bm, shrinking it when a side exceeds 1000 px. Each slider
 * rebuilds afterBrightBm or afterContrastBm from fresh copies of bm through the filter class, and
 * the rotate buttons turn every existing version together. brightFlag and contrastFlag, set when a
 * drag ends, choose which bitmap is shown, saved or handed on. Quick save runs on a worker thread
 * and reports back through handler messages, and it and onDestroy lock the activity around the
 * bitmaps.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.image.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageRotateActivity extends Activity implements View.OnClickListener {
	
	private SeekBar mShadingSeek;//明暗调节
	private SeekBar mContrastSeek;//对比度调节
	private LinearLayout mShadingLayout; //滑块
	private LinearLayout mContrastLayout;//对比度滑块
	private FrameLayout mAdd;//浮动View
	private ImageView mRotateLeft;//向左旋转
	private ImageView mRotateRight;//向右旋转
	private Button mTakeAgain;//重拍
	private Button mBeautyButton;//做美颜
	private Button mSaveButton;//快速保存
	private ImageView mPictureView;//显示图片
	private Bitmap bm;//拍摄到的原图
	private Bitmap afterBrightBm;//调节亮度后的图
	private Bitmap afterContrastBm;//调节对比度后的图
	private Toast mToast;
	private int mInitLeft;
	private View layout;//浮动框
	private TextView mPercentText;//显示百分比
	private LinearLayout mProgressLayout;//进度条Layout
	/**
	 * Folder for saved and beautify JPEGs, chosen in onCreate: external DCIM/Camera when mounted
	 * with space, else the internal cache dir.
	 */
	private File cacheDir;
	/**
	 * While true, a drag start shows the popup at the neutral value 50; the first progress change
	 * clears it.
	 */
	private boolean mShadChangeFlag = true;//是否第一次拖动明暗
	private boolean mContrChangeFlag = true;//是否第一次拖动对比度
	/**
	 * Raw slider values from 0 to 100. Each slider also reads the other's stored value, so its
	 * rebuild reapplies that setting.
	 */
	private int mShadProgress;//调明暗的进度
	private int mContraProgress;//调对比度的进度
	private int mShadX;//明暗seekbar的x坐标
	private int mShadY;//明暗seekbar的y坐标
	/**
	 * Window x and y of the brightness bar's top-left corner, plus its width, refreshed by
	 * getWidgetLocation on every drag start.
	 */
	private int mShadSeekX;
	private int mShadSeekY;
	private int mShadSeekWidth;
	private int mShadSeekHeight;
	private int mContrastX;//对比度seekbar的x坐标
	private int mContrastY;//对比度seekbar的y坐标
	private int mContSeekX;
	private int mContSeekY;
	/**
	 * Left padding of the percent popup, recomputed by setPercentView for every value except
	 * exactly 50, where the previous value stays.
	 */
	private float mShadLeft;//明暗浮动框的x坐标
	/**
	 * Result text of the last quick save, written by the worker thread and shown by the handler on
	 * message 11.
	 */
	private String message;
	
	/**
	 * At most one of these is true: each drag end sets its own flag and clears the other, and
	 * while both are false the unadjusted bm is used.
	 */
	private boolean brightFlag = false;//调节亮度
	private boolean contrastFlag = false;//调节对比度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.camera_image_rotate);
		
		initView();
		
		mShadingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Marks brightness as the active edit, then a background thread waits one second
				// and posts message 99 so the handler hides the popup on the UI thread.
				brightFlag = true;
				contrastFlag = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							handler.sendEmptyMessage(99);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(layout != null){
					// getWidgetLocation inflates a new popup on every drag, so any popup still
					// shown is taken off first.
					mAdd.removeView(layout);
				}
				getWidgetLocation();//明暗调节
				if(mShadChangeFlag){//是否是第一次拖动
					mShadProgress = 50;
				}
				setPercentView(mShadProgress);
				// The overlay frame's padding positions the popup; the y is the bar's window y
				// raised by 33 px.
				mAdd.setPadding((int) mShadLeft, mShadSeekY-33, 0, 0);
				mAdd.addView(layout);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The popup is taken out and put back with padding recomputed from the new
				// progress, so it follows the thumb.
				mAdd.removeView(layout);
				mShadChangeFlag = false;
				mShadProgress = progress;
				setPercentView(mShadProgress);
				mAdd.setPadding((int)mShadLeft, mShadSeekY-33, 0, 0);
				mAdd.addView(layout);
				// Brightness is applied on top of the last contrast setting, redone from bm. Each
				// tick starts from a fresh mutable copy, so repeated brightness changes do not stack
				// on each other.
				if(afterContrastBm != null){//如果调了对比度之后再调节明暗
					// disposeProgress maps both stored slider values to filter amounts, e.g.
					// contrast 75 and brightness 30 give 50 and -40.
					afterBrightBm = filter.changeBrightness(filter.changeContrast(bm.copy(Bitmap.Config.ARGB_8888, true), disposeProgress(mContraProgress)), disposeProgress(progress));
				}else{
					afterBrightBm = filter.changeBrightness(bm.copy(Bitmap.Config.ARGB_8888, true), disposeProgress(progress));//先复制bitmap再做实验
				}
				mPictureView.setImageBitmap(afterBrightBm);
			}
		});
		
		mContrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same as the brightness bar, but the popup is hidden after two seconds.
				brightFlag = false;
				contrastFlag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							handler.sendEmptyMessage(99);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(layout != null){
					mAdd.removeView(layout);
				}
				// The position comes from the brightness bar's measurement, and this popup is
				// placed at that bar's y with no 33 px lift.
				getWidgetLocation();//获取到seekbar起始的坐标
				if(mContrChangeFlag){
					mContraProgress = 50;
				}
				setPercentView(mContraProgress);
				mAdd.setPadding((int) mShadLeft, mShadSeekY, 0, 0);
				mAdd.addView(layout);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mAdd.removeView(layout);
				mContrChangeFlag = false;
				mContraProgress = progress;
				setPercentView(mContraProgress);
				mAdd.setPadding((int) mShadLeft, mShadSeekY, 0, 0);
				mAdd.addView(layout);
				// Contrast is applied on top of the last brightness setting, redone from bm, again
				// from a fresh copy on every tick.
				if(afterBrightBm != null){//如果调了明暗之后再调节对比度
					afterContrastBm = filter.changeContrast(filter.changeBrightness(bm.copy(Bitmap.Config.ARGB_8888, true), disposeProgress(mShadProgress)), disposeProgress(mContraProgress));
				}else{
					afterContrastBm = filter.changeContrast(bm.copy(Bitmap.Config.ARGB_8888, true), disposeProgress(mContraProgress));//先复制bitmap再做实验
				}
				mPictureView.setImageBitmap(afterContrastBm);
			}
		});
		
		//获取cacheDir的路径
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Free external space is counted in whole megabytes: 200 free blocks of 4096 bytes
			// make 819200 bytes, which divides to 0, so the internal cache dir is chosen.
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs statfs = new StatFs(path);
			//存储块的大小
			long blockSize = statfs.getBlockSize();
			//可用的存储块的个数
			long blockCount = statfs.getAvailableBlocks();
			//可用空间
			long avaliable=blockCount*blockSize/(1024*1024);
			if(avaliable <= 0){
				cacheDir = getCacheDir();
			}else{
				cacheDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
			}
			
		}else{
			cacheDir = getCacheDir();
		}
		// mkdirs creates any missing parent levels; if that fails the internal cache dir is used.
		if(!cacheDir.exists() && !cacheDir.mkdirs()){
			cacheDir = getCacheDir();
		}
	}
	
	
	/**
	 * Binds the widgets of camera_image_rotate and routes the rotate, retake, beautify and save
	 * buttons to onClick, so it must run after setContentView.
	 */
	private void initView() {
		mShadingSeek = (SeekBar)findViewById(R.id.shading_seekbar);//明暗调节
		mContrastSeek = (SeekBar)findViewById(R.id.contrast_seekbar);//对比度调节
		mShadingLayout = (LinearLayout)findViewById(R.id.shading_layout);
		mContrastLayout = (LinearLayout)findViewById(R.id.contrast_layout);
		mProgressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		mAdd = (FrameLayout)findViewById(R.id.add_layout);
		
		mPictureView = (ImageView)findViewById(R.id.image_camera_view);
		mRotateLeft = (ImageView)findViewById(R.id.roate_left_imgv);
		mRotateRight = (ImageView)findViewById(R.id.roate_right_imgv);
		mTakeAgain = (Button)findViewById(R.id.take_again_button);
		mBeautyButton = (Button)findViewById(R.id.beautify_button);
		mSaveButton = (Button)findViewById(R.id.quick_save_button);
		
		mRotateLeft.setOnClickListener(this);
		mRotateRight.setOnClickListener(this);
		mTakeAgain.setOnClickListener(this);
		mBeautyButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.roate_left_imgv:
			rotateLeft();
			break;
		case R.id.roate_right_imgv:
			rotateRight();
			break;
		case R.id.take_again_button:
			// Retake just closes this screen.
			finish();
			break;
		case R.id.quick_save_button:
			// The progress layout stays visible until the worker posts message 11.
			mProgressLayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Named by whole seconds since the epoch, so two saves within one second
					// target the same file.
					File cacheFile = new File(cacheDir, System.currentTimeMillis()/1000 + ".jpg");
					try{
						synchronized(ImageRotateActivity.this){
							boolean saved = false;
							// Same choice as the display: the last-released adjustment, or bm when
							// neither slider has been released.
							if(brightFlag){
								if(afterBrightBm != null && !afterBrightBm.isRecycled()){
									toPath(afterBrightBm ,cacheFile);
									saved = true;
								}
							}else if(contrastFlag){
								if(afterContrastBm != null && !afterContrastBm.isRecycled()){
									toPath(afterContrastBm, cacheFile);
									saved = true;
								}
							}else{
								if(bm != null && !bm.isRecycled()){
									toPath(bm, cacheFile);
									saved = true;
								}
							}
							// Success only when a bitmap was written. It is read by the handler
							// after message 11.
							message = saved ? "图片保存成功！" : "图片保存失败！";
						}
					}catch(Exception e){
						message = "图片保存失败！";
						e.printStackTrace();
					}
					// Posted after both the success path and the exception path, so the progress
					// layout is hidden and a result shown either way.
					handler.sendEmptyMessage(11);
				}
			}).start();
			break;
		case R.id.beautify_button:
			// Writes the JPEG on the UI thread, then hands the written file's path to
			// optenBeautyFromOut.
			File cacheFile = new File(cacheDir, System.currentTimeMillis()/1000 + ".jpg");
			System.out.println("====cacheFile===" + cacheFile);
			// If the chosen bitmap is null or recycled, nothing is written and no message appears.
			if(brightFlag){
				if(afterBrightBm != null && !afterBrightBm.isRecycled()){
					try {
						PocoCBeautyMain.main.optenBeautyFromOut(toPath(afterBrightBm ,cacheFile));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ImageRotateActivity.this, "图片保存失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}else if(contrastFlag){
				if(afterContrastBm != null && !afterContrastBm.isRecycled()){
					try {
						PocoCBeautyMain.main.optenBeautyFromOut(toPath(afterContrastBm ,cacheFile));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ImageRotateActivity.this, "图片保存失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				if(bm != null && !bm.isRecycled()){
					try {
						PocoCBeautyMain.main.optenBeautyFromOut(toPath(bm ,cacheFile));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ImageRotateActivity.this, "图片保存失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}
	
	protected void rotateLeft() {
		if(bm != null){
			int x = bm.getWidth();
			int y = bm.getHeight();
			Matrix matrix = new Matrix();
			// A negative angle is a counterclockwise quarter turn on screen; the same matrix is
			// applied to every version so they keep one orientation.
			matrix.postRotate(-90);
			// Passing filter=true smooths the rotation, and a 90° turn swaps width and height.
			// The adjusted pictures turn with bm, so save and beautify keep the turn.
			bm = Bitmap.createBitmap(bm, 0, 0, x, y, matrix, true);
			if(afterBrightBm != null){
				afterBrightBm = Bitmap.createBitmap(afterBrightBm, 0, 0, x, y, matrix, true);
			}
			if(afterContrastBm != null){
				afterContrastBm = Bitmap.createBitmap(afterContrastBm, 0, 0, x, y, matrix, true);
			}
			mPictureView.setImageBitmap(brightFlag ? afterBrightBm : (contrastFlag ? afterContrastBm : bm));
			System.gc();
		}
	}
	
	/**
	 * Mirror of rotateLeft with +90, a clockwise quarter turn.
	 */
	protected void rotateRight() {
		if(bm != null){
			int x = bm.getWidth();
			int y = bm.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bm = Bitmap.createBitmap(bm, 0, 0, x, y, matrix, true);
			if(afterBrightBm != null){
				afterBrightBm = Bitmap.createBitmap(afterBrightBm, 0, 0, x, y, matrix, true);
			}
			if(afterContrastBm != null){
				afterContrastBm = Bitmap.createBitmap(afterContrastBm, 0, 0, x, y, matrix, true);
			}
			mPictureView.setImageBitmap(brightFlag ? afterBrightBm : (contrastFlag ? afterContrastBm : bm));
			System.gc();
		}
	}
	
	/**
	 * 获取到seekbar的位置
	 */
	private void getWidgetLocation() {
		// Reads the brightness bar's window position for setPercentView, then inflates a fresh
		// popup, replacing layout and mPercentText on each call.
		int[] locSeek = new int[2];
		mShadingSeek.getLocationInWindow(locSeek);
		mShadSeekX = locSeek[0];
	    mShadSeekY = locSeek[1];
	    mShadSeekWidth = mShadingSeek.getWidth();
	    mShadSeekHeight = mShadingSeek.getHeight();
		
	    layout = getLayoutInflater().inflate(R.layout.percent_layout, null);
	    mPercentText = (TextView)layout.findViewById(R.id.percent_text);
	    ViewGroup.LayoutParams view_para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
	    layout.setLayoutParams(view_para);  
	}
	
	/**
	 * 设置浮动框文字
	 */
	private void setPercentView(int progess){
		// Below 50 the popup moves left of the bar's middle in proportion. With width 400, x 20
		// and progress 25: 20-15+195-195*0.5 = 102.5, cast to 102; the label is -((25-50)*100/50)
		// = 50, shown as -50%.
		if(progess < 50){
			mShadLeft = mShadSeekX - 15 + (mShadSeekWidth/2 - 5) - (mShadSeekWidth/2 - 5) * ((50 - progess)/50.0f);
			int percent = disposePercentText(-((progess-50)*100/50));
			mPercentText.setText("-" + percent + "%");
		}else if(progess == 50){
			mPercentText.setText("0%");
		}else{
			// Above 50 it moves right: width 400, x 20, progress 73 gives 0+195+195*0.46 = 284.7;
			// the label (23*100/50) = 46 rounds up to +50%.
			mShadLeft = mShadSeekX - 20 + (mShadSeekWidth/2 - 5) + (mShadSeekWidth/2 - 5) * ((progess - 50)/50.0f);
			int percent = disposePercentText((progess - 50)*100/50);
			mPercentText.setText("+" + percent+ "%");
		}
	}
	
	/**
	 * Rounds a percentage up to the next multiple of 5, so 46 becomes 50 and 91 to 99 become 95;
	 * anything below 0 or above 100 gives 0.
	 */
	private int disposePercentText(int num){
		int percentNum= 0;
		if(num == 0){
			percentNum = 0;
		}else if(num > 0 && num <= 5){
			percentNum = 5;
		}else if(num > 5 && num <= 10){
			percentNum = 10;
		}else if(num > 10 && num <= 15){
			percentNum = 15;
		}else if(num > 15 && num <= 20){
			percentNum = 20;
		}else if(num > 20 && num <= 25){
			percentNum = 25;
		}else if(num > 25 && num <= 30){
			percentNum = 30;
		}else if(num > 30 && num <= 35){
			percentNum = 35;
		}else if(num > 35 && num <= 40){
			percentNum = 40;
		}else if(num > 40 && num <= 45){
			percentNum = 45;
		}else if(num > 45 && num <= 50){
			percentNum = 50;
		}else if(num > 50 && num <= 55){
			percentNum = 55;
		}else if(num > 55 && num <= 60){
			percentNum = 60;
		}else if(num > 60 && num <= 65){
			percentNum = 65;
		}else if(num > 65 && num <= 70){
			percentNum = 70;
		}else if(num > 70 && num <= 75){
			percentNum = 75;
		}else if(num > 75 && num <= 80){
			percentNum = 80;
		}else if(num > 80 && num <= 85){
			percentNum = 85;
		}else if(num > 85 && num <= 90){
			percentNum = 90;
		}else if(num > 90 && num < 100){
			percentNum = 95;
		}else if(num == 100){
			percentNum = 100;
		}
		return percentNum;
	}
	
	
	/**
	 * 把seekbar的进度换算成调节的比例
	 */
	private float disposeProgress(int num){
		float percentNum= 0.0f;
		if(num == 0){
			percentNum = -100f;
		}else if(num > 0 && num <= 2.5){
			percentNum = -95f;
		}else if(num > 2.5 && num <= 5){
			percentNum = -90f;
		}else if(num > 5 && num <= 7.5){
			percentNum = -85f;
		}else if(num > 7.5 && num <= 10){
			percentNum = -80f;
		}else if(num > 10 && num <= 12.5){
			percentNum = -75f;
		}else if(num > 12.5 && num <= 15){
			percentNum = -70f;
		}else if(num > 15 && num <= 17.5){
			percentNum = -65f;
		}else if(num > 17.5 && num <= 20){
			percentNum = -60f;
		}else if(num > 20 && num <= 22.5){
			percentNum = -55f;
		}else if(num > 22.5 && num <= 25){
			percentNum = -50f;
		}else if(num > 25 && num <= 27.5){
			percentNum = -45f;
		}else if(num > 27.5 && num <= 30){
			percentNum = -40f;
		}else if(num > 30 && num <= 32.5){
			percentNum = -35f;
		}else if(num > 32.5 && num <= 35){
			percentNum = -30f;
		}else if(num > 35 && num <= 37.5){
			percentNum = -25f;
		}else if(num > 37.5 && num <= 40){
			percentNum = -20f;
		}else if(num > 40 && num <= 42.5){
			percentNum = -15f;
		}else if(num > 42.5 && num <= 45){
			percentNum = -10f;
		}else if(num > 45 && num <= 47.5){
			percentNum = -5f;
		}else if(num > 47.5 && num <= 50){
			percentNum = 0f;
		}else if(num > 50 && num <= 52.5){
			percentNum = 5f;
		}else if(num > 52.5 && num <= 55){
			percentNum =10f ;
		}else if(num > 55 && num <= 57.5){
			percentNum = 15f;
		}else if(num > 57.5 && num <= 60){
			percentNum = 20f;
		}else if(num > 60 && num <= 62.5){
			percentNum = 25f;
		}else if(num > 62.5 && num <= 65){
			percentNum = 30f;
		}else if(num > 65 && num <= 67.5){
			percentNum = 35f;
		}else if(num > 67.5 && num <= 70){
			percentNum = 40f;
		}else if(num > 70 && num <= 72.5){
			percentNum = 45f;
		}else if(num > 72.5 && num <= 75){
			percentNum = 50f;
		}else if(num > 75 && num <= 77.5){
			percentNum = 55f;
		}else if(num > 77.5 && num <= 80){
			percentNum = 60f;
		}else if(num > 80 && num <= 82.5){
			percentNum = 65f;
		}else if(num > 82.5 && num <= 85){
			percentNum = 70f;
		}else if(num > 85 && num <= 87.5){
			percentNum = 75f;
		}else if(num > 87.5 && num <= 90){
			percentNum = 80f;
		}else if(num > 90 && num <= 92.5){
			percentNum = 85f;
		}else if(num > 92.5 && num <= 95){
			percentNum = 90f;
		}else if(num > 95 && num <= 97.5){
			percentNum = 95f;
		}else if(num > 97.5 && num <= 100){
			percentNum = 100f;
		}
		return percentNum;
	}
	
	/**
	 * Runs on the UI thread: message 99 hides the percent popup after a drag, and message 11 ends
	 * a quick save by hiding the progress layout and showing message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 99){
				mAdd.removeView(layout);
			}else if(msg.what == 11){
				mProgressLayout.setVisibility(View.GONE);
				Toast.makeText(ImageRotateActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * 保存Bitmap到本地，返回文件路径
	 */
	public static String toPath(Bitmap bitmap, File file) throws Exception {   
        // Compresses the whole image to JPEG at quality 80 in memory, then copies the bytes to the
        // file in 1 KB chunks. Any I/O failure is thrown, and callers turn it into a failure
        // message.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();   
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        InputStream inStream = new ByteArrayInputStream(baos.toByteArray());   
        // Opened in overwrite mode, so an existing file is replaced by the new JPEG.
        FileOutputStream outStream = new FileOutputStream(file);  
        try {
            byte buffer[] = new byte[1024];   
            int len = 0;   
            while((len = inStream.read(buffer)) > 0) {   
                outStream.write(buffer, 0, len);   
            }   
        } finally {
            inStream.close();   
            outStream.close();
        }
        
        // This path is what the beautify button hands on.
        return file.toString();
	} 
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three bitmaps are freed here, once the screen is gone; a running save finishes first.
		synchronized(this){
			if(bm != null && !bm.isRecycled()){
				bm.recycle();
				// Fields are set to null after recycling, so later null checks skip the freed
				// bitmaps.
				bm = null;
			}
			if(afterBrightBm != null && !afterBrightBm.isRecycled()){
				afterBrightBm.recycle();
				afterBrightBm = null;
			}
			if(afterContrastBm != null && !afterContrastBm.isRecycled()){
				afterContrastBm.recycle();
				afterContrastBm = null;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only width and height, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Csurface.path, opts);
		System.out.println("==option width=="+opts.outWidth);
		System.out.println("==option height=="+opts.outHeight);
		
		// Pictures up to 1000 px on both sides load at full size. Larger ones are decoded at half
		// of each side, or a quarter for the one model checked below, so 3000x2000 with sample
		// size 2 becomes 1500x1000.
		if(opts.outWidth <=1000 && opts.outHeight <=1000){
			opts.inSampleSize = 1;
		}else{
			if(CameraMain.getModel().equals("Desire HD")){
				opts.inSampleSize = 4;
			}else{
				opts.inSampleSize = 2;
			}
		}
		opts.inJustDecodeBounds = false;
    	opts.inDither = false;
    	opts.inPurgeable = true;
    	opts.inTempStorage = new byte[12*1024];
    	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// bm is decoded only when null, so earlier rotations survive a pause and resume.
		if(bm == null){
			bm = BitmapFactory.decodeFile(Csurface.path, opts);
		}
		// Shows the version that matches the last-released slider.
		if(brightFlag){
			mPictureView.setImageBitmap(afterBrightBm);
		}else if(contrastFlag){
			mPictureView.setImageBitmap(afterContrastBm);
		}else{
			mPictureView.setImageBitmap(bm);
		}
		
		System.gc();
	}
}
