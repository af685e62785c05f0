/*
 * An ImageView that, after its normal drawing, paints one more bitmap on top. That bitmap is
 * scaled to 180 by 180 pixels, shifted by (25, 5) and tilted 5 degrees, one way for even positions
 * and the other way for odd ones. setImage stores the bitmap and the position and asks for a
 * redraw; until a bitmap is set, only the normal ImageView content appears.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView{

	private Bitmap bm;//原图
	private PaintFlagsDrawFilter pfd;
	private float scaleX;
	private float scaleY;
	private int position;
	private int degree;
	
	private int width;
	private int height;
	
	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public RotateImageView(Context context) {
		super(context);
		
	}
	
	public void setImage(Bitmap bm,int p){
		this.bm = bm;
		this.position = p;
		pfd = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Parity picks the tilt: position 4 gives 5 degrees and position 3 gives -5.
		if(position%2 ==0){
			degree = 5;
		}else{
			degree = -5;
		}
		
		// Rotates about the canvas origin, the view's top-left corner, so the translation below
		// moves along the tilted axes.
		canvas.rotate(degree);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.translate(25, 5);
		
		Matrix matrix =new Matrix();
		
		if(bm!=null){
			// Separate X and Y factors stretch any source to a 180 by 180 square, e.g. 360 by 240
			// gives 0.5 and 0.75.
			scaleX = (float)180/bm.getWidth();
			scaleY = (float)180/bm.getHeight();
			System.out.println("==scal x=="+scaleX);
			System.out.println("==scal y=="+scaleY);
			matrix.postScale(scaleX, scaleY);
			
			canvas.drawBitmap(bm, matrix, paint);
		}
		
		
		
	}
	
}
