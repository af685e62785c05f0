/*
 * Extends Gallery to draw a navigation strip across the bottom, with one dot per item and a
 * distinct dot for the selected item. The background, normal dot and selected dot come from
 * styleable indices 0, 1 and 2. A ColorDrawable is drawn as a filled rectangle with its own Paint,
 * and any other drawable is drawn by setting its bounds. A fling is turned into one D-pad key
 * press, so each fling moves by a single item instead of scrolling freely.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.garmevio.foodcamera.R;

public class NavigateGallery extends Gallery
{
	private static final int NAVIGATE_HEIGHT = 25;
	private static final int POINT_WIDTH = 7;
	private int mNavigateHeight = NAVIGATE_HEIGHT;
	private int mPointWidth = POINT_WIDTH;
	private int mPointCellWidth = 15;
	
	private DisplayMetrics mDisplayMetrics;
	
	//背景、圆点、选中时的圆点
	private Drawable mNavigateBackground, mNavigatePointDefault, mNavigatePointSelected;
	
	private Paint mNavigatePaint, mPointPaint, mPointSelectedPaint;
	private MotionEvent event1, event2;
	
	public NavigateGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadAttribute(context, attrs); //加载属性
		mDisplayMetrics = context.getResources().getDisplayMetrics(); //初始化屏幕参数
		// Converts dp to px with rounding, e.g. at density 2: strip 25 becomes 50, dot 7 becomes
		// 14, and dot spacing 15 becomes 30.
		mNavigateHeight = (int)(mNavigateHeight * mDisplayMetrics.density + 0.5f);
		mPointWidth = (int)(mPointWidth * mDisplayMetrics.density + 0.5f);
		mPointCellWidth = (int)(mPointCellWidth * mDisplayMetrics.density + 0.5f);
	}
	
	public NavigateGallery(Context context)
	{
		this(context, null);
	}
	
	public NavigateGallery(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	private void loadAttribute(Context context, AttributeSet attrs)
	{
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigateGallery);
		
		// Each Paint is created only when its drawable is a ColorDrawable, so onDraw's
		// ColorDrawable branches always have a Paint to use.
		Drawable background = typedArray.getDrawable(0);
		Drawable pointDefalut = typedArray.getDrawable(1);
		Drawable pointSelected = typedArray.getDrawable(2);
		
		if (background != null)
		{
			mNavigateBackground = background;
			if (mNavigateBackground instanceof ColorDrawable)
			{
				int color = typedArray.getColor(0, 0);
				mNavigatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mNavigatePaint.setColor(color);
				mNavigatePaint.setStyle(Paint.Style.FILL);
			}
		}
		
		if (pointDefalut != null)
		{
			mNavigatePointDefault = pointDefalut;
			if (mNavigatePointDefault instanceof ColorDrawable)
			{
				int color = typedArray.getColor(1, 0);
				mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPointPaint.setColor(color);
				mPointPaint.setStyle(Paint.Style.FILL);
			}
		}
		
		if (pointSelected != null)
		{
			mNavigatePointSelected = pointSelected;
			if (mNavigatePointSelected instanceof ColorDrawable)
			{
				int color = typedArray.getColor(2, 0);
				mPointSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPointSelectedPaint.setColor(color);
				mPointSelectedPaint.setStyle(Paint.Style.FILL);
			}
		}
		
		// The TypedArray must be recycled after the last getColor call here.
		typedArray.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		int count = getCount(); //点的长度
		int selected = getSelectedItemPosition();
		// Nine raw pixels per dot, not density-scaled, while dots are actually placed
		// mPointCellWidth apart. For example, width 480 and 5 items give 45, so startX =
		// (480-45)/3 = 145.
		int allPointsWidth = count * 9;
		int startX = (width - allPointsWidth) / 3;
		// Centres the dots vertically in the strip, e.g. height 300, strip 50 and dot 14 give
		// 250+18 = 268.
		int startTop = height - mNavigateHeight + (mNavigateHeight - mPointWidth) /2;
		
		//绘制背景
		if (mNavigateBackground != null)
		{
			if (mNavigateBackground instanceof ColorDrawable)
			{
				canvas.drawRect(0, height - mNavigateHeight, width, height, mNavigatePaint);
			}else {
				mNavigateBackground.setBounds(0, height - mNavigateHeight, width, height);
				mNavigateBackground.draw(canvas);
			}
		}
		
		//绘制圈点
		for (int i = 0; i < count; i++)
		{
			//设置默认点的背景
			if (i == selected && mNavigatePointSelected != null) //确定i为当前索引
			{
				if (mNavigatePointSelected instanceof ColorDrawable)
				{
					canvas.drawRect(startX, startTop, startX + mPointWidth, 
							startTop + mPointWidth, mPointSelectedPaint);
				}else {
					mNavigatePointSelected.setBounds(startX, startTop, startX + mPointWidth, 
												startTop + mPointWidth);
					mNavigatePointSelected.draw(canvas);
				}
			}else if (mNavigatePointDefault != null) {
				if (mNavigatePointDefault instanceof ColorDrawable)
				{
					canvas.drawRect(startX, startTop, startX + mPointWidth, 
										startTop + mPointWidth, mPointPaint);
					
				}else {
					mNavigatePointDefault.setBounds(startX, startTop, startX + mPointWidth, 
										startTop + mPointWidth);
					mNavigatePointDefault.draw(canvas);
				}
			}
			
			// Each following dot moves right by one cell, so dot i starts at startX +
			// i*mPointCellWidth.
			startX = startX + mPointCellWidth;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		event1 = e1;
		event2 = e2;
		
		boolean left = isScrollingLeft(event1, event2);
		int keycode;
		if (left)
		{
			//向左滑动
			keycode = KeyEvent.KEYCODE_DPAD_LEFT;
		}else{
			//向右滑动
			keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// The Gallery's own fling is not called, so no momentum scroll happens; the key press
		// moves to the previous item (left) or the next item (right).
		onKeyDown(keycode, null);
		
		return true;
	}
	
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2)
	{
		// True when the finger moved right, which shows the previous item; equal X counts as a
		// right fling.
		return ((e2.getX() > e1.getX())); //true 从左向右滑
	}
}
