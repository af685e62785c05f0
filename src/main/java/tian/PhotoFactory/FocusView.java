/*
 * Draws a dashed white rectangle with a black shadow inside the padding, and a pen icon at its
 * bottom-right corner. The icon bitmap is decoded on the first draw and reused afterwards.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Utils;

public class FocusView extends View
{
	private Bitmap mPen;
	
	public FocusView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public FocusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public FocusView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(mPen == null)
		{
			mPen = BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_pen);
		}
		
		// Dash length and stroke come from Utils.getRealPixel; the stroke is raised to 1 so a zero
		// result still draws.
		int dashW = Utils.getRealPixel(8);
		int stroke = Utils.getRealPixel(2);
		if(stroke < 1)
		{
			stroke = 1;
		}
		
		// Top and left are moved in by 2, and the size is reduced by a further 2, so the shadowed
		// stroke stays inside the view.
		int t = this.getPaddingTop() + 2;
		int l = this.getPaddingLeft() + 2;
		int b = this.getPaddingBottom();
		int r = this.getPaddingRight();
		
		int cw = this.getWidth() - l - r - 2;
		int ch = this.getHeight() - t - b - 2;
		
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		
		// Equal dash and gap lengths, starting 1 px into the pattern.
		DashPathEffect dpe = new DashPathEffect(new float[]{dashW,dashW}, 1f);
		paint.setPathEffect(dpe);
		
		int penW = mPen.getWidth();

		Path path = new Path();
		path.moveTo(l, t);
		// The right edge stops half a pen width short, so the border runs under the icon's middle
		// rather than past it.
		path.lineTo(l + cw - penW / 2, t);
		path.lineTo(l + cw - penW / 2, t + ch);
		path.lineTo(l, t + ch);
		path.lineTo(l, t);
		canvas.drawPath(path, paint);
		
		// The icon's bottom-right corner sits at the content area's bottom-right.
		canvas.drawBitmap(mPen, l + cw - mPen.getWidth(), t + ch - mPen.getHeight(), null);
	}
}
