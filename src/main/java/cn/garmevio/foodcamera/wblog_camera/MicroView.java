/*
 * Draws outline guides over the centred photo: two concentric circles, or two nested horizontal
 * rectangles that span the whole width. Each draw reads its inputs from MicroActivity's static
 * fields, namely the bitmap size, the shape flag, the touch point and seekNum. The activity calls
 * invalidate after changing any of these. The image bounds come from the view size and the bitmap
 * size, on the assumption that the picture is centred in the view.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MicroView extends View {
	
	private int width;//屏幕的宽
	private int height;//屏幕的高
	private int imgWidth;//图片的宽
	private int imgHeight;//图片的高
	/**
	 * Recomputed on every circle draw, so reading them before the first draw gives 0.
	 */
	public float radius;//细条纹半径
	public float radiusOther;//扩展条纹半径
	private float dotX;
	private float dotY;

	public MicroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MicroView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MicroView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();	//新建画笔
		
		paint.setStyle(Paint.Style.STROKE);	//画笔样式为空心
		paint.setAntiAlias(true);	//去除锯齿
		paint.setStrokeWidth(1.3f);
		paint.setColor(0xa0ffb90f);		//颜色
		
		// Refreshed every draw, so a resized view gets new guide positions without any other call.
		width = getWidth();
		height = getHeight();
		
        //图片的宽，在在activity中获取的图片大小
		imgWidth = MicroActivity.bmWidth;
		imgHeight = MicroActivity.bmHeight;
		
		if(MicroActivity.circleFlag == true)//当为圆形滤镜
		{
			describeCircle(canvas, paint);
		}
		else	//为方形滤镜
		{
			describeSquare(canvas, paint);
		}
	}
	
	/*
	 * 绘制圆形滤镜
	 */
	private void describeCircle(Canvas canvas,Paint paint)
	{
		//图片上下左右边缘
		int startX = (width - imgWidth)/2;
		int endX = startX + imgWidth;
		int startY = (height - imgHeight)/2;
		int endY = startY + imgHeight;
		
		//细条纹半径
		radius = (imgWidth/3.5f);// 图片宽/3.5
		
		//touch的到的坐标点
		float locatX = MicroActivity.touchCircleX;
		float locatY = MicroActivity.touchCircleY;
		//扩展条纹半径,seekNum为拖动条的移动大小
		radiusOther = radius + (MicroActivity.seekNum*((width-60)/2 - radius))/100;
		
		//初始位置在图片中间
		if((locatX == 0) && (locatY == 0))
		{
			dotX = width/2;
			dotY = height/2;
		}
		else
		{	
			//手指滑到图片左边缘时候
			if(locatX < startX)
			{
				dotX = startX;
				if(locatY < startY){dotY = startY;}
				else if(locatY > endY){dotY = endY;}
				else{dotY = locatY;}
			}
			else if(locatX > endX)
			{
				dotX = endX;
				if(locatY < startY){dotY = startY;}
				else if(locatY > endY){dotY = endY;}
				else{dotY = locatY;}
			}
			else if(locatY < startY)
			{
				dotY = startY;
				if(locatX < startX){dotX = startX;}
				else if(locatX > endX){dotX = endX;}
				else{dotX = locatX;}
			}
			else if(locatY > endY)
			{
				dotY = endY;
				if(locatX < startX){dotX = startX;}
				else if(locatX > endX){dotX = endX;}
				else{dotX = locatX;}
			}
			else
			{
				dotX = locatX;
				dotY = locatY;
			}
		}
		System.out.println("===micro view canvas===");
		canvas.drawCircle(dotX, dotY, radius, paint);
		canvas.drawCircle(dotX, dotY, radiusOther, paint);
	}
	
	/*
	 * 绘制方形滤镜
	 */
	private void describeSquare(Canvas canvas,Paint paint)
	{
		//条纹边界
		float startX = -1;
		float startY = 0;
		float endX = 0;
		float endY = 0;
		float scale = 0;
		float touchSquareX1 = MicroActivity.touchSquareX;
		float touchSquareY1 = MicroActivity.touchSquareY;
		//图片的上下左右边沿
		float imgStartY = (height - imgHeight)/2;
		float imgEndX = width+1;
		float imgEndY = (height - imgHeight)/2 + imgHeight;
		
		float hei1 = (height-(imgHeight/2.5f))/2;//细条纹宽度上
		float hei2 = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f;//细条纹宽度下
		float hei3 = (height-(imgHeight/2.5f))/2 - 
				(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹宽度上
		float hei4 = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f + 
				(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹宽度下
		
		
		if((touchSquareX1==0) && (touchSquareY1==0)){//初始没有点击
			
			// Placing the sides at -1 and width+1 puts the vertical strokes outside the view, so
			// only the horizontal edges show.
			startX = -1;
			startY = (height-(imgHeight/2.5f))/2;//细条纹上
			endX = width+1;
			endY = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f;//细条纹下
			hei3 = (height-(imgHeight/2.5f))/2 - 
					(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹上
			hei4 = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f + 
					(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹下
			
			}
		else{//当点击过后,all的粗条纹
			
			startX = -1;
			endX = width + 1;
			endY = touchSquareY1;//centre
			// After a touch, the inner band's bottom moves to the touch y and its top shifts by
			// the same scale, keeping the height at imgHeight/2.5. For example, a touch at 600
			// gives scale -110 and a band of 320..600.
			scale = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f - touchSquareY1;
			startY = (height - (imgHeight/2.5f))/2 - scale;//细条纹上
			hei3 = (height-(imgHeight/2.5f))/2 - scale - 
				(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹上
			hei4 = touchSquareY1 + 
					(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹下
			
			//触点在图片上边缘以上时
			if(endY < imgStartY)
			{
				startX = -1;
				endX = width + 1;
				endY = imgStartY;
				scale = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f - imgStartY;
				startY = (height - (imgHeight/2.5f))/2 - scale;
				hei3 = (height-(imgHeight/2.5f))/2 - scale - 
						(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹上
				hei4 = imgStartY + (MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹下
			}
			
			//细条纹上边超出图片下边缘时
			else if(startY > imgEndY)
			{
				startX = -1;
				endX = width + 1;
				startY = imgEndY;
				scale = (height -(imgHeight/2.5f))/2 - imgEndY;
				endY = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f - scale;
				hei3 = imgEndY - 
						(MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹上
				hei4 = (height-(imgHeight/2.5f))/2 + imgHeight/2.5f - scale 
						+ (MicroActivity.seekNum*((height/1.5f - height/2.5f)/2 + 15))/100;//粗条纹下
			}
		}
		// Both rectangles share the same x span. rect1 is the inner band and rect2 the outer band.
		RectF rect1 = new RectF(startX, startY, endX, endY);
		RectF rect2 = new RectF(startX, hei3, endX, hei4);
		
		canvas.drawRect(rect1, paint);
		canvas.drawRect(rect2, paint);

	}
	
	
}
