/*
 * Draws a held bitmap over a grey fill, in a view that measures itself as a fixed 114-unit square
 * whatever its parent asks.
 */
package my.PickImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.foodcamera.beauty.Utils;

public class ImageThumb extends View {
	
	protected Bitmap mBitmap = null;
	
	public ImageThumb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ImageThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImageThumb(Context context) {
		super(context);
	}

	public void setImageBitmap(Bitmap bitmap){
		// invalidate schedules onDraw, so a new or null bitmap shows at once.
		mBitmap = bitmap;
		invalidate();
	}
	  
	public void setImageBitmap(int resId){
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}
	 
	protected void onDraw(Canvas canvas){
		int sw = getWidth();
		int sh = getHeight();
		// With no bitmap nothing is drawn, and the view stays empty.
		if (mBitmap != null){
			Paint paint = new Paint();
			paint.setColor(0xffa0a0a0);
			paint.setStyle(Paint.Style.FILL);
			
			// The horizontal centring offset is used for both axes. For example, a 100-pixel
			// bitmap in a 114-pixel view sits 7 pixels in from the left and from the top.
			int offset = (sw - mBitmap.getWidth()) / 2;
			canvas.drawRect(0.0f, 0.0f, sw, sh, paint);
			canvas.drawBitmap(mBitmap, offset, offset, paint);
		}
	}
	  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(Utils.getRealPixel2(114), Utils.getRealPixel2(114));
	}
	
}
