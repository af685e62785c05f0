/*
 * Draws a three-slice white track, a blue fill up to the thumb's centre and the thumb at mPos, and
 * reports drags to the frame. A move stores the touch x as mPos, clamped so the thumb stays
 * inside, and passes mPos divided by the width to onOuterTrackBar; a release calls
 * onOuterTrackBarUp. setPos lets outside code place the thumb from a 0..1 fraction.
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
 * Horizontal slider that reports its position as a fraction of its width to the CalneVexFrame
 * two levels up.
 */
public class CalneVexTrackBar extends View
{
	protected Bitmap mBmpTracker;
	protected Bitmap mBmpWhiteBk;
	protected Bitmap mBmpBlueBk;
	/**
	 * Left edge of the thumb, in view pixels.
	 */
	protected int mPos = 0;

	protected void doNothing()
	{
	}

	public CalneVexTrackBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	public CalneVexTrackBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public CalneVexTrackBar(Context context)
	{
		super(context);
		initialize();
	}

	protected void initialize()
	{
		loadMaterials();
		setClickable(true);
	}

	public void setPos(float pos)
	{
		if(pos > 1.0f)
			pos = 1.0f;
		if(pos < 0.0f)
			pos = 0.0f;
		// When the view is not shown, the call changes nothing.
		if(isShown())
		{
			int sw = this.getMeasuredWidth();
			mPos = (int)(sw * pos);
			invalidate();
		}
	}

	protected void loadMaterials()
	{
		mBmpTracker = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_trackbar_tracker);
		mBmpWhiteBk = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_trackbar_white);
		mBmpBlueBk = BitmapFactory.decodeResource(getResources(), R.drawable.calnevex_trackbar_blue);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int sw = this.getMeasuredWidth();
		int sh = this.getMeasuredHeight();

		Rect rcSrc = new Rect();
		Rect rcDst = new Rect();

		//绘画背景
		rcSrc.left = 0;
		rcSrc.top = 0;
		rcSrc.right = 20;
		rcSrc.bottom = mBmpBlueBk.getHeight();
		rcDst.left = 0;
		rcDst.top = (sh - mBmpBlueBk.getHeight()) / 2;
		rcDst.right = 20;
		rcDst.bottom = rcDst.top + mBmpBlueBk.getHeight();
		canvas.drawBitmap(mBmpWhiteBk, rcSrc, rcDst, null);

		rcSrc.left = mBmpBlueBk.getWidth() - 20;
		rcSrc.right = mBmpBlueBk.getWidth();
		rcDst.left = sw - 20;
		rcDst.right = sw;
		canvas.drawBitmap(mBmpWhiteBk, rcSrc, rcDst, null);

		rcSrc.left = 20;
		rcSrc.right = mBmpBlueBk.getWidth() - 20;
		rcDst.left = 20;
		rcDst.right = sw - 20;
		canvas.drawBitmap(mBmpWhiteBk, rcSrc, rcDst, null);

		// Worked fill for sw 400, blue width 200, thumb width 40 and mPos 100: drawPos is 120, the
		// source right is 200 * 120 / 400 = 60, and the fill is drawn from 0 to 120.
		int drawPos = mPos + mBmpTracker.getWidth() / 2;

		rcSrc.left = 0;
		rcSrc.top = 0;
		rcSrc.right = (int)(mBmpBlueBk.getWidth() * ((float)drawPos / (float)sw));
		rcSrc.bottom = mBmpBlueBk.getHeight();
		rcDst.left = 0;
		rcDst.top = (sh - mBmpBlueBk.getHeight()) / 2;
		rcDst.right = drawPos;
		rcDst.bottom = rcDst.top + mBmpBlueBk.getHeight();
		canvas.drawBitmap(mBmpBlueBk, rcSrc, rcDst, null);

		canvas.drawBitmap(mBmpTracker, mPos, (sh - mBmpTracker.getHeight()) / 2, null);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int sw = this.getMeasuredWidth();
		int act = ev.getAction();
		float x = ev.getX();
		// The grandparent must be a CalneVexFrame, or every touch throws ClassCastException.
		CalneVexFrame frame = (CalneVexFrame)getParent().getParent();
		// Release triggers the update; a down does not move the thumb.
		if(act == ev.ACTION_UP)
			frame.onOuterTrackBarUp();
		if(act == ev.ACTION_MOVE)
		{
			// Clamped to [0, sw - thumb width], so the reported fraction tops out below 1: with sw
			// 400 and a 40 px thumb it is 360 / 400 = 0.9.
			mPos = (int)x;
			if(mPos < 0)
				mPos = 0;
			if(mPos > sw - mBmpTracker.getWidth())
				mPos = sw - mBmpTracker.getWidth();

			frame.onOuterTrackBar((float)mPos / (float)sw);
			invalidate();
		}
		return super.onTouchEvent(ev);
	}
}
