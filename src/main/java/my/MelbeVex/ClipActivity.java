/*
 * Shows a picture in a ClipView cropper and lets the user pick a crop ratio (1:1, 4:3 or 16:9) and
 * rotate the picture. The user can then hand the cropped bitmap to PocoCBeautyMain.main.onClipPic,
 * or go back through choiceImage. onCreate reads the screen density, then initialize builds the
 * cropper, a hint image and the touch handlers. The onAction flag is shared state: Cancle and
 * Select set it, and while it is set, ratio and rotate changes are skipped and repeat Cancle or
 * Select taps are ignored. Only onStart and setImage clear it.
 */
package my.MelbeVex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.wblog_camera.ClipView;

public class ClipActivity extends Activity
{
    /**
     * Cleared by onStart and setImage, and by nothing else.
     */
    private boolean onAction = false;
    /**
     * Starts true in initialize and turns false when the fade ends or on Cancle or Select, so the
     * hint is not shown again after that.
     */
    private boolean toast_run = false;
    
    private FrameLayout m_thumb;
    private ClipView mClipView;
    private LinearLayout bug_layer;
    private ImageView cuts_combo_btn;
    private ImageView left_btn;
    private ImageView right_btn;
    private ImageView iv43_bk;
    private ImageView iv169_bk;
    private ImageView iv11_bk;
    private FrameLayout iv43;
    private FrameLayout iv169;
    private FrameLayout iv11;
    private ImageView edit_btn;
    private ImageView cancle_btn;
    private ImageView toast;
    
    /**
     * 0 while the ratio picker (bug_layer) is hidden, 1 while it is open; the combo button flips
     * it, and choosing a ratio resets it to 0.
     */
    private int cut_btn_st = 0;
    private int cut_btn_ico_id = 0;
    public float mDensity;//密度
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.melbevex_main);
		// Must be read before initialize, because getRealPixel and readBitMap depend on it.
		mDensity = getResources().getDisplayMetrics().density;
		
		initialize();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
        // Unlocks the controls each time the activity becomes visible again.
        onAction = false;
	}
	
	public void Cancle(View v)
	{
	
		// Only the first tap counts until onAction is cleared.
		if (!onAction)
		{
			// With toast_run false, a fade still pending from selectScale does nothing.
			toast_run = false;
			toast.clearAnimation();
			toast.setVisibility(View.GONE);
	        onAction = true;
	        // Hands control back through choiceImage, then closes this activity about one second
	        // later. The sleep runs on a background thread so the UI is not blocked, and finish is
	        // posted back to the UI thread.
	        PocoCBeautyMain.main.choiceImage();
			new Thread(){
				public void run() {
					SystemClock.sleep(1000);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							finish();
						}
					});
				}
			}.start();		
			
		}
	}
	
	public void Select(View v)
	{
	
		if (!onAction)
		{
			toast_run = false;
			toast.clearAnimation();
			toast.setVisibility(View.GONE);
			// Hides the cropper at once, and the result arrives later through the listener.
			// onAction stays true afterwards, so the controls stay locked until setImage or
			// onStart.
			mClipView.setVisibility(View.GONE);
	        onAction = true;
			mClipView.createBitmap(new ClipView.OnCreateBitmapListener() {
				
				@Override
				public void onCreateBitmap(Bitmap bitmap) {
					
					PLog.out("test", "[ClipActivity] save bmp w:"+bitmap.getWidth()+" h:"+bitmap.getHeight());
					// Passes the cropped bitmap on; this activity does not finish itself here.
					PocoCBeautyMain.main.onClipPic(bitmap);
				}
			});
		}
	}
	
    /**
     * Decodes a raw resource stream as RGB_565. Because inScaled is false, the density fields do
     * not resize the bitmap, so it keeps the file's pixel size. The stream is closed in finally
     * and close errors are ignored; the result is null when the data cannot be decoded.
     */
    public Bitmap readBitMap(int resId) {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;
    	opt.inPurgeable = true;
    	opt.inInputShareable = true;
    	opt.inDensity = DisplayMetrics.DENSITY_HIGH;
		if(mDensity == 1.0f){
			opt.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM;
		}else
		{
			opt.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
		}
		opt.inScaled = false;
		InputStream is = getResources().openRawResource(resId);
		Bitmap org_bit;
		try {
			org_bit =  BitmapFactory.decodeStream(is,null,opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return org_bit;	
	}
    /**
     * Converts a size given for density 1.5 to this screen: 80 at density 3.0 gives 80*3/1.5 =
     * 160, and at 1.0 gives 53.33, truncated to 53.
     */
    public int getRealPixel(int pxSrc)
    {
    	return (int) (pxSrc * (mDensity)/1.5);
    }
    public int [] cuts_id={1,2,3};
    String [] cuts1_str = {"4_3","16_9","1_1"};
    int [] cuts1_w_int = {3,9,1};
    int [] cuts1_h_int = {4,16,1};
    /**
     * Both icon arrays are indexed by cur_cuts1_id: 0 is 4:3, 1 is 16:9 and 2 is 1:1. The out
     * array holds the plain icons and the over array the highlighted ones.
     */
    int [] cuts_out_ico_id= {R.drawable.lcamera_cuts_4_3_out,R.drawable.lcamera_cuts_16_9_out,R.drawable.lcamera_cuts_1_1_out };
    int [] cuts_over_ico_id= {R.drawable.lcamera_cuts_4_3_over,R.drawable.lcamera_cuts_16_9_over, R.drawable.lcamera_cuts_1_1_over };
    int current_cut = 0;
    
    /**
     * Must stay within 0 to 2. It starts at 2, the 1:1 icon, to match r = 1.
     */
    public int cur_cuts1_id = 2;
    /**
     * Opens or closes the ratio picker and puts the matching highlighted or plain icon for the
     * current ratio on the combo button.
     */
    public void show_cut_pen(boolean flag)
    {
    	PLog.out("show_cut_pen:"+flag);
    	PLog.out("cut_btn_ico_id "+cut_btn_ico_id);
    	if(flag){
    		bug_layer.setVisibility(View.VISIBLE);
    		cuts_combo_btn.setImageResource(cuts_over_ico_id[cur_cuts1_id]);
    	
    	}else{
    		bug_layer.setVisibility(View.GONE);
    		cuts_combo_btn.setImageResource(cuts_out_ico_id[cur_cuts1_id]);
    	}
    }
	public void initialize()
	{		
		m_thumb = (FrameLayout) findViewById(R.id.clip_img);
		bug_layer = (LinearLayout)findViewById(R.id.clip_bug_layout);
		cuts_combo_btn = (ImageView) findViewById(R.id.clip_combo);
		
		// Created in code rather than found in the layout, and added to m_thumb below.
		mClipView = new ClipView(this);
		
		cancle_btn = (ImageView) findViewById(R.id.clip_cancel);
		edit_btn = (ImageView) findViewById(R.id.clip_edit);
		
		iv43 = (FrameLayout) findViewById(R.id.clip_iv43);
		iv169= (FrameLayout) findViewById(R.id.clip_iv169);
		iv11 = (FrameLayout) findViewById(R.id.clip_iv11);
		iv43_bk = (ImageView) findViewById(R.id.clip_iv43_bk);
		iv169_bk= (ImageView) findViewById(R.id.clip_iv169_bk);
		iv11_bk = (ImageView) findViewById(R.id.clip_iv11_bk);
		
		left_btn = (ImageView) findViewById(R.id.clip_rotateLeft);
		right_btn = (ImageView) findViewById(R.id.Clip_rotateRight);
		
	    Display dis = getWindowManager().getDefaultDisplay();
	    // The cropper's height is the longer screen side minus 80 scaled by getRealPixel; for
	    // example, 1920 at density 3.0 gives 1920 - 160 = 1760 px. Its width fills the parent.
	    int longSide = dis.getHeight()>dis.getWidth()?dis.getHeight():dis.getWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,longSide-getRealPixel(80));
	    m_thumb.addView(mClipView,params);
	    
	    // Added after the cropper, so it draws on top of it in the FrameLayout, centred. It stays
	    // hidden until selectScale shows it.
	    toast = new ImageView(ClipActivity.this);

		toast.setImageResource(R.drawable.clip_toast);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		m_thumb.addView(toast, params1);
		toast.setVisibility(View.GONE);
		toast_run = true;
		toast.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					// Touching the hint starts its fade; returning false leaves the touch
					// otherwise unhandled.
					toastAnime();
					break;

				default:
					break;
				}
				return false;
			}
		});
		// r is a field initialised to 1 when the activity object is built, before onCreate, so the
		// cropper starts at 1:1 with the picker closed.
		show_cut_pen(false);
		setClipRatio(r);
		
		// Each ratio tile applies its ratio on ACTION_UP. It highlights its own background, resets
		// the other two, sets cur_cuts1_id, closes the picker and pushes r to the cropper.
		// Returning true consumes the whole gesture, so the ACTION_UP reaches this listener.
		iv11.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					iv11_bk.setImageResource(R.drawable.clip_cuts_item_bk_over);
					iv43_bk.setImageResource(R.drawable.clip_cuts_item_bk);
					iv169_bk.setImageResource(R.drawable.clip_cuts_item_bk);
					cur_cuts1_id = 2;
					show_cut_pen(false);
					cut_btn_st = 0;
					r = 1;
					setClipRatio(r);
				}
				return true;
			}
		});
		
		// Same steps for 4:3, index 0.
		iv43.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					iv11_bk.setImageResource(R.drawable.clip_cuts_item_bk);
					iv43_bk.setImageResource(R.drawable.clip_cuts_item_bk_over);
					iv169_bk.setImageResource(R.drawable.clip_cuts_item_bk);
					cur_cuts1_id=0;
					show_cut_pen(false);
					cut_btn_st=0;
					r = 4.0/3.0;
					setClipRatio(r);
				}
				return true;
			}
		});
		
		// Same steps for 16:9, index 1.
		iv169.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_UP:
					iv11_bk.setImageResource(R.drawable.clip_cuts_item_bk);
					iv43_bk.setImageResource(R.drawable.clip_cuts_item_bk);
					iv169_bk.setImageResource(R.drawable.clip_cuts_item_bk_over);
					cur_cuts1_id=1;
					show_cut_pen(false);
					cut_btn_st=0;
					r = 16.0/9.0;
					setClipRatio(r);
				}
				return true;
			}
		});

		// Toggles the picker on press rather than release; a cancelled gesture always closes it.
		cuts_combo_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (cut_btn_st == 0)
					{
						show_cut_pen(true);
						cut_btn_st = 1;
					} else
					{
						show_cut_pen(false);
						cut_btn_st = 0;
					}
				}
				if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					show_cut_pen(false);
					cut_btn_st = 0;
				}
				return true;
			}
		});
		
		// Swaps in the pressed or normal image, decoding a fresh bitmap on each press and release.
		// Returning false leaves the events to the view's own handling, such as a click.
		cancle_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					cancle_btn.setImageBitmap(readBitMap(R.drawable.clip_cancel_btn_over));
				}
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					cancle_btn.setImageBitmap(readBitMap(R.drawable.clip_cancel_btn));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					cancle_btn.setImageBitmap(readBitMap(R.drawable.clip_cancel_btn));
				}
				return false;
			}
		});
		
        // Changes only the pressed-state image; returning false leaves the actual action to the
        // view's other handlers.
        edit_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					edit_btn.setImageResource(R.drawable.adjuster_edit_down);
					break;
				case MotionEvent.ACTION_UP:
					edit_btn.setImageResource(R.drawable.adjuster_edit_up);
					break;
				case MotionEvent.ACTION_CANCEL:
					edit_btn.setImageResource(R.drawable.adjuster_edit_up);
					break;
				default:
					break;
				}
				return false;
			}
		});
        // Rotates only on ACTION_UP. A cancelled touch restores the image without rotating.
        left_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					left_btn.setImageResource(R.drawable.adjuster_left_btn_over);
					break;
				case MotionEvent.ACTION_UP:
					left_btn.setImageResource(R.drawable.adjuster_left_btn);
					RotateLeft();
					break;
				case MotionEvent.ACTION_CANCEL:
					left_btn.setImageResource(R.drawable.adjuster_left_btn);
					break;
				default:
					break;
				}
				return true;
			}
		});
        // Same as the left button, rotating right.
        right_btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					right_btn.setImageResource(R.drawable.adjuster_right_btn_over);
					break;
				case MotionEvent.ACTION_UP:
					right_btn.setImageResource(R.drawable.adjuster_right_btn);
					RotateRight();
					break;
				case MotionEvent.ACTION_CANCEL:
					right_btn.setImageResource(R.drawable.adjuster_right_btn);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	/**
	 * Holds 1, 4.0/3.0 or 16.0/9.0. Kept so initialize and selectScale can reapply it.
	 */
	private double r = 1;
	/**
	 * Skipped while onAction is set, so during Cancle or Select the chosen r and icons change but
	 * the cropper keeps its old ratio.
	 */
	public void setClipRatio(double ratio)
	{
		if (!onAction)
		{
			mClipView.setClipRatio(ratio);
		}
	}
	 /**
	  * Loads a picture path into the cropper and unlocks the controls. Does nothing before
	  * initialize has created the cropper.
	  */
	 public void setImage(String pic)
	 {
		 if(mClipView!=null)
		 {
			 onAction = false;
				Log.i("cliptag", "进入裁剪");
			 mClipView.setImage(pic);
		 }
	 }
	 
	 @Override
	public void onDestroy() {
		 // The cropper's clear runs before the base class onDestroy.
		 mClipView.clear();
		super.onDestroy();
	}
	 /**
	  * Like ratio changes, rotations are skipped while onAction is set.
	  */
	 public void RotateLeft()
	 {
	        if (!onAction)
	        {
	        	mClipView.rotateLeft();
	        }
	 }
	 
	 public void RotateRight()
	 {
	        if (!onAction)
	        {
	        	mClipView.rotateRight();
	        }
	 }
	 	 
	 /**
	  * Maps a ratio name to an icon index and a ratio. The portrait names 3_4 and 9_16 give the
	  * same ratios as 4_3 and 16_9. Any other name, including null, only sets the 1:1 icon and
	  * leaves r and the cropper unchanged.
	  */
	 public void selectScale(String scale)
	 {
		 if ("1_1".equals(scale))
		 {
				cur_cuts1_id = 2;
				show_cut_pen(false);
				r = 1;
				setClipRatio(r);
		 } 
		 else if ("4_3".equals(scale) || "3_4".equals(scale))
		 {
				cur_cuts1_id = 0;
				show_cut_pen(false);
				r = 4.0/3.0;
				setClipRatio(r);				
		 }
		 else if ("16_9".equals(scale) || "9_16".equals(scale))
		 {
				cur_cuts1_id = 1;
				show_cut_pen(false);
				r = 16.0/9.0;
				setClipRatio(r);				
		 }
		 else 
		 {
				cur_cuts1_id = 2;
				show_cut_pen(false);				 
		 }
  
		 // While the hint has not yet faded, shows it and fades it 3000 ms later. If a touch
		 // already faded it, toastAnime finds toast_run false and does nothing.
		 if(toast_run){
			 toast.setVisibility(View.VISIBLE);
			 new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					toastAnime();
				}
			}, 3000);
		 }
	 }
	 
	 /**
	  * Fades the hint from opaque to transparent over 300 ms. When the fade ends, toast_run turns
	  * false and the hint is set to GONE, so later calls do nothing.
	  */
	 private void toastAnime(){
		 if(toast_run){
			 AlphaAnimation anime = new AlphaAnimation(1, 0);
			 anime.setDuration(300);
			 anime.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					toast_run = false;
					toast.setVisibility(View.GONE);
				}
			});
			 toast.startAnimation(anime);
		 }
	 }
	 
	 	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Only the first press counts; repeat events while Back is held do not call finish
			// again.
			if (event.getRepeatCount() == 0)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				}
			}
			// Back is consumed here; every other key goes to the default Activity handling.
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}
}
