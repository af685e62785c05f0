/*
 * Custom view that draws one of three bitmaps at its top-left corner, chosen by its state. Bitmaps
 * come from either setImages overload, each of which triggers a redraw, and setSelected switches
 * between the normal and selected images.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TabButton extends View 
{

	public TabButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabButton(Context context) {
		super(context);
	}

	public void setImages(int img1, int img2, int img3)
	{
		mNormalBmp = BitmapFactory.decodeResource(getResources(), img1);
		mPressBmp = BitmapFactory.decodeResource(getResources(), img2);
		mSelectedBmp = BitmapFactory.decodeResource(getResources(), img3);
		invalidate();
	}

	public void setImages(Bitmap img1, Bitmap img2, Bitmap img3)
	{
		mNormalBmp = img1;
		mPressBmp = img2;
		mSelectedBmp = img3;
		invalidate();
	}

	/**
	 * Overrides the View selection flag; here only the drawn state changes.
	 */
	@Override
	public void setSelected(boolean bSel)
	{
		if(bSel)
			mState = this.STATE_SELECTED;
		else
			mState = this.STATE_NORMAL;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint p = new Paint();

		// The bitmap for the current state must be set before the view draws.
		switch(mState)
		{
		case STATE_NORMAL:
			canvas.drawBitmap(mNormalBmp, 0, 0, p);
			break;
		case STATE_PRESS:
			canvas.drawBitmap(mPressBmp, 0, 0, p);
			break;
		case STATE_SELECTED:
			canvas.drawBitmap(mSelectedBmp, 0, 0, p);
			break;
		}

	}

	/**
	 * Sends every touch straight to View.onTouchEvent, so an OnTouchListener set on this view is
	 * not consulted.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{

		return super.onTouchEvent(ev);
	}

	final public int STATE_NORMAL = 0;
	final public int STATE_PRESS = 1;
	final public int STATE_SELECTED = 2;

	protected Bitmap mNormalBmp = null;
	protected Bitmap mPressBmp = null;
	protected Bitmap mSelectedBmp = null;

	/**
	 * Drawing state; starts as STATE_NORMAL.
	 */
	protected int mState = STATE_NORMAL;
}
