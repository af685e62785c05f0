/*
 * A View that draws a three-part horizontal background. The left and right bitmaps keep their own
 * widths and are stretched to the view's height, and the middle bitmap is stretched across the gap
 * between them. Until setFillBitmap has supplied all three bitmaps, onDraw draws nothing.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BackgroudLRFill extends View {

	@Override
	protected void onDraw(Canvas canvas) {
		int sw = getWidth();
		int sh = getHeight();

		if (mBitmapFill == null || mBitmapLeft == null || mBitmapRight == null) {
			return;
		}

		canvas.drawBitmap(
				mBitmapLeft,
				new Rect(0, 0, mBitmapLeft.getWidth(),
						mBitmapLeft.getHeight()),
				new Rect(0, 0, mBitmapLeft.getWidth(), sh),
				null);
		canvas.drawBitmap(
				mBitmapFill,
				new Rect(0, 0, mBitmapFill.getWidth(),
						mBitmapFill.getHeight()),
				new Rect(mBitmapLeft.getWidth(), 0, sw - mBitmapRight.getWidth(), sh),
				null);
		canvas.drawBitmap(
				mBitmapRight,
				new Rect(0, 0, mBitmapRight.getWidth(),
						mBitmapRight.getHeight()),
				new Rect(sw-mBitmapRight.getWidth(), 0, sw, sh),
				null);
	}
	
	private Bitmap mBitmapLeft;
	private Bitmap mBitmapRight;
	private Bitmap mBitmapFill;

	public BackgroudLRFill(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackgroudLRFill(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackgroudLRFill(Context context) {
		super(context);
	}
	
	/**
	 * The arguments are resource ids in left, middle, right order. Note that cl and cr are the
	 * first and third parameters.
	 */
	public void setFillBitmap (int cl, int c, int cr) {
		mBitmapFill = BitmapFactory.decodeResource(getResources(), c);
		mBitmapLeft = BitmapFactory.decodeResource(getResources(), cl);
		mBitmapRight = BitmapFactory.decodeResource(getResources(), cr);
	}
} // BackgroudLRFill
