/*
 * Shows a bitmap fitted inside the view, darkens everything outside a centred crop rectangle of a
 * set width-to-height ratio, and lets the user drag or pinch-zoom the image under that rectangle.
 * setImage decodes or takes a bitmap. updateClipRegion then places the image rect (mBmp*) and the
 * crop rect (mClip*) in view pixels, and onDraw paints both. Touch moves resize and shift only the
 * image rect. createBitmap maps the crop rect back onto bitmap pixels on a worker thread, scales
 * the result so its longer side is 640 px, and swaps it in through mHandler. No layout happens
 * until onSizeChanged has set mInitialized.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClipView extends View
{
	protected Bitmap mBitmap;
	private String mPic;
	/**
	 * Displayed image rect in view pixels; after dragging or zooming, X and Y may be negative and
	 * W and H may exceed the view.
	 */
	private int mBmpX, mBmpY, mBmpW, mBmpH;
	private float scale;
	
	/**
	 * Width over height of the crop rect; updateClipRegion may store its reciprocal, so the value
	 * left here depends on earlier calls.
	 */
	private double mClipRatio = 4d / 3;
	private int mClipX = 0, mClipY = 0, mClipW = 0, mClipH = 0;
	private float mPreX = 0, mPreY = 0;
	/**
	 * Becomes true once a two-finger move has recorded a baseline mPreOffset, so the first pinch
	 * sample does not zoom; cleared on ACTION_DOWN.
	 */
	private boolean mInflating = false;
	private int mPreOffset = 0;
	
	/**
	 * Fitted image width from the last layout, used as the smallest width a pinch can shrink the
	 * image to.
	 */
	private int mRefBmpW = 0;
	/**
	 * Net rotation in degrees; the % keeps it strictly between -360 and 360.
	 */
	private int mAngle = 0;
	
	private boolean mInitialized = false;
	
	private OnCreateBitmapListener mCreateBitmapListener = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Built without a Looper argument, so it posts to the thread that constructed the view.
	 */
	private Handler mHandler = new Handler();
	
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ClipView(Context context) {
		super(context);
	}

	/**
	 * Decodes in two passes: bounds only, then pixels at a sample size, e.g. a 3000x2000 file with
	 * inSampleSize 2 decodes to about 1500x1000.
	 */
	public void setImage(String pic)
	{
		this.mPic = pic;
		
		BitmapFactory.Options opts=new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(pic, opts);//只解析图片边沿，获取宽高
		System.out.println("==option width=="+opts.outWidth);
		System.out.println("==option height=="+opts.outHeight);
		// Either side over 1000 px triggers subsampling, by 4 when CameraMain.getModel() matches
		// one model name, else by 2.
		if(opts.outWidth>1000 || opts.outHeight>1000){
			if(CameraMain.getModel().equals("Desire HD")){
				opts.inSampleSize = 4;
			}else{
				opts.inSampleSize = 2;//设置缩放比例
			}
		}else{
			opts.inSampleSize = 1;//设置缩放比例
		}
		
		opts.inJustDecodeBounds = false;
		opts.inDither = false; /*不进行图片抖动处理*/
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[12 * 1024];
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;//设置编码
		
		//根据计算的比例值开始真图解析
		bitmap = BitmapFactory.decodeFile(pic, opts);
		
		System.gc();
		// A failed decode leaves the current image and layout unchanged.
		if(bitmap!=null){
			setImage(bitmap);
		}
	}
	
	public void setImage(Bitmap bitmap){
		System.out.println("==bitmap=="+bitmap);
		if(bitmap!=null){
			System.gc();
			Matrix matrix = new Matrix();
	        	        
	        // An image under 640 px on either side is enlarged 1.5x, e.g. 600x800 becomes
	        // 900x1200; a null bitmap is ignored.
	        if(bitmap.getWidth()<640 || bitmap.getHeight()<640){
	        	matrix.postScale(1.5f, 1.5f);
	        	mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true); 
	        }else{
	        	mBitmap = bitmap;
	        }
			updateClipRegion();
		}
	}
	
	public void setClipRatio(double ratio)
	{
		mClipRatio = ratio;
		updateClipRegion();
	}
	
	/**
	 * The listener is stored even when there is no bitmap, but then no crop runs and it is not
	 * called.
	 */
	public void createBitmap(OnCreateBitmapListener listener)
	{
		mCreateBitmapListener = listener;
		if (mBitmap != null)
		{
			
			
			System.out.println("==正在处理图片 mBitmap width=="+mBitmap.getWidth()+"==mBitmap height=="+mBitmap.getHeight());
			
			mProgressDialog = ProgressDialog.show(getContext(), "", "正在处理图片...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Thread t = new Thread(new Runnable() {
				public void run() {
					// The crop rect is expressed as fractions of the displayed image rect, which
					// cancels any zoom or drag, e.g. mClipX 100, mBmpX 50, mBmpW 500 gives x1 0.1.
					double x1 = (double)(mClipX - mBmpX) / mBmpW;
					double rw = (double)mClipW / mBmpW;
					double y1 = (double)(mClipY - mBmpY) / mBmpH;
					double rh = (double)mClipH / mBmpH;
					
					Log.i("Q->x1", x1 + "");
					Log.i("Q->rw", rw + "");
					Log.i("Q->y1", y1 + "");
					Log.i("Q->rh", rh + "");
					
					int bmpW = mBitmap.getWidth();
					int bmpH = mBitmap.getHeight();
					
					Log.i("Q->bmpW:", bmpW+"");
					Log.i("Q->bmph:", bmpH+"");
					
					// map the clip rectangle onto bitmap pixels
					int x = (int)(bmpW * x1);
					// With bmpW 1000, x1 0.1 gives x 100; the sizes round up, so the clamps below
					// pull them back inside the bitmap.
					int y = (int)(bmpH * y1);
					int w = (int)Math.ceil(bmpW * rw);
					int h = (int)Math.ceil(bmpH * rh);
					
					Log.i("Q->x", x + "");
					Log.i("Q->y", y + "");
					Log.i("Q->w", w + "");
					Log.i("Q->h", h + "");
					
					if(x<0){
						x = 0;
					}
					if(y<0){
						y = 0;
					}
					
					if(y+h>bmpH){
						h = bmpH - y;
					}
					if(x+w>bmpW){
						w = bmpW - x;
					}
					System.out.println("==w=="+w);
					System.out.println("==h=="+h);
										
					// The longer side is scaled to 640, e.g. a 1200x900 crop gets scale 0.533 and
					// comes out about 640x480.
					if(w>h){
						scale = 640f/w;
						System.out.println("==scale 1=="+scale);
					}else{						 
						scale = 640f/h;
						 System.out.println("==scale 2=="+scale);
					}
					System.out.println("==scale=="+scale);	
					
					Matrix m = new Matrix();
					m.postScale(scale, scale);
					Log.i("test", "rect x:" + x + " y:" + y + " w:" + w + " h:" + h);
					
					
					System.out.println("=x="+x);
					
					System.out.println("=y="+y);
					System.out.println("=w="+w);
					System.out.println("=h="+h);	
					final Bitmap bitmap = Bitmap.createBitmap(mBitmap, x, y, w, h, m, false);
					
					System.out.println("==bitmap width=="+bitmap.getWidth());
					System.out.println("==bitmap height=="+bitmap.getHeight());					
					
					mProgressDialog.dismiss();

					System.out.println("== bitmap listener ==" + mCreateBitmapListener);
					// The bitmap is stored and the listener runs through mHandler, so both happen
					// on the thread that constructed this view, not on the worker thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The crop replaces the source, so the view then shows it and a later
							// createBitmap crops the cropped image.
							mBitmap = bitmap;
							updateClipRegion();
							if (mCreateBitmapListener != null)
							{
								System.out.println("==run bitmap=="+mBitmap);
								mCreateBitmapListener.onCreateBitmap(mBitmap);
							}
						}
					});
				}
			});
			t.start();
		}
	}
	
	public void clear()
	{
	}
	
	/**
	 * Recomputes both rects from view size, bitmap size and mClipRatio, then redraws; does nothing
	 * before the first onSizeChanged.
	 */
	private void updateClipRegion()
	{
		if (mInitialized && mBitmap != null)
		{
			int w = getWidth();
			int h = getHeight();
			
			int bmpW = mBitmap.getWidth();
			int bmpH = mBitmap.getHeight();
			
			
			float r1 = (float)bmpW / bmpH;
			float r2 = (float)w / h;
			double rotateRatio = 1d / mClipRatio;
			
			// An image smaller than the view both ways stays at native size; otherwise it fits by
			// aspect, e.g. view 480x800 and bitmap 1200x900 give 480x360 at (0, 220).
			if (bmpW < w && bmpH < h)
			{
				mBmpW = bmpW;
				mBmpH = bmpH;
			}
			else 
			{
				if (r1 > r2)
				{
					mBmpW = w;
					mBmpH = (int)(w / r1);
				}
				else
				{
					mBmpH = h;
					mBmpW = (int)(h * r1);
				}
			}
			
			mBmpX = (w - mBmpW) / 2;
			mBmpY = (h - mBmpH) / 2;
			mRefBmpW = mBmpW;
			if(mClipRatio<1){
				mClipRatio = rotateRatio;
			}
			
			if(mBmpW==mBmpH){
				if(mAngle%180!=0){//根据旋转的角度判断按多少的比例裁切
					mClipRatio = 1 / mClipRatio;
				}
			}
			// For a portrait image the ratio is inverted, so the crop rect becomes portrait too.
			if(r1<1){
				mClipRatio = 1/mClipRatio;
			}
			float r3 = (float)mClipRatio;
			// The crop rect is the largest of that ratio inside the image rect: in the example
			// above, ratio 4/3 against r1 4/3 gives 480x360 on the same centre.
			if (r1 < r3)
			{
				
				
				mClipW = mBmpW;
				mClipH = (int)(mBmpW / r3);
			}
			else 
			{
				mClipH = mBmpH;
				mClipW = (int)(mBmpH * r3);
			}
			
			mClipX = (w - mClipW) / 2;
			mClipY = (h - mClipH) / 2;
			
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
        if (mBitmap != null)
        {
        	int sw = getWidth();
        	int sh = getHeight();
        	
        	Paint paint = new Paint();
        	paint.setStyle(Paint.Style.FILL);
        	paint.setAntiAlias(true);
        	canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        	canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new Rect(mBmpX, mBmpY, mBmpX + mBmpW, mBmpY + mBmpH), paint);
        	// & binds before |, so this colour is 0xa0000000, a translucent black.
        	paint.setColor(0x99ff0000 & 0 | 0xa0000000 );
        	Paint paint_white = new Paint();
        	paint_white.setStyle(Paint.Style.STROKE);
        	paint_white.setColor(0xC0FFB90F);
        	// The left and right bands run full height, while the top and bottom bands span only
        	// the crop width, so the four shaded rects do not overlap; rect5 is the outline.
        	RectF rect1 = new RectF(0, 0, mClipX, sh);
        	RectF rect2 = new RectF(mClipX + mClipW, 0, sw, sh);
        	RectF rect3 = new RectF(mClipX, 0, mClipX + mClipW, mClipY);
        	RectF rect4 = new RectF(mClipX, mClipY + mClipH, mClipX + mClipW, sh);
        	RectF rect5 = new RectF(mClipX, mClipY, mClipX + mClipW, mClipY + mClipH);
        	canvas.drawRect(rect1, paint);
        	canvas.drawRect(rect2, paint);
        	canvas.drawRect(rect3, paint);
        	canvas.drawRect(rect4, paint);
        	canvas.drawRect(rect5, paint_white);
        }
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Touch is read here rather than in onTouchEvent, and each event still goes to super, so
		// click handling continues.
		if (mBitmap == null)
		{
			return super.dispatchTouchEvent(ev);
		}
		
		int act = ev.getAction();
		float x = ev.getX(), y = ev.getY();
		
		if (act == MotionEvent.ACTION_DOWN)
		{
			mInflating = false;
		}

		
		if (act == MotionEvent.ACTION_MOVE)
		{
			int pcount = ev.getPointerCount();
			if (pcount == 1){
				int ox = (int)(x - mPreX);
				int oy = (int)(y - mPreY);
				
				mBmpX += ox;
				mBmpY += oy;
				
				// Clamps keep the image rect covering the whole crop rect horizontally and
				// vertically.
				if (mBmpX > mClipX) mBmpX = mClipX;
				if (mBmpX < mClipX - mBmpW + mClipW) mBmpX = mClipX - mBmpW + mClipW;
				if (mBmpY > mClipY) mBmpY = mClipY;
				if (mBmpY < mClipY - mBmpH + mClipH) mBmpY = mClipY - mBmpH + mClipH;
			}
			else
			{
				int x1 = (int)ev.getX(0);
				int y1 = (int)ev.getY(0);
				int x2 = (int)ev.getX(1);
				int y2 = (int)ev.getY(1);
				// Finger distance is taken as the larger axis gap, not the true distance.
				int xoffset = Math.abs(x1 - x2);
				int yoffset = Math.abs(y1 - y2);
				int offset = xoffset > yoffset ? xoffset : yoffset;
				
				if (mInflating)
				{
					int inc = offset - mPreOffset;
					int bmpW = mBmpW + inc;
					
					// Width never drops below the fitted width; height always follows the bitmap's
					// aspect ratio.
					if (bmpW < mRefBmpW)
					{
						bmpW = mRefBmpW;
					}
					else
					{
						// Moving the origin by half the growth keeps the image roughly centred
						// while zooming.
						mBmpX -= inc / 2;
						mBmpY -= inc * mBitmap.getHeight() / mBitmap.getWidth() / 2;
					}
					mBmpH = bmpW * mBitmap.getHeight() / mBitmap.getWidth();
					mBmpW = bmpW;
					
					
				}
				
				if (!mInflating) 
				{
					mInflating = true;
				} 
				
				mPreOffset = offset;
			}
			
			invalidate();
		}
		
		// Stored on every event, including ACTION_DOWN, so the first move measures from the
		// touch-down point.
		mPreX = x;
		mPreY = y;
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Enables updateClipRegion and keeps the view clickable so it receives touch streams.
		mInitialized = true;
		setClickable(true);
		if (mBitmap != null && w != 0 && h != 0)
		{
			updateClipRegion();
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Replaces the bitmap with a copy turned 90 degrees counter-clockwise, then re-fits both
	 * rects, which drops any zoom or drag.
	 */
	public void rotateLeft()
	{
		if (mBitmap != null)
		{
			int x = mBitmap.getWidth();
			int y = mBitmap.getHeight();
			
			// 创建操作图片用的Matrix
	        Matrix matrix = new Matrix();
	        // 执行图片的旋转动作
	        
	        matrix.postRotate(-90);
	       
	        mAngle -= 90;
	        mAngle %= 360;
	       
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, x, y, matrix, true);
	        updateClipRegion();
	      
			System.gc();
		}
	}

	/**
	 * Same as rotateLeft, turning clockwise and adding 90 to mAngle.
	 */
	public void rotateRight()
	{
		if (mBitmap != null)
		{
			int x = mBitmap.getWidth();
			int y = mBitmap.getHeight();
			
			// 创建操作图片用的Matrix
	        Matrix matrix = new Matrix();
	        // 执行图片的旋转动作
	        matrix.postRotate(90);
	        mAngle += 90;
	        mAngle %= 360;
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, x, y, matrix, true);
	        updateClipRegion();
			System.gc();
		}
	}
	
	/**
	 * Unlike setImage, this applies no 1.5x enlargement to small images.
	 */
	protected void getBitmap(Bitmap bitmap){
		mBitmap = bitmap;
		updateClipRegion();
	}
	
	/**
	 * Called on mHandler's thread with the cropped, 640-scaled bitmap.
	 */
	public static interface OnCreateBitmapListener
	{
		public void onCreateBitmap(Bitmap bitmap);
	}
}
