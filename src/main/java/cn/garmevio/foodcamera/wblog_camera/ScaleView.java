/*
 * Darkens two bands of the view so that a centered window is left clear, with its shape set by
 * setScaleRatio, and redraws whenever the ratio changes. The window size and offset are published
 * in static fields.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 按缩放比例在视图两侧绘制半透明遮罩
 */
public class ScaleView extends View
{

	/**
	 * Static, so they keep the values from the last onDraw of any instance; the X pair changes
	 * only in the first branch, the Y pair only in the second.
	 */
	public static int coordX;
	public static int coordY;
	public static int mScaleX = 0;
	public static int mScaleY = 0;
	/**缩放比例*/
	private double mScaleRatio;

	private RectF rect1;
	private RectF rect2;

	public ScaleView(Context context)
	{
		super(context);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ScaleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 设置缩放比例
	 */
	public void setScaleRatio(double scaleRatio)
	{
		mScaleRatio = scaleRatio;
		updateScaleRegion();
	}
	
	/**
	 * 重新绘制
	 */
	public void updateScaleRegion()
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int sw = getWidth();
		int sh = getHeight();
		// Exact double comparison: ratio 1 or 4/3 gives side bars, for example 1280x720 at 4/3
		// gives a 960px window at x=160; any other ratio gives top and bottom bars, for example
		// 720x1280 at 1.5 gives a 1080px window at y=100.
		if (mScaleRatio == 1 ||mScaleRatio == 4.0/3.0)
		{
			mScaleX = (int) (sh * mScaleRatio);
			coordX = (sw - mScaleX) /2;

			rect1 = new RectF(0, 0, coordX,sh);
			rect2 = new RectF(coordX + mScaleX, 0, sw, sh);
		} else
		{
			mScaleY = (int) (sw * mScaleRatio);
			coordY = (sh - mScaleY) / 2;
			rect1 = new RectF(0, 0, sw,coordY);
			rect2 = new RectF(0, coordY + mScaleY,sw, sh);
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// ARGB colour: alpha 0xA0 over black dims the content underneath without hiding it.
		paint.setColor(0xA0000000);

		
		canvas.drawRect(rect1, paint);
		canvas.drawRect(rect2, paint);
	}

}
