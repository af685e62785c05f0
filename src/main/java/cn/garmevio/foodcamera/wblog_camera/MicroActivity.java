/*
 * Loads the photo at Csurface.path, shrinks it for memory, turns it upright and scales it to fit
 * the screen, then shows it with a MicroView overlay that draws either a circle guide or a
 * horizontal band guide. The activity and MicroView share state only through the public static
 * fields: the bitmap size, the touch point of each shape, the seek progress and the two shape
 * flags. The activity writes these and calls invalidate, and MicroView reads them in onDraw.
 * onResume must set bmWidth and bmHeight before the overlay is added, because the first draw
 * depends on them. Touches and seek bar moves only update fields and redraw. The shape buttons
 * rebuild the overlay.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;

public class MicroActivity extends Activity implements View.OnClickListener {
	private final String TAG = "MicroActivity";
	private RelativeLayout mTopRelayout;
	private Button mBackButton;
	private Button mCameraButton;
	private Button mConfirmButton;
	private ImageView mSquareImageView;
	private ImageView mCircleImageView;
	private ImageView mMediumImageView;
	private ImageView mTallImageView;
	private LinearLayout mSquareLayout;
	private LinearLayout mCircleLayout;
	private LinearLayout mAddLayout;
	private SeekBar mSpreadSeekbar;
	private ImageView mPictureView;
	private Bitmap bm;
	private int disWidth;		 //显示屏的宽度
	private int disHeight;		 //显示屏的高度

	/**
	 * MicroView reads these statics on every draw, so they hold whatever the activity last wrote,
	 * not values tied to one view instance.
	 */
	public static int bmWidth = 0;		//图片的宽
	public static int bmHeight = 0;		//图片的高
	/**
	 * A coordinate pair of (0,0) means "not touched yet", and MicroView then uses its default
	 * position, so resets write 0 instead of a separate flag.
	 */
	public static float touchCircleX = 0;	//收拢处的X坐标
	public static float touchCircleY = 0;	//收拢处的Y坐标
	public static float touchSquareX = 0;	//收拢处的X坐标
	public static float touchSquareY = 0;	//收拢处的Y坐标
	/**
	 * MicroView divides this by 100, using it as a percentage of the extra spread between the
	 * inner and outer guide.
	 */
	public static int seekNum = 0;		//seekBar移动的距离
	/**
	 * The two flags are always written together as opposites, and MicroView tests only circleFlag
	 * to choose the shape.
	 */
	public static boolean circleFlag = true;		//判断是否为圆形滤镜
	public static boolean squareFlag = false;		//判断是否为方形滤镜

	private MicroView microView;//自定义View

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run right after setContentView, because the seek bar listener below
		// dereferences mSpreadSeekbar.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_layout);
		initView();

		//获取屏幕的大小
		Display dis = getWindowManager().getDefaultDisplay();
		disWidth = dis.getWidth();
		// Reserves 100 dp of the screen height, and onResume scales the picture down to fit the
		// remaining disHeight.
		disHeight = dis.getHeight() - CameraMain.dip2px(this, 100);
		
		//按拖动条的时候
		mSpreadSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				microView.invalidate();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println("==progress=="+progress);
				// Stores the new value before invalidate, so the redraw triggered here already
				// sees it.
				seekNum = progress;
				microView.invalidate();
			}
		});
	}
	
	//当重启滤镜页面的时候
	@Override
	protected void onResume() {

		// Runs on every return to the screen. It resets to circle mode with no touch point,
		// decodes and prepares the picture again, and replaces the overlay with a fresh one.
		super.onResume();
		
		//当重启页面，默认的是圆形滤镜
		circleFlag = true;
		squareFlag = false;
		
		//如果重启的时候，有之前的滤镜就清掉
		if(microView!=null){
			// Removes the previous overlay so mAddLayout never holds two MicroViews at once.
			mAddLayout.removeView(microView);
		}

		//清除其坐标点的数据
		touchCircleX = 0;	
		touchCircleY = 0;	
		touchSquareX = 0;	
		touchSquareY = 0;	
		
		//获取图片信息,使图片对应地址的缓存图片不被收回并且不占用内存空间
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode allocates no pixels and only fills outWidth and outHeight, which
		// are needed to pick inSampleSize before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Csurface.path, opts);
		
		//图片大小
		if(opts.outWidth > 1000 || opts.outHeight > 1000)
		{
			// Images over 1000 px on either side are decoded at half size per axis, or quarter
			// size for one specific device model string. For example, 3264x2448 with a sample size
			// of 2 becomes 1632x1224.
			if(CameraMain.getModel().equals("Desire HD"))
			{
				opts.inSampleSize = 4;
			}
			else
			{
				opts.inSampleSize = 2;
			}
		}
		else
		{
			opts.inSampleSize = 1;
		}
			
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		// Gives the decoder a 12 KB scratch buffer for this decode.
		opts.inTempStorage = new byte[12*1024];
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		//取出图片
		bm = BitmapFactory.decodeFile(Csurface.path, opts);
		
		//图片旋转成竖版
		Matrix matrix = new Matrix();
		// A 90 degree rotation swaps the dimensions, so 1632x1224 becomes 1224x1632.
		matrix.setRotate(90);
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
				matrix, true);
		Matrix matrix2 = new Matrix();
		// Only shrinks the image and never enlarges it. For example, with disHeight 700 and height
		// 1632 the scale is about 0.429, which gives about 525x700.
		if(bm.getHeight() <= disHeight)
		{
			matrix2.postScale(1, 1);
		}
		else
		{
			float scale = (float)disHeight / bm.getHeight();
			matrix2.postScale(scale, scale);
		}
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix2, true);
		
		//图片的宽和高
	    bmWidth = bm.getWidth();
	    bmHeight = bm.getHeight();
		
	    //add bitmap
		mPictureView.setImageBitmap(bm);
		
		//圆形滤镜
		LinearLayout.LayoutParams paramsCircle = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		microView = new MicroView(this);
		//在载入图片时，滤镜的距离为以当前图片的宽为基础
		seekNum = (int)((int)(bmWidth/2.5  - bmWidth/3.5)*100 / ((disWidth-60)/2 - bmWidth/3.5));
		mSpreadSeekbar.setProgress(seekNum);
		// Reads the value back after SeekBar clamps it to its range, so seekNum matches what the
		// bar shows.
		seekNum = mSpreadSeekbar.getProgress();
		microView.setOnTouchListener(onTouchListener);
		mAddLayout.addView(microView,paramsCircle);
		System.gc();//回收内存
	}
	
	/**
	 * Records every touch event (down, move, up) as the point of the active shape only. Returning
	 * true consumes the down event, which keeps the following move events coming to this view.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			System.out.println("==event X=="+event.getX());
			System.out.println("==event Y=="+event.getY());
			if(circleFlag == true)
			{
				touchCircleX = event.getX();
				touchCircleY = event.getY();
			}
			
			else
			{
				touchSquareX = event.getX();
				touchSquareY = event.getY();
			}

			microView.invalidate();
			return true;
		}
	};
	//初始化视图
	private void initView()
	{
		mTopRelayout = (RelativeLayout)findViewById(R.id.micro_top);
		mBackButton = (Button)findViewById(R.id.micro_back_btn);
		mCameraButton = (Button)findViewById(R.id.micro_take_btn);
		mConfirmButton = (Button)findViewById(R.id.micro_cofirm_btn);
		mSquareImageView = (ImageView)findViewById(R.id.micro_square_img);
		mCircleImageView = (ImageView)findViewById(R.id.micro_circle_img);
		mMediumImageView = (ImageView)findViewById(R.id.micro_medium_img);
		mTallImageView = (ImageView)findViewById(R.id.micro_tall_img);
		mSquareLayout = (LinearLayout)findViewById(R.id.micro_square_layout);
		mCircleLayout = (LinearLayout)findViewById(R.id.micro_circle_layout);
		mAddLayout = (LinearLayout)findViewById(R.id.micro_add_layout);
		mSpreadSeekbar = (SeekBar)findViewById(R.id.spread_seekbar);
		mPictureView = (ImageView)findViewById(R.id.image_camera_view);
		
		// Every click goes to the single onClick switch, which tells the sources apart by view id.
		mBackButton.setOnClickListener(this);
		mCameraButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mTallImageView.setOnClickListener(this);
		mMediumImageView.setOnClickListener(this);
		mTallImageView.setOnClickListener(this);
		mSquareLayout.setOnClickListener(this);
		mCircleLayout.setOnClickListener(this);
		mPictureView.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back and take buttons both just close the activity.
		case R.id.micro_back_btn:{
			finish();
			break;
		}
		case R.id.micro_take_btn:{
			finish();
			break;
		}
		case R.id.micro_square_layout:{
			
			touchSquareX = 0;	//不用false，而用0 方便界面的绘制
			touchSquareY = 0;	
			
			mSquareImageView.setBackgroundResource(R.drawable.micro_square);
			mCircleImageView.setBackgroundResource(R.drawable.micro_circle_over);
			// Square mode: flips both flags, swaps the two icons and rebuilds the overlay, the
			// same way as the circle case.
			squareFlag = true;
			circleFlag = false;
			if(microView!=null){
				mAddLayout.removeView(microView);
			}
			LinearLayout.LayoutParams paramsSquare = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			microView = new MicroView(this);
			// With d = (bmHeight/1.5 - bmHeight/2.5)/2, progress is d*100/(d+15). If the view
			// height equals bmHeight, this makes describeSquare's outer band extend d beyond the
			// inner one. For example, with bmHeight 700, d is about 93.3, which gives 86.
			seekNum = (int)(((bmHeight/1.5 - bmHeight/2.5)/2*100) / ((bmHeight/1.5 - bmHeight/2.5)/2+15));
			mSpreadSeekbar.setProgress(seekNum);
			microView.setOnTouchListener(onTouchListener);
			mAddLayout.addView(microView,paramsSquare);
			break;
		}
		case R.id.micro_circle_layout:{
			
			touchCircleX = 0;
			touchCircleY = 0;
			
			mSquareImageView.setBackgroundResource(R.drawable.micro_square_over);
			mCircleImageView.setBackgroundResource(R.drawable.micro_circle);
			
			squareFlag = false;
			circleFlag = true;
			
			if(microView!=null){
				mAddLayout.removeView(microView);
			}
			LinearLayout.LayoutParams paramsCircle = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			microView = new MicroView(this);
			// Same starting progress as in onResume, so switching back to the circle shows the
			// default outer ring size again.
			seekNum = (int)((int)(bmWidth/2.5  - bmWidth/3.5)*100 / ((disWidth-60)/2 - bmWidth/3.5));
			mSpreadSeekbar.setProgress(seekNum);
			seekNum = mSpreadSeekbar.getProgress();
			microView.setOnTouchListener(onTouchListener);
			mAddLayout.addView(microView,paramsCircle);
			break;
		}
		case R.id.micro_medium_img:{
			// The medium and tall buttons only swap their highlighted icons and change no guide
			// state.
			mMediumImageView.setBackgroundResource(R.drawable.micro_medium_over);
			mTallImageView.setBackgroundResource(R.drawable.micro_tall);
			break;
		}
		case R.id.micro_tall_img:{
			mMediumImageView.setBackgroundResource(R.drawable.micro_medium);
			mTallImageView.setBackgroundResource(R.drawable.micro_tall_over);
			break;
		}
		default:
			break;
		}
	}
	

	/**
	 * Applies a 3x3 weighted blur with kernel weights summing to 16 but divides by delta 20, so
	 * output is about 80% as bright. A flat value of 100 becomes 1600/20 = 80. Border rows and
	 * columns keep their original pixels. Results go back into the same array being scanned, so
	 * later pixels read already-filtered neighbours above and to the left. The output is RGB_565
	 * with full alpha.
	 */
	private Bitmap blurImageAmeliorate(Bitmap bmp)

	{
		long start = System.currentTimeMillis();
		int[] gauss = new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1};
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		int pixR = 0;
		int pixG = 0;
		int pixB = 0;
		int pixColor = 0;
		int newR = 0;
		int newG = 0;
		int newB = 0;
		int delta = 20; //值越小图片会越亮，越大则越暗
		int idx = 0;
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 1, length = height - 1; i < length; i++) {
			for (int k = 1, len = width - 1; k < len; k++) {
				idx = 0;
				for (int m = -1; m <= 1; m++) {
					for (int n = -1; n <= 1; n++) {
						pixColor = pixels[(i + m) * width + k + n];
						pixR = Color.red(pixColor);
						pixG = Color.green(pixColor);
						pixB = Color.blue(pixColor);
						newR = newR + pixR * gauss[idx];
						newG = newG + pixG * gauss[idx];
						newB = newB + pixB * gauss[idx];
						idx++;
					}
				}
				newR /= delta;
				newG /= delta;
				newB /= delta;
				newR = Math.min(255, Math.max(0, newR));
				newG = Math.min(255, Math.max(0, newG));
				newB = Math.min(255, Math.max(0, newB));
				pixels[i * width + k] = Color.argb(255, newR, newG, newB);
				newR = 0;
				newG = 0;
				newB = 0;
			}
		}

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		long end = System.currentTimeMillis();

		Log.d("may", "used time=" + (end - start));
		System.out.println("==time=="+(end - start));

		return (bitmap);

	}
	
	/**
	 * Runs Blur passes, each replacing every colour channel with the average of its four
	 * neighbours (left and right are 3 ints apart, up and down one row of width*3 ints). Each pass
	 * starts from the previous pass's pixels, so the passes compound. If Blur is 0 or less, no
	 * pass runs and an unchanged opaque copy comes back. The row loop stops short of the last rows
	 * so the lower neighbour index stays inside the array.
	 */
	public static Bitmap SetBlur(Bitmap bmpSource, int Blur)     
    {     
        int[] pixels = new int[bmpSource.getWidth() * bmpSource.getHeight()];
        int[] pixelsRawSource = new int[bmpSource.getWidth() * bmpSource.getHeight() * 3];
        int[] pixelsRawNew = new int[bmpSource.getWidth() * bmpSource.getHeight() * 3];     
        bmpSource.getPixels(pixels, 0, bmpSource.getWidth(), 0, 0, bmpSource.getWidth(), bmpSource.getHeight());     
        int CurrentPixel = 0; 
        for(int k=1; k <=Blur;k++)
        {
	       for (int i = 0; i < pixels.length; i++)     
	       {     
	            pixelsRawSource[i * 3 + 0] = Color.red(pixels[i]);     
	            pixelsRawSource[i * 3 + 1] = Color.green(pixels[i]);     
	            pixelsRawSource[i * 3 + 2] = Color.blue(pixels[i]);     
	       }     
	       System.arraycopy(pixelsRawSource, 0, pixelsRawNew, 0, pixelsRawNew.length);
	       CurrentPixel = bmpSource.getWidth() * 3 + 3;                 
	       for (int i = 0; i < bmpSource.getHeight() - 3; i++)     
	       {     
	           for (int j = 0; j < bmpSource.getWidth() * 3; j++)     
	           {     
	               CurrentPixel += 1;     
	               int SumColor = pixelsRawSource[CurrentPixel - bmpSource.getWidth() * 3];     
	               SumColor += pixelsRawSource[CurrentPixel - 3];     
	               SumColor += pixelsRawSource[CurrentPixel + 3];     
	               SumColor += pixelsRawSource[CurrentPixel + bmpSource.getWidth() * 3];     
	               pixelsRawNew[CurrentPixel] = (int)Math.round(SumColor / 4);     
	           }     
	       }     
	       for (int i = 0; i < pixels.length; i++)     
	       {     
	           pixels[i] = Color.rgb(pixelsRawNew[i * 3 + 0], pixelsRawNew[i * 3 + 1], pixelsRawNew[i * 3 + 2]);     
	       }
        }
        Bitmap bmpReturn = Bitmap.createBitmap(bmpSource.getWidth(), bmpSource.getHeight(), Bitmap.Config.ARGB_8888);     
        bmpReturn.setPixels(pixels, 0, bmpSource.getWidth(), 0, 0, bmpSource.getWidth(), bmpSource.getHeight());    
        
        return bmpReturn;     
    }

	
}
