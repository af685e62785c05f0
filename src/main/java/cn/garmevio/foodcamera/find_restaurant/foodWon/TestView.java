/*
 * A plain View that draws a fixed white label at (15, 20) and then the bitmap from setImage at
 * (10, 10), so the bitmap covers the label where they overlap; setImage must supply a bitmap
 * before the first draw.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class TestView extends View {

	private Bitmap bitmap;
	private String name;
	
	public TestView(Context context) {
		super(context);
	}
	
	public void setImage(Bitmap bitmap,String name){
		this.bitmap = bitmap;
		this.name = name;
		this.invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		
		paint.setColor(0xffffffff);
		
		canvas.drawText("文字", 15, 20, paint);
		
		canvas.drawBitmap(bitmap,10, 10, paint);
	}
	
}
