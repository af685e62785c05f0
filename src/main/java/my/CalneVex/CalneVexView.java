/*
 * Shows a photo with a selective blur and lets the user move and size the blur region by touch.
 * setBitmap decodes and scales the photo into mSrcBmp. A worker thread blurs it into mBlurBmp with
 * CalneVexProcess.blur, then createBlurBitmap applies a circle or band mask to that copy and draws
 * it over the source into mDrawBmp, which onDraw fits into the view. Gestures change the geometry
 * in view pixels; on release it is turned into fractions of the displayed rectangle and the
 * composite is rebuilt. createBitmap repeats the effect at export size through
 * CalneVexProcess.process. The first onDraw after each setBitmap sets the displayed rectangle and
 * the starting geometry, and touches are ignored until then.
 */
package my.CalneVex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.TimerFactory;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.image.filter;

public class CalneVexView extends View
{
	public CalneVexView(Context context)
	{
		super(context);
		intialize();
	}
	public CalneVexView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		intialize();
	}
	public CalneVexView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		intialize();
	}
	/**
	 * Shared by all three constructors, so every instance starts from the CalneVexProcess static
	 * settings however it is inflated.
	 */
	private void intialize()
	{
		// Initial settings come from CalneVexProcess statics, so each view starts with the
		// values held there.
		mBlurVal = CalneVexProcess.sBlur;
		mAngle   = CalneVexProcess.sLinearAngle;
		mMode    = CalneVexProcess.sMode;
		// A clickable view's onTouchEvent accepts ACTION_DOWN, so the later MOVE and UP events of
		// the gesture keep reaching dispatchTouchEvent.
		setClickable(true);
	}
	/**
	 * Reports busy until the first draw after setBitmap has placed the geometry, and while the
	 * asynchronous export runs.
	 */
	public boolean isWorking()
	{
		return !mInitialized || mWorking;
	}
	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from the UI thread,
	 * and the listener then runs there. clearUI runs first, so the preview stays empty until
	 * setBitmap is called again.
	 */
	public void createBitmap(final OnCreateBitmapFinish listener)
	{
		final Handler handler = new Handler();
		clearUI();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Set on the worker thread so isWorking reports busy while the full-size render
				// runs.
				mWorking = true;
				final Bitmap bmp = createBitmap();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onCreateBitmapFinish(bmp);
					}
				});	
				mWorking = false;
			}
		}).start();
	}
	
	/**
	 * Renders the effect at export resolution on the calling thread. The circle or band comes from
	 * the current on-screen geometry divided by the displayed rectangle (mBmpX, mBmpY, mBmpW,
	 * mBmpH), so it depends on at least one earlier onDraw.
	 */
	public Bitmap createBitmap()
	{
		System.out.println("----------View.createBitmap");
		int photoSize =Configure.getConfigInfo().nPhotoSize;
		// Preview bitmaps are freed before the full-size decode, so both sets are not held at
		// once.
		System.gc();
		clearUI();
		Bitmap bmpSrc = Utils.decodeFileWithLayout(mImg.pic, mLayoutMode, photoSize);
		System.out.println("-----------mLayoutMode   "+mLayoutMode);
		
		// Layouts 4, 5 and 7 force width-to-height ratios of 4:3, 16:9 and 1:1. Any other layout
		// passes the decoded bitmap's own ratio, so only rotation and size change.
		switch(mLayoutMode){
		case 4/*长方形*/:
			bmpSrc=Utils.createBitmap(bmpSrc, 1.3333333333333333, photoSize,mImg.rotation);
			System.out.println("----转"+ mImg.rotation);
			break;
		case 5/*长方形*/:
			bmpSrc=Utils.createBitmap(bmpSrc, 1.7777777777777777, photoSize,mImg.rotation);
			System.out.println("----转"+ mImg.rotation);
			break;
		case 7/*正方形*/:
			bmpSrc=Utils.createBitmap(bmpSrc, 1.0, photoSize,mImg.rotation);
			System.out.println("----转"+ mImg.rotation);
			break;
		default:
			bmpSrc=Utils.createBitmap(bmpSrc, (float)bmpSrc.getWidth()/bmpSrc.getHeight() , photoSize,mImg.rotation);
			System.out.println("----转"+mImg.rotation);
			break;
		}
		int bmpW = bmpSrc.getWidth();
		int bmpH = bmpSrc.getHeight();
		// copy(..., true) returns a mutable ARGB_8888 bitmap, which is what
		// CalneVexProcess.process receives and what is returned.
		bmpSrc=bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
		PLog.out( bmpW);
		PLog.out( bmpH);
		if(mMode == CalneVexProcess.MODE_CIRCLE)
		{
			// The centre becomes a fraction of the displayed image. For example, mPosX 300 with
			// mBmpX 40 and mBmpW 520 gives (300-40)/520 = 0.5. Radius and gap are divided by the
			// displayed width, so they scale to any output size.
			double cenx = (double)(mPosX - mBmpX) / mBmpW;
			double ceny = (double)(mPosY - mBmpY) / mBmpH;
			
			CalneVexProcess.setMode(CalneVexProcess.MODE_CIRCLE);
			CalneVexProcess.setBlur(mBlurVal);
			CalneVexProcess.setCircelInfo((float)cenx, (float)ceny, (float)mRadius/mBmpW, (float)mSpace/mBmpW);
			CalneVexProcess.process(bmpSrc);
		}
		else if(mMode == CalneVexProcess.MODE_LINEAR)
		{
			CalneVexProcess.setMode(CalneVexProcess.MODE_LINEAR);
			CalneVexProcess.setBlur(mBlurVal);
			// The band centre is a fraction of the displayed rectangle. Outer and inner widths are
			// fractions of the displayed height, and the angle passes through in radians.
			CalneVexProcess.setLinearInfo((float)(mPicCenX-mBmpX)/mBmpW, (float)(mPicCenY-mBmpY)/mBmpH, (float)mOuter/mBmpH, (float)mInner/mBmpH, mAngle);
			CalneVexProcess.process(bmpSrc);
		}
		return bmpSrc;
	}

	/**
	 * Stores the new strength. When a preview exists, rebuilds the blurred layer on a worker
	 * thread and then dismisses the spinner on the UI thread through mHandler. A spinner is
	 * created only if none is already showing.
	 */
	public void setBlurVal(int val)
	{
		mBlurVal = val;
		if(mInitialized && mSrcBmp !=null)
		{
			if(mProgressDialog == null)
			{
				// The dialog is built on the parent of the host Activity, so this path expects the
				// view's context to be an Activity that has a parent.
				mProgressDialog = new ProgressDialog(((Activity)this.getContext()).getParent());
				mProgressDialog.setMessage("正在处理图片...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
			}
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					updateBlurVal();
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(mProgressDialog != null)
							{
								mProgressDialog.cancel();
								mProgressDialog = null;
							}
						}
					});
				}
			}).start();
		}
	}

	public int getBlurVal()
	{
		return mBlurVal;
	}
	
	/**
	 * val is a fraction of mOuterLimit. For example, a limit of 130 and val 0.5 give 65, which
	 * goes to the circle gap or the band's outer width depending on mode. Only the guides are
	 * redrawn at full opacity; the mask itself is rebuilt by update().
	 */
	public void setOuterVal(float val)
	{
		int _outerVal = (int)(mOuterLimit * val);
		switch(mMode)
		{
		case CalneVexProcess.MODE_CIRCLE:
			mSpace  = _outerVal;
			break;
		case CalneVexProcess.MODE_LINEAR:
			mOuter = _outerVal;
			break;
		}
		mAlpha = 255;
		invalidate();
	}
	
	/**
	 * Inverse of setOuterVal. Returns 0 for a mode other than circle or linear.
	 */
	public float getOuterVal()
	{
		float _outerVal = 0;
		switch(mMode)
		{
		case CalneVexProcess.MODE_CIRCLE:
			_outerVal = (float)mSpace / (float)mOuterLimit;
			break;
		case CalneVexProcess.MODE_LINEAR:
			_outerVal = (float)mOuter / (float)mOuterLimit;
			break;
		}
		return _outerVal;
	}
	
	/**
	 * Switches mode and, when a preview exists, rebuilds the composite from the current on-screen
	 * geometry converted to source-bitmap pixels.
	 */
	public void setMode(int mode)
	{
		mAlpha = 255;
		mMode = mode;
		if(mSrcBmp != null)
		{
			if(mMode == CalneVexProcess.MODE_CIRCLE)
			{
				double cenx = (double)(mPosX - mBmpX) / mBmpW;
				double ceny = (double)(mPosY - mBmpY) / mBmpH;
				// Multiplying before dividing keeps integer precision. For example, mRadius 100 on
				// a 520-wide display with a 400-wide source gives 100*400/520 = 76.
				int radius  = mRadius*mSrcW/mBmpW;
				int space   = mSpace*mSrcW/mBmpW;
				createBlurBitmap(cenx, ceny, radius, space);
			}
			else
			{
				float cenx  = (float)(mPicCenX - mBmpX) / mBmpW;
				float ceny  = (float)(mPicCenY - mBmpY) / mBmpH;
				int outer   = mOuter*mSrcH/mBmpH;
				int inner   = mInner*mSrcW/mBmpW;
				createBlurBitmap(cenx, ceny, mAngle, outer, inner);
			}
		}
	}

	public int getMode()
	{
		return mMode;
	}

	/**
	 * Rebuilds the mask from the current geometry, then restarts the timer that fades the guide
	 * lines.
	 */
	public void update()
	{
		if(mMode == CalneVexProcess.MODE_CIRCLE)
		{
			double cenx = (double)(mPosX - mBmpX) / mBmpW;
			double ceny = (double)(mPosY - mBmpY) / mBmpH;
			int radius  = mRadius*mSrcW/mBmpW;
			int space   = mSpace*mSrcW/mBmpW;	
			createBlurBitmap(cenx, ceny, radius, space);
		}
		else if(mMode == CalneVexProcess.MODE_LINEAR)
		{
			float cenx  = (float)(mPicCenX - mBmpX) / mBmpW;
			float ceny  = (float)(mPicCenY - mBmpY) / mBmpH;
			int outer   = mOuter*mSrcH/mBmpH;
			int inner   = mInner*mSrcW/mBmpW;
			createBlurBitmap(cenx, ceny, mAngle, outer, inner);
		}
		// The old timer is killed first so repeated calls never leave two timers lowering mAlpha.
		TimerFactory.killTimer(mTimer);
		mTimer = TimerFactory.setTimer(timerListener, 5);
	}
	
	/**
	 * 
	 * @param img
	 * @param layout   图片的化型 
	 * @param brightness   亮度
	 * @param constrast    对比度
	 * @param staturation  饱和度
	 * @param whiteBalance  白平衡
	 * @param sharpen       锐化
	 */
	public void setBitmap(final RotationImg img,int layout,final float brightness,final float constrast ,final float staturation , final float whiteBalance, final float sharpen )

	{
		QLog.log("setBitmap(RotationImg img, int layout, final float brightness, final float constrast, final float staturation, final float whiteBalance, final float sharpen)");
		// The image and layout are kept because createBitmap later re-decodes mImg.pic with
		// mLayoutMode at export size.
		mImg = img;
		System.gc();
		mLayoutMode=layout;
		mBlurVal = CalneVexProcess.sBlur;
		mAngle   = CalneVexProcess.sLinearAngle;
		mMode    = CalneVexProcess.sMode;
		Activity activiy=(Activity)this.getContext();
		Display dis = activiy.getWindowManager().getDefaultDisplay();
		int disW= dis.getWidth();
		int disH = dis.getHeight();
		
		// The preview's size limit is the display height for portrait sources and the display
		// width otherwise, capped at 400. For example, a portrait photo on a 720x1280 display gets
		// 400.
		int clipSize = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(mImg.pic, opts);
		
		if (opts.outWidth<opts.outHeight) {
				clipSize = disH;
				if (clipSize>400) {
					clipSize = 400;
				}
		}else {
				clipSize = disW;
				if (clipSize>400) {
					clipSize = 400;
				}
		}
		
		System.out.println("-------初始值------"+opts.outWidth+"   "+opts.outHeight);
		opts.inSampleSize = Utils.computeSampleSize(opts.outWidth, opts.outHeight);
		System.out.println("生成的比例值   "+opts.inSampleSize);
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inJustDecodeBounds = false;
		// Second decode with the computed sample size and ARGB_8888, now producing pixels.
		mSrcBmp = BitmapFactory.decodeFile(mImg.pic, opts);
		switch(layout){
		case 4:
			QLog.log("2");
			mSrcBmp=Utils.createBitmap(mSrcBmp, 1.3333333333333333, clipSize, img.rotation);
			break;
		case 5:
			QLog.log("1");
			mSrcBmp=Utils.createBitmap(mSrcBmp, 1.7777777777777777, clipSize, img.rotation);
			break;
		case 7:
			QLog.log("3");
			mSrcBmp=Utils.createBitmap(mSrcBmp, 1.0, clipSize, img.rotation);
			break;
		default:
			System.out.println("---------------View.default");
			// An unrotated default layout is only scaled. Any rotation goes through
			// Utils.createBitmap with the bitmap's own ratio so it can be turned.
			if( mImg.rotation%360==0){//角度为0
				System.out.println("---------------View.default    1"+img.rotation);
				System.out.println("-----创建图片－－－－》");
				mSrcBmp=Utils.scaleBitmap(mSrcBmp, clipSize);
				System.out.println("-----创建图片－－－－》 over");
			}else {
				System.out.println("---------------View.default    2"+"   "+img.rotation);
				mSrcBmp=Utils.createBitmap(mSrcBmp, (float)mSrcBmp.getWidth()/mSrcBmp.getHeight() , clipSize, img.rotation);
			}
			
			break;
		}
		PLog.out("mSrcW="+mSrcBmp.getWidth()+",mSrcH="+mSrcBmp.getHeight());
		// mSrcW and mSrcH convert view-pixel geometry into source pixels and set the blur scaling
		// in updateBlurVal and updateBlurBitmap.
		mSrcW=mSrcBmp.getWidth();
		mSrcH =mSrcBmp.getHeight();
		// Cleared so touches are ignored and the next onDraw recomputes the displayed rectangle
		// and the starting geometry for the new image.
		mInitialized = false;
		if(mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(getContext(), "", "正在处理图片...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				// The filters get a mutable ARGB_8888 bitmap; decoded or scaled bitmaps may be
				// immutable.
				if(!mSrcBmp.isMutable()){
					mSrcBmp=mSrcBmp.copy(Bitmap.Config.ARGB_8888, true);
				}
				// Adjustments run in a fixed order: brightness, then saturation and contrast,
				// sharpening, and white balance. Only after that is the blurred layer built from
				// the result.
				mSrcBmp=filter.changeBrightness(mSrcBmp, brightness);
				mSrcBmp=filter.changeSaturationAndContrast(mSrcBmp, staturation, constrast);
				mSrcBmp=filter.sharpen(mSrcBmp, (int)sharpen);
				mSrcBmp= filter.whiteBalance_p(mSrcBmp, whiteBalance);
				updateBlurBitmap();
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(mProgressDialog != null && mProgressDialog.isShowing())
						{
							mProgressDialog.cancel();
						}
						// Nulled on the UI thread even if already dismissed, so the next setBitmap
						// or setBlurVal can create a fresh spinner.
						mProgressDialog = null;
					}
				});
			}
		}).start();
	}
	/**
	 * Same pipeline as the other setBitmap without the colour filters, with the preview size
	 * capped at 480 instead of 400.
	 */
	public void setBitmap(RotationImg img, int mode,int layout)
	{
		mImg = img;
		System.gc();
		mLayoutMode=layout;
		mBlurVal = CalneVexProcess.sBlur;
		mAngle   = CalneVexProcess.sLinearAngle;
		mMode    = CalneVexProcess.sMode;
		Activity activiy=(Activity)this.getContext();
		Display dis = activiy.getWindowManager().getDefaultDisplay();
		int disW= dis.getWidth();
		int disH = dis.getHeight();
		
		int clipSize = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImg.pic, opts);
		
		if (opts.outWidth< opts.outHeight) {
				clipSize = disH;
				if (clipSize > 480) {
					clipSize = 480;
				}
		}else {
				clipSize = disW;
				if (clipSize > 480) {
					clipSize = 480;
				}
		}
			
		PLog.out(opts.outWidth);
		PLog.out(opts.outHeight);
		opts.inSampleSize = Utils.computeSampleSize(opts.outWidth, opts.outHeight);
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inJustDecodeBounds = false;
		mSrcBmp = BitmapFactory.decodeFile(mImg.pic, opts);
		switch(layout){
		case 4:
			mSrcBmp=Utils.createBitmap(mSrcBmp, 1.3333333333333333, clipSize, img.rotation);
			break;
		case 5:
			mSrcBmp=Utils.createBitmap(mSrcBmp, 1.7777777777777777, clipSize, img.rotation);
			break;
		case 7:
			mSrcBmp=Utils.createBitmap(mSrcBmp, 1.0, clipSize, img.rotation);
			break;
		default:
			mSrcBmp=Utils.createBitmap(mSrcBmp, (float)mSrcBmp.getWidth()/mSrcBmp.getHeight() , clipSize, img.rotation);
			break;
		}
		PLog.out("mSrcW="+mSrcBmp.getWidth()+",mSrcH="+mSrcBmp.getHeight());
		mSrcW=mSrcBmp.getWidth();
		mSrcH=mSrcBmp.getHeight();
		mInitialized = false;
		if(mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(getContext(), "", "正在处理图片...");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				// Builds the blurred layer and the first composite off the UI thread; the view
				// draws nothing until mDrawBmp and mBlurBmp exist.
				updateBlurBitmap();
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(mProgressDialog != null && mProgressDialog.isShowing())
						{
							mProgressDialog.cancel();
						}
						mProgressDialog = null;
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Recycles and nulls all three bitmaps. onDraw then draws nothing, since it needs both
	 * mDrawBmp and mBlurBmp, and the mask builders return early because mSrcBmp is null.
	 */
	public void clearUI()
	{
		PLog.out("clearUI");
		if (mDrawBmp != null&&!mDrawBmp.isRecycled()) {
			mDrawBmp.recycle();
		}
		if (mBlurBmp != null&&!mBlurBmp.isRecycled()) {
			mBlurBmp.recycle();
		}
		if (mSrcBmp != null&&!mSrcBmp.isRecycled()) {
			mSrcBmp.recycle();
		}
		mDrawBmp = null;
		mBlurBmp = null;
		mSrcBmp = null;
		System.gc();
	}
	
	public void clear()
	{	
		clearUI();
	}

	/**
	 * The bitmap is only ever shrunk to fit, never enlarged, and is centred. For example, a
	 * 1200x900 bitmap in a 1080x1500 view has r1 1.333 >= r2 0.72, so it is drawn at 1080x810 with
	 * mBmpY (1500-810)/2 = 345.
	 */
	protected void onDraw(Canvas canvas)
	{
		if(mDrawBmp != null && mBlurBmp != null)
		{
			Paint paint = new Paint();
			int sw = this.getMeasuredWidth();
			int sh = this.getMeasuredHeight();
			int bw = mDrawBmp.getWidth();
			int bh = mDrawBmp.getHeight();
			double r1 = (double)bw / (double)bh;
			double r2 = (double)sw / (double)sh;
			// These four fields describe the displayed rectangle. Every touch clamp and every
			// fraction sent to the mask and export code depends on them, so they are refreshed on
			// each draw.
			mBmpW = bw;
			mBmpH = bh;
			
			if(bw > sw || bh > sh)
			{
				if(r1 < r2)
				{
					mBmpH = sh;
					mBmpW = (int)((double)sh * r1);
				}
				else
				{
					mBmpW = sw;
					mBmpH = (int)((double)sw / r1);
				}
			}
			
		
			mBmpX = (sw - mBmpW) / 2;
			mBmpY = (sh - mBmpH) / 2;
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // During a gesture the unmasked blurred layer is shown, because the mask is rebuilt
            // only when the finger lifts.
            if(!mMoving)

				canvas.drawBitmap(mDrawBmp, new Rect(0, 0, bw,  bh), new Rect(mBmpX, mBmpY, mBmpX + mBmpW, mBmpY + mBmpH), paint);
			else
			{
				canvas.drawBitmap(mBlurBmp, new Rect(0, 0, bw,  bh), new Rect(mBmpX, mBmpY, mBmpX + mBmpW, mBmpY + mBmpH), paint);
				Log.i("stone", "690mMoving !!!= false");
			}
			// The first draw after a new bitmap places the circle and band from the
			// CalneVexProcess fractions, because only now is the displayed size known.
			if(!mInitialized)
			{
				mInitialized = true;
				mRadius      = (int)((double)mBmpW * CalneVexProcess.sCircleRadius);
				mSpace       = (int)((double)mBmpW * CalneVexProcess.sCircleSpace);
				
				mPosX        = mBmpX + (int)((double)mBmpW * CalneVexProcess.sCircleCenX);
				mPosY        = mBmpY + (int)((double)mBmpH * CalneVexProcess.sCircleCenY);
				
				mPicCenX     = mBmpX + (int)((double)mBmpW * CalneVexProcess.sLinearCenX);
				mPicCenY     = mBmpY + (int)((double)mBmpH * CalneVexProcess.sLinearCenY);
				
				mLinearPosX  = mPicCenX;
				mLinearPosY  = mPicCenY;
				mLinearCenX  = mPicCenX;
				mLinearCenY  = mPicCenY;
				
				mOuter       = (int)((double)mBmpH * CalneVexProcess.sLinearOuter);
				mInner       = (int)((double)mBmpH * CalneVexProcess.sLinearInner);
				
				// The slider range is a quarter of the longer displayed side. For example, 520x390
				// gives mOuterLimit 130.
				int bigOne = mBmpH > mBmpW ? mBmpH : mBmpW;
				mOuterLimit  = (int)((double)bigOne / 4);
				// The parent must be a CalneVexFrame; the cast fails otherwise.
				CalneVexFrame frame = (CalneVexFrame)this.getParent();
				// Moves the frame's slider to the current circle gap or band width as a fraction
				// of that range.
				switch(mMode)
				{
				case CalneVexProcess.MODE_CIRCLE:
					frame.setTrackBarPos((float)mSpace/mOuterLimit);
					break;
				case CalneVexProcess.MODE_LINEAR:
					frame.setTrackBarPos((float)mOuter/mOuterLimit);
					break;
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(139, 16, 1));// #8B1001
			// mAlpha is reset to 255 by gestures and setters and counted down by timerListener,
			// which fades the guides.
			paint.setAlpha(mAlpha);
			if(CalneVexProcess.MODE_CIRCLE == mMode)
			{
				// Two guide circles: the inner radius, and the inner radius plus the gap.
				canvas.drawCircle(mPosX, mPosY, mRadius, paint);
				canvas.drawCircle(mPosX, mPosY, mRadius + mSpace, paint);
			}
			else if(CalneVexProcess.MODE_LINEAR == mMode)
			{
				drawReferenceLine(canvas, paint, sw, sh);		
			}
		}
	}
	/**
	 * Draws four guide lines parallel to the band. Two are inner/2 from mLinearCenX/Y and two are
	 * a further mOuter away, offset along (sin, cos) of mAngle. For example, at angle 0 the
	 * offsets are purely vertical and tan is 0, so the lines are horizontal at centre ± inner/2
	 * and ± (inner/2 + outer).
	 */
	protected void drawReferenceLine(Canvas canvas, Paint paint, int sw, int sh)
	{
		int r1 = (int)(mInner / 2 + mOuter);
		int r2 = (int)(mInner / 2);
		int rox1 = (int)((double)r1 * Math.sin(mAngle));
		int roy1 = (int)((double)r1 * Math.cos(mAngle));
		int rox2 = (int)((double)r2 * Math.sin(mAngle));
		int roy2 = (int)((double)r2 * Math.cos(mAngle));
		
		int x1 = (int)(mLinearCenX - rox1);
		int y1 = (int)(mLinearCenY - roy1);
		int x2 = (int)(mLinearCenX - rox2);
		int y2 = (int)(mLinearCenY - roy2);
		
		int x3 = (int)(mLinearCenX + rox1);
		int y3 = (int)(mLinearCenY + roy1);
		int x4 = (int)(mLinearCenX + rox2);
		int y4 = (int)(mLinearCenY + roy2);
		//画框
		
		if(Math.abs(mAngle) <= 1.56576)
		{
			
			// Each line runs across the whole view width through its offset point with slope
			// -tan(angle). At x equal to the point's x, the two offsets cancel and the line passes
			// through that point.
			int oy1 = (int)((double)x1 * Math.tan(mAngle));
			int oy2 = (int)((double)(sw - x1) * Math.tan(mAngle));
			canvas.drawLine(0, (float)(oy1 + y1), (float)sw, (float)(-oy2 + y1), paint);

			oy1 = (int)((double)x2 * Math.tan(mAngle));
			oy2 = (int)((double)(sw - x2) * Math.tan(mAngle));
			canvas.drawLine(0, (float)(oy1 + y2), (float)sw, (float)(-oy2 + y2), paint);

			oy1 = (int)((double)x3 * Math.tan(mAngle));
			oy2 = (int)((double)(sw - x3) * Math.tan(mAngle));
			canvas.drawLine(0, (float)(oy1 + y3), (float)sw, (float)(-oy2 + y3), paint);

			oy1 = (int)((double)x4 * Math.tan(mAngle));
			oy2 = (int)((double)(sw - x4) * Math.tan(mAngle));
			canvas.drawLine(0, (float)(oy1 + y4), (float)sw, (float)(-oy2 + y4), paint);
		}
		else
		{
			// Near-vertical angles would make tan blow up, so vertical lines are drawn at the same
			// four offsets instead.
			canvas.drawLine(mLinearCenX - mInner / 2 - mOuter, 0, mLinearCenX - mInner / 2 - mOuter, sh, paint);
			canvas.drawLine(mLinearCenX - mInner / 2, 0, mLinearCenX - mInner / 2, sh, paint);
			canvas.drawLine(mLinearCenX + mInner / 2, 0, mLinearCenX + mInner / 2, sh, paint);
			canvas.drawLine(mLinearCenX + mInner / 2 + mOuter, 0, mLinearCenX + mInner / 2 + mOuter, sh, paint);
		}
	}
	/**
	 * Ignored until the first draw has placed the geometry. One finger drags the circle centre or
	 * slides the band. Two fingers pinch the radius or band width and, for the band, rotate it.
	 * Lifting the finger rebuilds the mask on the UI thread and restarts the guide fade.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int act = event.getAction();
		if(!mInitialized)
		{
			return super.dispatchTouchEvent(event);
		}
		if(act == MotionEvent.ACTION_DOWN)
		{
			mPreX = (int)event.getX();
			mPreY = (int)event.getY();
			mInflating = false;
			mMoving = false;
		}
		if(act == MotionEvent.ACTION_UP)
		{
			if(mMode == CalneVexProcess.MODE_CIRCLE)
			{
				double cenx = (double)(mPosX - mBmpX) / mBmpW;
				double ceny = (double)(mPosY - mBmpY) / mBmpH;
				int radius  = mRadius*mSrcW/mBmpW;
				int space   = mSpace*mSrcW/mBmpW;
				createBlurBitmap(cenx, ceny, radius, space);
			}
			else if(mMode == CalneVexProcess.MODE_LINEAR)
			{
				float cenx  = (float)(mPicCenX - mBmpX) / mBmpW;
				float ceny  = (float)(mPicCenY - mBmpY) / mBmpH;
				int outer   = mOuter*mSrcH/mBmpH;
				int inner   = mInner*mSrcW/mBmpW;
				createBlurBitmap(cenx, ceny, mAngle, outer, inner);
			}
			mInflating = false;
			mMoving = false;
			TimerFactory.killTimer(mTimer);
			mTimer = TimerFactory.setTimer(timerListener, 5);
		}
		if(act == MotionEvent.ACTION_MOVE)
		{
			int pcount = event.getPointerCount();
			int x = (int)event.getX();
			int y = (int)event.getY();
			if(pcount == 1)
			{
				if(mMode == CalneVexProcess.MODE_CIRCLE)
				{
					// The circle centre follows the finger delta and is clamped to the displayed
					// rectangle, so it can sit on the edge but never outside.
					mPosX += x - mPreX;
					mPosY += y - mPreY;
					if(mPosX < mBmpX)
					{
						mPosX = mBmpX;
					}
					if(mPosX > mBmpX + mBmpW)
					{
						mPosX = mBmpX + mBmpW;
					}
					if(mPosY < mBmpY)
					{
						mPosY = mBmpY;
					}
					if(mPosY > mBmpY + mBmpH)
					{
						mPosY = mBmpY + mBmpH;
					}
				}
				else if(mMode == CalneVexProcess.MODE_LINEAR)
				{
					// The finger moves a free point (mLinearPosX/Y), and the band centre is that
					// point's projection onto the line through the image centre along (sin, cos)
					// of mAngle. For example, at angle 0 an offset of (30, 40) in quadrant 4 gives
					// a1 = acos(40/50), diagonal2 = 50*cos(-a1) = 40, so the band moves 40 down
					// and the sideways part is dropped.
					mLinearCenX = mPicCenX;
					mLinearCenY = mPicCenY;
					int savePosX = mLinearPosX;
					int savePosY = mLinearPosY;
					int saveCenX = mLinearCenX;
					int saveCenY = mLinearCenY;
					mLinearPosX += x - mPreX;
					mLinearPosY += y - mPreY;
					
					// 中点所在象限
					// -----------x
					// ¦  2 ¦ 1
					// ¦ -------
					// ¦  3 ¦ 4
					// y
					int flag = getQuadrant(mLinearPosX, mLinearPosY, mBmpX + mBmpW / 2, mBmpY + mBmpH / 2);
					int ox = (int)Math.abs(mLinearPosX - mBmpX - mBmpW / 2);
					int oy = (int)Math.abs(mLinearPosY - mBmpY - mBmpH / 2);
					
					int diagonal1 = (int)Math.sqrt(ox * ox + oy * oy);
					
					// Prevents 0/0 in acos when the point is exactly on the image centre.
					if(0 == diagonal1)
					{
						diagonal1 =1;
					}
					
					float a1 = (float)Math.acos((double)oy / (double)diagonal1);
					float angle = 0, angle_c = (float)(Math.PI - mAngle);
					
					switch(flag)
					{
					case 1:
						angle = angle_c - a1;
						break;
					case 2:
						angle = mAngle - a1;
						break;
					case 3:
						angle = angle_c - a1;
						break;
					case 4:
						angle = mAngle - a1;
						break;
					}
					
					// Projection length of the point's offset onto the band's normal direction.
					// The quadrant decides which reference angle is subtracted.
					int diagonal2 = (int)(diagonal1 * Math.cos(angle));
					
					switch(flag)
					{
					case 1:
						mLinearCenY = (int)((double)mBmpY + (double)(mBmpH / 2) + (double)diagonal2 * Math.cos(mAngle));
						mLinearCenX = (int)((double)mBmpX + (double)(mBmpW / 2) + (double)diagonal2 * Math.sin(mAngle));
						break;
					case 2:
						mLinearCenY = (int)((double)mBmpY + (double)(mBmpH / 2) - (double)diagonal2 * Math.cos(mAngle));
						mLinearCenX = (int)((double)mBmpX + (double)(mBmpW / 2) - (double)diagonal2 * Math.sin(mAngle));
						break;
					case 3:
						mLinearCenY = (int)((double)mBmpY + (double)(mBmpH / 2) - (double)diagonal2 * Math.cos(mAngle));
						mLinearCenX = (int)((double)mBmpX + (double)(mBmpW / 2) - (double)diagonal2 * Math.sin(mAngle));
						break;
					case 4:
						mLinearCenY = (int)((double)mBmpY + (double)(mBmpH / 2) + (double)diagonal2 * Math.cos(mAngle));
						mLinearCenX = (int)((double)mBmpX + (double)(mBmpW / 2) + (double)diagonal2 * Math.sin(mAngle));
						break;
					}
					
					// A move that would push the inner band out of the image is undone by
					// restoring the saved point and centre.
					if(isOutOfRange())
					{
						mLinearPosX = savePosX;
						mLinearPosY = savePosY;
						mLinearCenX = saveCenX;
						mLinearCenY = saveCenY;
					}
					// mPicCenX/Y is the committed centre used by the mask builders. mTempAngle
					// records the angle that rotateCenPoint rotates from.
					mPicCenX = mLinearCenX;
					mPicCenY = mLinearCenY;
					mTempAngle = mAngle;
			
				}
			}
			else
			{
				int x1 = (int)event.getX(0);
				int y1 = (int)event.getY(0);
				int x2 = (int)event.getX(1);
				int y2 = (int)event.getY(1);
				int xoffset = (int)Math.abs(x1 - x2);
				int yoffset = (int)Math.abs(y1 - y2);
				// Pinch size uses the larger of the horizontal and vertical finger separations.
				int offset = xoffset > yoffset ? xoffset : yoffset;	
				float angle = getAngle(x1, y1, x2, y2);
				// The first two-finger move only records a baseline, so the radius or band does
				// not jump by the whole finger distance.
				if(mInflating)
				{
					if(mMode == CalneVexProcess.MODE_CIRCLE)
					{
						mRadius += offset - mPreOffset;
						// The circle radius stays between 0 and half the longer displayed side.
						int max = mBmpW > mBmpH ? mBmpW / 2 : mBmpH / 2;
						if(mRadius > max)
						{
							mRadius = max;
						}
						if(mRadius < 0)
						{
							mRadius = 0;
						}
					}
					else if(mMode == CalneVexProcess.MODE_LINEAR)
					{
						mInner += offset - mPreOffset;
						// The band's inner width stays between 0 and getRange for the current
						// angle.
						int max = getRange();
						if(mInner > max)
						{
							mInner = max;
						}
						if(mInner < 0)
						{
							mInner = 0;
						}
						mAngle += getAngleOffset(x1, y1, x2, y2);
						linearRotate(mAngle);
					}
				}
				mInflating = true;
				mPreOffset = offset;
				mPreAngle  = angle;
			}
			mPreX = x;
			mPreY = y;
			// Only the first move of a gesture switches onDraw to the raw blurred layer and shows
			// the guides at full opacity.
			if(!mMoving)
			{
				mMoving = true;
				mAlpha = 255;
			}
			this.invalidate();
		}
		return super.dispatchTouchEvent(event);
	}
	/**
	 * Angle of the line through two points in radians, in [0, π], with y growing downward. For
	 * example, (0,10) and (10,0) give acos(10/14) ≈ 0.78, while (0,0) and (10,10) give π/2 +
	 * acos(10/14) ≈ 2.35.
	 */
	protected float getAngle(int x1, int y1, int x2, int y2)
	{
		int ox = (int)Math.abs(x1 - x2);
		int oy = (int)Math.abs(y1 - y2);
		int diagonal = (int)Math.sqrt((double)(ox * ox + oy * oy));
		
		int ly, ry;
		if(x1 < x2)
		{
			ly = y1;
			ry = y2;
		}
		else
		{
			ly = y2;
			ry = y1;
		}
		if(ly < ry)
		{
			return (float)(Math.PI / 2 + Math.acos((double)oy / (double)diagonal));
		}
		else
		{
			return (float)Math.acos((double)ox / (double)diagonal);
		}
	}
	/**
	 * getAngle's range means a line crossing horizontal jumps by nearly π, so steps larger than
	 * 2.094 radians across π/2 are unwrapped. For example, old 0.1 and new 3.0 give -(π - 3.0 +
	 * 0.1) ≈ -0.24 instead of +2.9.
	 */
	protected float getAngleOffset(int x1, int y1, int x2, int y2)
	{
		float angleNow = getAngle(x1, y1, x2, y2);
		final float angleOld = mPreAngle;
		float angleOffset = angleNow - angleOld;
		if(angleOffset > 2.0943951023931953 && angleOld < Math.PI / 2 && angleNow > Math.PI / 2)
		{
			angleOffset = (float)-(Math.PI - angleNow + angleOld);
		}
		else if(angleOffset < -2.0943951023931953 && angleOld > Math.PI / 2 && angleNow < Math.PI / 2)
		{
			angleOffset =(float)(Math.PI - angleOld + angleNow);
		}
		return angleOffset;
	}
	/**
	 * Length of the box the image-centre line sweeps inside the displayed image at the current
	 * angle, used as the limit on mInner. For example, at angle 0 the x span is 0 and the y span
	 * clips to the full height, so the result is mBmpH.
	 */
	protected int getRange()
	{
		int offsetx = (int)((double)mBmpH / 2 * Math.tan(Math.abs(mAngle)));
		int offsety = (int)((double)mBmpW / 2 * Math.tan(1.5707963  - Math.abs(mAngle)));
		int limitx1 = mBmpW / 2 - offsetx;
		if(limitx1 < 0)
		{
			limitx1 = 0;
		}
		int limitx2 = mBmpW / 2 + offsetx;
		if(limitx2 > mBmpW)
		{
			limitx2 = mBmpW;
		}
		int limity1 = mBmpH / 2 - offsety;
		if(limity1 < 0)
		{
			limity1 = 0;
		}
		int limity2 = mBmpH / 2 + offsety;
		if(limity2 > mBmpH)
		{
			limity2 = mBmpH;
		}
		int ox = limitx2 - limitx1;
		int oy = limity2 - limity1;
		return (int)Math.sqrt(ox * ox + oy * oy);
	}
	/**
	 * Folds an angle outside ±π/2 back by π, which gives the same band direction. For example, 1.7
	 * gives 17000000 % 15707963 = 1292037 and then -(15707963-1292037)/1e7 ≈ -1.4416. The result
	 * is then clamped to ±1.56576 before the centre is re-projected.
	 */
	void linearRotate(float angle)
	{
		final float preAngle = mTempAngle;
		mAngle = angle;
		double pi = 3.1415926;
		int t3 = (int)((mAngle * 10000000)) % 15707963;
		if(mAngle > pi / 2)
		{
			mAngle = (float)((float)-(15707963 - t3) / 1e7);
		}
		else if(mAngle < -pi / 2)
		{
			mAngle = (float)((float)(15707963 + t3) / 1e7);
		}
		if(mAngle > 1.56576)
		{
			mAngle = (float) 1.56576;
		}
		if(mAngle < -1.56576)
		{
			mAngle = (float)-1.56576;
		}
		rotateCenPoint(preAngle, mAngle);
	}
	/**
	 * Keeps the band centre at the projection of its old offset onto the new normal. The distance
	 * from the image centre is scaled by cos of the rotation step, and the centre stays on the
	 * same side (above or below) of the image centre.
	 */
	protected void rotateCenPoint(float preAngle, float nowAngle)
	{
		// 把图片中点移动到这点位偏移的位置
		// 计算旋转的角度偏移
		float offsetAngle = (float)Math.abs(nowAngle - preAngle);
		int ox = (int)Math.abs(mLinearCenX - mBmpX - mBmpW / 2);
		int oy = (int)Math.abs(mLinearCenY - mBmpY - mBmpH / 2);
		int diagonal = (int)Math.sqrt(ox * ox + oy * oy);
		if(diagonal == 0)
		{
			diagonal = 1;
		}
		int diagonal2 = (int)(diagonal * Math.cos(offsetAngle));
		ox = (int)(diagonal2 * Math.sin(mAngle));
		oy = (int)(diagonal2 * Math.cos(mAngle));
		if(mLinearCenY - mBmpY - mBmpH / 2 >= 0)
		{
			mPicCenX = mBmpX + mBmpW / 2 + ox;
			mPicCenY = mBmpY + mBmpH / 2 + oy;
		}
		else
		{
			mPicCenX = mBmpX + mBmpW / 2 - ox;
			mPicCenY = mBmpY + mBmpH / 2 - oy;
		}
	}
	protected boolean isOutOfRange()
	{
		// Reports whether the inner band has left the displayed image. Near-horizontal bands test
		// only y, and near-vertical bands test only x.
		float angle = Math.abs(mAngle);
		if(angle < 0.005)
		{
			return (mLinearCenY + mInner / 2< mBmpY || mLinearCenY - mInner / 2 > mBmpY + mBmpH);
		}
		else if(angle > 1.56576)
		{
			return (mLinearCenX + mInner / 2 < mBmpX || mLinearCenX - mInner / 2 > mBmpX + mBmpW);
		}
		else
		{
			float angle1 = angle;
			float angle2 = (float)(Math.PI / 2 - angle);
			// General angles build a limit box from H/2·tan(angle) and W/2·tan(π/2 - angle),
			// clipped to the image. The x bounds are swapped for negative angles so the edge tests
			// can use fixed directions.
			int offsetx = (int)((double)mBmpH / 2 *  Math.tan(angle1));
			int offsety = (int)((double)mBmpW / 2 *  Math.tan(angle2));
			int limitx1 = 0, limitx2 = 0, limity1 = 0, limity2 = 0;
			if(mAngle < 0)
			{
				limitx1 = mBmpW / 2 + offsetx;
				limitx2 = mBmpW / 2 - offsetx;
				limity1 = mBmpH / 2 - offsety;
				limity2 = mBmpH / 2 + offsety;
				if(limitx2 < 0)
				{
					limitx2 = 0;
				}
				if(limitx1 > mBmpW)
				{
					limitx1 = mBmpW;
				}
				if(limity1 < 0)
				{
					limity1 = 0;
				}
				if(limity2 > mBmpH)
				{
					limity2 = mBmpH;
				}
			}
			else
			{
				limitx1 = mBmpW / 2 - offsetx;
				limitx2 = mBmpW / 2 + offsetx;
				limity1 = mBmpH / 2 - offsety;
				limity2 = mBmpH / 2 + offsety;
				if(limitx1 < 0)
				{
					limitx1 = 0;
				}
				if(limitx2 > mBmpW)
				{
					limitx2 = mBmpW;
				}
				if(limity1 < 0)
				{
					limity1 = 0;
				}
				if(limity2 > mBmpH)
				{
					limity2 = mBmpH;
				}
			}
			limitx1 += mBmpX;
			limitx2 += mBmpX;
			limity1 += mBmpY;
			limity2 += mBmpY;
			int r2 = (int)(mInner / 2);
			int rox2 = (int)((double)r2 * Math.sin(mAngle));
			int roy2 = (int)((double)r2 * Math.cos(angle));
			int x2 = (int)(mLinearCenX - rox2);
			int y2 = (int)(mLinearCenY - roy2);
			int x4 = (int)(mLinearCenX + rox2);
			int y4 = (int)(mLinearCenY + roy2);
			if(mAngle >= 0)
			{
				if((x4 < limitx1 || y4 < limity1))
				{
					return true;
				}
				if(x2 > limitx2 || y2 > limity2)
				{
					return true;
				}
			}
			else
			{
				if(x4 > limitx1 || y4 < limity1)
				{
					return true;
				}
				if(x2 < limitx2 || y2 > limity2)
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Quadrants are numbered with y growing downward: 1 top-right, 2 top-left, 3 bottom-left, 4
	 * bottom-right. Points on an axis take the first matching test, so the centre itself is
	 * quadrant 1.
	 */
	int getQuadrant(int x, int y, int cenX, int cenY)
	{
		if(x >= cenX && y <= cenY)
			return 1;
		else if(x <= cenX && y <= cenY)
			return 2;
		else if(x <= cenX && y >= cenY)
			return 3;
		else if(x >= cenX && y >= cenY)
			return 4;
		return -1;
	}

	/**
	 * synchronized with the other mask builders, so a worker-thread rebuild and a UI-thread
	 * rebuild never interleave writes to mBlurBmp and mDrawBmp.
	 */
	protected synchronized void updateBlurVal()
	{
		QLog.log("updateBlurVal");
		int bmpW = mSrcBmp.getWidth();
		int bmpH = mSrcBmp.getHeight();
		int[] pixelsBlur = new int[bmpW * bmpH];
		mSrcBmp.getPixels(pixelsBlur, 0, bmpW, 0, 0, bmpW, bmpH);
		int bigOne = mSrcW > mSrcH ? mSrcW : mSrcH;
		// Blur strength scales with the longer side relative to 480, as in updateBlurBitmap and
		// the export (CalneVexProcess). Blur 6 with a 400-pixel side becomes 5 after integer
		// division.
		int _blurVal = mBlurVal * bigOne / 480;
		
		// Blurs the whole source at the scaled strength. The 5.0 argument is passed unchanged by
		// every caller in this class.
		CalneVexProcess.blur(pixelsBlur, bmpW, bmpH, 5.0, _blurVal);
		mBlurBmp = Bitmap.createBitmap(pixelsBlur, bmpW, bmpH, Bitmap.Config.ARGB_8888);
		// The new blurred layer is re-masked with the current on-screen geometry converted to
		// source pixels.
		if(mMode == CalneVexProcess.MODE_CIRCLE)
		{
			double cenx = (double)(mPosX - mBmpX) / mBmpW;
			double ceny = (double)(mPosY - mBmpY) / mBmpH;
			int radius  = mRadius*bmpW/mBmpW;
			int space   = mSpace*bmpW/mBmpW;
			createBlurBitmap(cenx, ceny, radius, space);
		}
		else
		{
			float cenx  = (float)(mPicCenX - mBmpX) / mBmpW;
			float ceny  = (float)(mPicCenY - mBmpY) / mBmpH;
			int outer   = mOuter*bmpH/mBmpH;
			int inner   = mInner*bmpH/mBmpH;
			createBlurBitmap(cenx, ceny, mAngle, outer, inner);
		}
	}
	protected synchronized void updateBlurBitmap()
	{	
		QLog.log("updateBlurBitmap");
		int bmpW = mSrcBmp.getWidth();
		int bmpH = mSrcBmp.getHeight();
		int radius;
		// Before the first draw there are no touch positions, so the initial mask uses the
		// CalneVexProcess defaults and sizes the circle from the shorter side.
		if (bmpW < bmpH) {
			radius = (int) ((double) bmpW * CalneVexProcess.sCircleRadius);
		}else {
			radius = (int) ((double) bmpH * CalneVexProcess.sCircleRadius);
		}
		int space;
		if (bmpW < bmpH) {
			space = (int) ((double) bmpW * CalneVexProcess.sCircleSpace);
		}else {
			space = (int) ((double) bmpH * CalneVexProcess.sCircleSpace);
		}
		int[] pixelsBlur = new int[bmpW * bmpH];
		mSrcBmp.getPixels(pixelsBlur, 0, bmpW, 0, 0, bmpW, bmpH);
		int bigOne = mSrcW > mSrcH ? mSrcW : mSrcH;
		// Here the reference side is 480, as in updateBlurVal and the export (CalneVexProcess).
		// Blur 3 with a 480-pixel side stays 3.
		int blurVal = mBlurVal * bigOne / 480;
		CalneVexProcess.blur(pixelsBlur, bmpW, bmpH, 5.0, blurVal);//模糊处理
		mBlurBmp = Bitmap.createBitmap(pixelsBlur, bmpW, bmpH, Bitmap.Config.ARGB_8888);
		// The first mask uses the CalneVexProcess default fractions directly. The band widths come
		// from the source height, matching the height-based fractions used on export.
		if(mMode == CalneVexProcess.MODE_CIRCLE)
		{
			createBlurBitmap((double)CalneVexProcess.sCircleCenX, (double)CalneVexProcess.sCircleCenY, radius, space);
		}
		else if(mMode == CalneVexProcess.MODE_LINEAR)
		{
			createBlurBitmap(CalneVexProcess.sLinearCenX, CalneVexProcess.sLinearCenY, mAngle, (int)(bmpH * CalneVexProcess.sLinearOuter), (int)(bmpH * CalneVexProcess.sLinearInner));
		}
	}
	
	/**
	 * Builds the displayed composite. It copies the blurred layer's pixels, applies a circle mask
	 * with inner radius radius1 and outer radius radius1 + space at the centre fractions converted
	 * to pixels, then draws the source and the masked layer into a new mDrawBmp.
	 */
	protected synchronized void createBlurBitmap(double cenx, double ceny, int radius1, int space)
	{
		if(mSrcBmp != null)
		{
			int bmpW = mBlurBmp.getWidth();
			int bmpH = mBlurBmp.getHeight();
			int[] pixelsBlur = new int[bmpW * bmpH];
			mBlurBmp.getPixels(pixelsBlur, 0, bmpW, 0, 0, bmpW, bmpH);
			
			// Centre fractions become pixel positions. For example, cenx 0.5 on a 400-wide bitmap
			// gives x 200.
			CalneVexProcess.circleMask(pixelsBlur, bmpW, bmpH, radius1, radius1 + space, (int)((double)bmpW * cenx), (int)((double)bmpH * ceny));
			Bitmap blurBitmap = Bitmap.createBitmap(pixelsBlur, bmpW, bmpH, Bitmap.Config.ARGB_8888);
			System.out.println("-------------虚化生成图  "+bmpW + " ---  "+bmpH);
			mDrawBmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mDrawBmp);
			Paint paint = new Paint();
			// The source is drawn first and the masked blurred layer on top of it.
			canvas.drawBitmap(mSrcBmp, 0, 0, paint);
			canvas.drawBitmap(blurBitmap, 0, 0, paint);
			// postInvalidate rather than invalidate, because this runs on worker threads as well
			// as the UI thread.
			postInvalidate();

		}
	}
	/**
	 * Band version of the circle builder. linearMask gets inner and outer widths in source pixels,
	 * the angle in radians and the pixel centre.
	 */
	protected synchronized void createBlurBitmap(float cenx, float ceny, float angle, int outer, int inner)
	{
		if(mSrcBmp != null)
		{
			int bmpW = mBlurBmp.getWidth();
			int bmpH = mBlurBmp.getHeight();
			int[] pixelsBlur = new int[bmpW * bmpH];
			mBlurBmp.getPixels(pixelsBlur, 0, bmpW, 0, 0, bmpW, bmpH);
			CalneVexProcess.linearMask(pixelsBlur, bmpW, bmpH, inner, outer, angle, (int)((double)bmpW * cenx), (int)((double)bmpH * ceny));
			Bitmap blurBitmap = Bitmap.createBitmap(pixelsBlur, bmpW, bmpH, Bitmap.Config.ARGB_8888);
			mDrawBmp = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mDrawBmp);
			Paint paint = new Paint();
			canvas.drawBitmap(mSrcBmp, 0, 0, paint);
			canvas.drawBitmap(blurBitmap, 0, 0, paint);
			postInvalidate();
		}
	}
	/**
	 * Rebuilds the mask off the UI thread, then clears mMoving on the UI thread so onDraw switches
	 * back from the raw blur to the composite.
	 */
	protected void createBlurBitmapAsync(final double cenx, final double ceny, final int radius1, final int space)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				createBlurBitmap(cenx, ceny, radius1, space);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mMoving = false;
					}
				});
			}
		}).start();
	}
	protected void createBlurBitmapAsync(final float cenx, final float ceny, final float angle, final int outer, final int inner)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				createBlurBitmap(cenx, ceny,angle, outer, inner);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mMoving = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Filtered preview source at capped size; mSrcW and mSrcH mirror its size.
	 */
	protected Bitmap mSrcBmp        = null;
	/**
	 * Whole-image blurred copy of mSrcBmp, kept unmasked so each geometry change only re-masks it.
	 */
	protected Bitmap mBlurBmp       = null;
	/**
	 * Source plus masked blur; what onDraw shows when no finger is moving.
	 */
	protected Bitmap mDrawBmp       = null;
	
	/**
	 * Blur strength before scaling by the longer source side over 480.
	 */
	protected int    mBlurVal       = 3;
	protected int    mPreX          = 0;
	protected int    mPreY          = 0;
	/**
	 * Circle centre in view pixels, kept inside the displayed rectangle.
	 */
	protected int    mPosX          = 0;
	protected int    mPosY          = 0;
	/**
	 * Inner circle radius and the gap to the outer circle, both in view pixels.
	 */
	protected int    mRadius        = 0;
	protected int    mSpace         = 0;
	
	/**
	 * Band centre used for guide drawing and range checks.
	 */
	protected int    mLinearCenX    = 0;
	protected int    mLinearCenY    = 0;
	/**
	 * Free point moved by a one-finger drag; its projection gives the band centre.
	 */
	protected int    mLinearPosX    = 0;
	protected int    mLinearPosY    = 0;
	protected int    mLinearRadius  = 0;
	/**
	 * Committed band centre in view pixels, read by the mask builders and the export.
	 */
	protected int    mPicCenX       = 0;
	protected int    mPicCenY       = 0;
	
	/**
	 * Band inner width and outer transition width in view pixels.
	 */
	protected int    mInner         = 0;
	protected int    mOuter         = 0;
	
	/**
	 * Band angle in radians; linearRotate keeps it within ±1.56576.
	 */
	protected float  mAngle         = 0;
	/**
	 * Displayed image rectangle, set by onDraw.
	 */
	protected int    mBmpW          = 0;
	protected int    mBmpH          = 0;
	protected int    mBmpX          = 0;
	protected int    mBmpY          = 0;
	protected int    mSrcW          = 0;
	protected int    mSrcH          = 0;
	/**
	 * Slider range, a quarter of the longer displayed side, set on the first draw.
	 */
	protected int    mOuterLimit    = 0;
	protected int    mPreOffset     = 0;
	/**
	 * True once a two-finger gesture has a baseline in mPreOffset and mPreAngle.
	 */
	protected boolean mInflating    = false;
	/**
	 * While true, onDraw shows the raw blurred layer instead of the composite.
	 */
	protected boolean mMoving       = false;
	/**
	 * Guide line opacity, 255 after a change and counted down to 0 by the timer.
	 */
	protected int    mAlpha         = 255;
	/**
	 * Id of the fade timer, -1 when none is running.
	 */
	protected int    mTimer         = -1;
	protected int    mMode          = CalneVexProcess.MODE_CIRCLE;
	protected float  mPreAngle      = 0;
	/**
	 * False from setBitmap until the first draw has placed the geometry; gates touches and
	 * isWorking.
	 */
	protected boolean mInitialized  = false;
	
	protected ProgressDialog mProgressDialog = null;
	/**
	 * Created with the view on the UI thread, so posted work from worker threads runs there.
	 */
	protected Handler mHandler               = new Handler();
	/**
	 * Layout code shared by the preview and export: 4, 5 and 7 force a ratio, anything else keeps
	 * the photo's own.
	 */
	protected int    mLayoutMode     = -1;
	
	protected RotationImg  mImg= null;
	protected boolean mWorking = false;
	float mTempAngle;
	public static interface OnCreateBitmapFinish
	{
		void onCreateBitmapFinish(Bitmap bmp);
	}

	/**
	 * Each tick lowers mAlpha by one and redraws, so the guides fade over 255 ticks. At 0 the
	 * timer kills itself and resets mTimer.
	 */
	TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
	{
		@Override
		public void OnTimer()
		{
			mAlpha--;
			invalidate();
			if(mAlpha <= 0)
			{
				TimerFactory.killTimer(mTimer);
				mTimer = -1;
			}
		}
	};
}
