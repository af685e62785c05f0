/*
 * A View that plays a list of bitmaps as a looping animation. addFrame appends a bitmap with its
 * own display time and grows the largest width and height, which onMeasure uses when scaling is
 * off. play starts a TimerFactory timer at frame 0. Each tick advances the index through
 * playNextFrame, redraws, rearms the timer with the new frame's interval, and then passes the new
 * index to the listener. stop cancels the timer, and clear also recycles the bitmaps.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class FrameAnimation extends View {
	private ArrayList<FrameInfo> mFrames = new ArrayList<FrameInfo>();
	private int mCurrentIndex = 0;
	/**
	 * Handle returned by TimerFactory.setTimer; -1 after stop or before any play.
	 */
	private int mTimer = -1;
	/**
	 * Largest frame size added so far; only clear resets it.
	 */
	private int mMaxW = 0;
	private int mMaxH = 0;
	private boolean mBoolScale = false;
	private OnEnterFrameListener mEnterFrameListener = null;
	private TimerFactory.OnTimerListener mOnTimerListener = new TimerFactory.OnTimerListener() {
		@Override
		public void OnTimer() {
			playNextFrame();
			if(mEnterFrameListener != null){
				mEnterFrameListener.onEnterFrame(mCurrentIndex);
			}
		}
	};

	public FrameAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FrameAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameAnimation(Context context) {
		super(context);
	}

	/**
	 * Returns the new frame count, e.g. 3 after the third call. requestLayout is needed because
	 * the largest size may have grown, and the measured size depends on it when scaling is off.
	 */
	public int addFrame(Bitmap bm, int interval)
	{
		//set max width and height
		final int bmW = bm.getWidth();
		final int bmH = bm.getHeight();
		if(bmW > mMaxW)
		{
			mMaxW = bmW;
		}
		if(bmH > mMaxH)
		{
			mMaxH = bmH;
		}
		//create frame info
		FrameInfo frame = new FrameInfo();
		frame.bitmap = bm;
		frame.interval = interval;
		mFrames.add(frame);
		//refresh
		requestLayout();
		return mFrames.size();
	}

	public int addFrame(int resId, int interval)
	{
		// The decoded bitmap becomes owned by this view and is recycled in clear.
		Bitmap bm = BitmapFactory.decodeResource(this.getResources(), resId);
		return addFrame(bm, interval);
	}

	/**
	 * With no frames this does nothing. The old timer is killed first, so calling play twice does
	 * not leave two timers running.
	 */
	public void play()
	{
		final int len = mFrames.size();
		if(len > 0)
		{
			mCurrentIndex = 0;
			FrameInfo info = mFrames.get(mCurrentIndex);
			TimerFactory.killTimer(mTimer);
			mTimer = TimerFactory.setTimer(mOnTimerListener, info.interval);
		}
	}

	public void stop()
	{
		TimerFactory.killTimer(mTimer);
		mTimer = -1;
	}

	public void setScale(boolean scale)
	{
		mBoolScale = scale;
	}

	public void clear()
	{
		// The list is emptied after recycling, so onDraw finds no frame and never draws a recycled
		// bitmap.
		stop();
		final int len = mFrames.size();
		for(int i = 0; i < len; i ++)
		{
			Bitmap bitmap = mFrames.get(i).bitmap;
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		mMaxW = 0;
		mMaxH = 0;
		mFrames.clear();
	}

	public int playNextFrame()
	{
		int index = -1;
		final int len = mFrames.size();
		if(len != 0){
			// With 3 frames the index runs 0, 1, 2, 0. The wait before the next tick is the
			// interval of the frame just reached. Returns -1 when there are no frames.
			mCurrentIndex = (mCurrentIndex + 1) % len;
			invalidate();
			//restart timer
			TimerFactory.killTimer(mTimer);
			FrameInfo info = mFrames.get(mCurrentIndex);
			TimerFactory.killTimer(mTimer);
			mTimer = TimerFactory.setTimer(mOnTimerListener, info.interval);
			index = mCurrentIndex;
		}
		return index;
	}

	public void setOnEnterFrameListener(OnEnterFrameListener listener)
	{
		mEnterFrameListener = listener;
	}

	/**
	 * Draws only while the index is in range, which fails once clear empties the list. With
	 * scaling on, the whole bitmap is stretched into the padded area. Otherwise it is drawn at
	 * natural size, offset by the left and top padding.
	 */
	protected void onDraw(Canvas canvas)		//If this method is modified, modify onMeasure as well.
	{
		if(mCurrentIndex < mFrames.size())
		{
			final int pl = getPaddingLeft();
			final int pr = getPaddingTop();
			final int sw = getWidth();
			final int sh = getHeight();
			FrameInfo info = mFrames.get(mCurrentIndex);
			if(mBoolScale)
			{
				canvas.drawBitmap(info.bitmap, new Rect(0, 0, info.bitmap.getWidth(), info.bitmap.getHeight()), new Rect(pl, pr, sw - getPaddingRight(), sh - getPaddingBottom()), null);
			}
			else
			{
				canvas.drawBitmap(info.bitmap, pl, pr, null);
			}
		}
	}

	/**
	 * When not scaling, the measure specs are ignored. The size is the largest frame plus padding,
	 * or the suggested minimum if that is larger. For example, 40x30 frames with 31 top and 8
	 * bottom padding measure 40x69.
	 */
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		if(mBoolScale)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else{
			int w = this.getSuggestedMinimumWidth();
			int h = this.getSuggestedMinimumHeight();
			final int pl = this.getPaddingLeft();
			final int pr = this.getPaddingRight();
			final int pt = this.getPaddingTop();
			final int pb = this.getPaddingBottom();
			if(mMaxW + pl + pr > w)
			{
				w = mMaxW + pl + pr;
			}
			if(mMaxH + pt + pb > h)
			{
				h = mMaxH + pt + pb;
			}
			setMeasuredDimension(w, h);
		}
	}

	private class FrameInfo{
		public Bitmap bitmap = null;
		public int interval = 0;
	}

	public static interface OnEnterFrameListener{
		public void onEnterFrame(int frame);
	}
}
