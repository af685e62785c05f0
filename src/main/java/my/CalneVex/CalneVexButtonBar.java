/*
 * Draws a stretched background, two splitter images and mBmpMohu, then lights one icon of each
 * pair from two int states. A finger-down inside one of four hit rectangles becomes a call on the
 * parent frame plus a local state change. onDraw both paints and recomputes those rectangles from
 * the measured width, so touch handling depends on at least one draw having happened. setMode and
 * setBlur let outside code sync the states without calling back into the frame.
 */
package my.CalneVex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.foodcamera.R;

/**
 * Bar of two shape buttons (L icon, C icon) and two blur buttons (Zhong, Gao). It draws from
 * mShape and mBlur and reports taps to the parent CalneVexFrame.
 */
public class CalneVexButtonBar extends View
{

	/**
	 * 1 lights the L icon and 2 the C icon, and onDraw treats any value other than 1 like 2. It
	 * starts at 2, the state onCircleClick pairs with, which matches MODE_CIRCLE from
	 * CalneVexProcess.reset.
	 */
	protected int mShape = 2;
	/**
	 * 2 lights Gao and any other value lights Zhong; it starts at 1, the Zhong state.
	 */
	protected int mBlur = 1;

	protected Bitmap mBmpBack;
	protected Bitmap mBmpSpliter;
	protected Bitmap mBmpLIconLight;
	protected Bitmap mBmpLIconGray;
	protected Bitmap mBmpCIconLight;
	protected Bitmap mBmpCIconGray;
	protected Bitmap mBmpGaoLight;
	protected Bitmap mBmpGaoGray;
	protected Bitmap mBmpZhongLight;
	protected Bitmap mBmpZhongGray;
	protected Bitmap mBmpMohu;

	/**
	 * Hit rectangles stay empty until the first onDraw fills them, so taps before then match none
	 * of them.
	 */
	protected Rect mRcZhong = new Rect();
	protected Rect mRcGao = new Rect();
	protected Rect mRcLIcon = new Rect();
	protected Rect mRcCIcon = new Rect();

	protected void doNothing()
	{
	}

	public CalneVexButtonBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	public CalneVexButtonBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public CalneVexButtonBar(Context context)
	{
		super(context);
		initialize();
	}

	protected void initialize()
	{
		loadMaterials();
	}

	/**
	 * Decodes each image once, at construction, so drawing never decodes.
	 */
	protected void loadMaterials()
	{
		mBmpBack = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_fill);
		mBmpSpliter = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_spliter);
		mBmpLIconLight = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_licon_light);
		mBmpLIconGray = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_licon_gray);
		mBmpCIconLight = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_cicon_light);
		mBmpCIconGray = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_cicon_gray);

		mBmpGaoLight = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_gao_light);
		mBmpGaoGray = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_gao_gray);
		mBmpZhongLight = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_z_light);
		mBmpZhongGray = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_z_gray);

		mBmpMohu = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_mohu);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int sw = this.getMeasuredWidth();
		int sh = this.getMeasuredHeight();
		// The whole background image is scaled into the full view, whatever its aspect ratio.
		canvas.drawBitmap(mBmpBack, new Rect(0, 0, mBmpBack.getWidth(), mBmpBack.getHeight()), new Rect(0, 0, sw, sh), null);
		// Splitters sit at a quarter and at half the width, vertically centred: with sh 82 and a
		// 40 px tall splitter the top is (82 - 40) / 2 = 21.
		canvas.drawBitmap(mBmpSpliter, (int)(sw * 0.25), (sh - mBmpSpliter.getHeight()) / 2, null);
		canvas.drawBitmap(mBmpSpliter, (int)(sw * 0.5), (sh - mBmpSpliter.getHeight()) / 2, null);

		canvas.drawBitmap(mBmpMohu, (int)(sw * 0.5333), (sh - mBmpMohu.getHeight()) / 2, null);

		//固定RECT
		mRcLIcon.set(0, 0, (int)(sw * 0.33), sh);
		// Worked bounds for sw = 800: L 0..264, C 264..400, Zhong 611..710 (0.7645 * 800 = 611.6
		// truncated), Gao 710..800. Rect.contains excludes the right edge, so x = 710 hits Gao,
		// and taps from 400 to 611 hit none.
		mRcCIcon.set((int)(sw * 0.33), 0, (int)(sw * 0.5), sh);
		mRcZhong.set((int)(sw * 0.7645), 0, (int)(sw * 0.8875), sh);
		mRcGao.set((int)(sw * 0.8875), 0, sw, sh);

		// Exactly one icon of each pair is drawn light; the C icon starts at the C rectangle's
		// left edge, while the L icon is inset to 6.5% of the width.
		if(mShape == 1)
		{
			canvas.drawBitmap(mBmpCIconGray, (int)(sw * 0.33), (sh - mBmpCIconGray.getHeight()) / 2, null);
			canvas.drawBitmap(mBmpLIconLight, (int)(sw * 0.065), (sh - mBmpLIconLight.getHeight()) / 2, null);
		}
		else
		{
			canvas.drawBitmap(mBmpCIconLight, (int)(sw * 0.33), (sh - mBmpCIconLight.getHeight()) / 2, null);
			canvas.drawBitmap(mBmpLIconGray, (int)(sw * 0.065), (sh - mBmpLIconGray.getHeight()) / 2, null);
		}

		if(mBlur == 2)
		{
			canvas.drawBitmap(mBmpGaoLight, (int)(sw * 0.8875), (sh - mBmpGaoLight.getHeight()) / 2, null);
			canvas.drawBitmap(mBmpZhongGray, (int)(sw * 0.7645), (sh - mBmpZhongGray.getHeight()) / 2, null);
		}
		else
		{
			canvas.drawBitmap(mBmpGaoGray, (int)(sw * 0.8875), (sh - mBmpGaoGray.getHeight()) / 2, null);
			canvas.drawBitmap(mBmpZhongLight, (int)(sw * 0.7645), (sh - mBmpZhongLight.getHeight()) / 2, null);
		}
	}

	/**
	 * Only stores the state (true gives 1, the L icon); the bar shows it on its next draw.
	 */
	public void setMode(boolean linier)
	{
		if(linier)
			mShape = 1;
		else
			mShape = 2;
	}

	/**
	 * true gives 2 (Gao light), false gives 1; like setMode, it only stores the value.
	 */
	public void setBlur(boolean blur)
	{
		if(blur)
			mBlur = 2;
		else
			mBlur = 1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int act = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		// Only a finger-down is handled: the frame callback runs first, then the local state
		// changes, invalidate requests a redraw, and returning true consumes the event.
		if(act == ev.ACTION_DOWN)
		{
			// The direct parent must be a CalneVexFrame, or the first down throws
			// ClassCastException.
			CalneVexFrame frame = (CalneVexFrame)getParent();
			// Checked in the order Zhong, Gao, C, L; the rectangles only touch at shared edges, so
			// the order matters only if the fractions change.
			if(mRcZhong.contains((int)x, (int)y))
			{
				frame.onGeneralBlurClick();
				mBlur = 1;
				invalidate();
				return true;
			}
			else if(mRcGao.contains((int)x, (int)y))
			{
				frame.onHighBlurClick();
				mBlur = 2;
				invalidate();
				return true;
			}
			else if(mRcCIcon.contains((int)x, (int)y))
			{
				frame.onCircleClick();
				mShape = 2;
				invalidate();
				return true;
			}
			else if(mRcLIcon.contains((int)x, (int)y))
			{
				frame.onLinearClick();
				mShape = 1;
				invalidate();
				return true;
			}
		}

		// Downs outside every rectangle, and every other action, go to View.onTouchEvent.
		return super.onTouchEvent(ev);
	}
}
