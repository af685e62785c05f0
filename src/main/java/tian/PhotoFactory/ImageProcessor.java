/*
 * Applies photo effects to Android bitmaps: a colour filter picked by a resource item's numeric
 * id, ornament overlays from a list of decoration entries, and a three-part frame with an optional
 * background fill. Frames are built from a top, middle and bottom image. Each is scaled to the
 * photo's width by ZoomBmp and painted through a BitmapShader onto a canvas that wraps the photo.
 * The frame and mask methods draw onto the bitmap they are given and return that same object.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.DecorateInfo;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.image.filter;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageProcessor {
	
	public static int[] LOMO_COLORS = {
		3,
		2,
		1,
		0,
	};
	
	public static int COLOR_INDEX = 0;
	
	private static final int SHARPEN_VALUE = 14;
	
	/**
	 * 色彩处理
	 */
	public static Bitmap ConversionImgColor(Context context, ResItemInfo resInfo, Bitmap srcBitmap)
	{
		QLog.log("ImageProcessor -> ConversionImgColor");

		// Missing input is not an error: the source comes back unchanged, and so does any id not
		// listed in the switch.
		if(context == null || resInfo == null || srcBitmap == null){
			return srcBitmap;
		}
		
		Bitmap outBitmap = srcBitmap;
		switch ( resInfo.GetUri() ) {
			case 8232: {	
				outBitmap = filter.hotRed(srcBitmap);
			}break;
			case 8233: {			
				outBitmap = filter.foodLighten(srcBitmap);
			}break;
			case 8234: {			
				outBitmap = filter.foodWhite(srcBitmap);
			}break;
			case 8235: {			
				outBitmap = filter.cate(srcBitmap);
			}break;
			// These three cases run their filter first and then sharpen the result with a strength
			// of SHARPEN_VALUE. This case also decodes a drawable as the filter's second input.
			case 8204: {			
				outBitmap = filter.sharpen(filter.colorFeverRed2(srcBitmap, BitmapFactory.decodeResource(context.getResources(), R.drawable.fire3)),SHARPEN_VALUE);
			}break;
			case 8193: {			
				outBitmap = filter.sharpen(filter.xProIIFilter(srcBitmap),SHARPEN_VALUE);
			}break;
			case 8196: {			
				outBitmap = filter.sharpen(filter.studio(srcBitmap),SHARPEN_VALUE);
			}break;
			case 8213: {			
				outBitmap = filter.foodColor(srcBitmap);
			}break;
			case 8194: {			
				outBitmap = filter.LomoFi(srcBitmap);
			}break;
			case 8221: {			
				outBitmap = filter.toaster(srcBitmap);
			}break;
			case 8217: {			
				outBitmap = filter.magickPurple(srcBitmap);
			}break;
			case 8223: {			
				outBitmap = filter.portraitHDR(srcBitmap);
			}break;
		}				
		return outBitmap;
	}
	
	
	/**
	 * 饰品处理
	 */
	@SuppressWarnings("unchecked")
	public static Bitmap ConversionImgDecorate(Context context, ResItemInfo resInfo, Bitmap srcBitmap)
	{

		if(context == null || resInfo == null || srcBitmap == null){
			return srcBitmap;
		}
		
		Bitmap outBitmap = srcBitmap;
		switch ( resInfo.GetUri() ) {
			// Id 0 means no decoration, so the source is returned as is.
			case 0: {					
			}break;
			default:{
				ArrayList<DecorateInfo.DecorateRes> params = (ArrayList<DecorateInfo.DecorateRes>)resInfo.get("params");
				DecorateInfo.DecorateRes item;
				// Entries are composited in list order, and each result becomes the base for the
				// next. Later entries therefore draw over earlier ones, and alignment is worked
				// out from the size of the current output.
				for(int i=0; i < params.size(); i++){
					item = params.get(i);
					// origin 1: pic is a resource id, otherwise a file path
					if(resInfo.GetOrigin() == ResItemInfo.ORIGIN_LOCAL){
						outBitmap = filter.ornamentComposition(outBitmap, BitmapFactory.decodeResource(context.getResources(), (Integer)item.pic), item.composite, GetAlign(outBitmap.getWidth(), outBitmap.getHeight(), item));
					}else{
						outBitmap = filter.ornamentComposition(outBitmap, BitmapFactory.decodeFile((String)item.pic), item.composite, GetAlign(outBitmap.getWidth(), outBitmap.getHeight(), item));		
					}
				}
			}break;
		}

		return outBitmap;
	}
	
	/**
	 * Picks the decoration's alignment for the preset aspect ratio closest to w/h. Ties go to the
	 * first in the order 1:1, 4:3, 16:9, 3:4, 9:16. Example: 1000x800 gives 1.25, with distances
	 * 0.25, 0.083, 0.528, 0.5 and 0.688, so align4_3 is chosen.
	 */
	private static int GetAlign(int w, int h, DecorateInfo.DecorateRes item)
	{		
		float ratio = w / (float)h;
		float ratio1_1 = Math.abs(ratio - 1);
		float ratio4_3 = Math.abs(ratio - 4F/3);
		float ratio16_9 = Math.abs(ratio - 16F/9);
		float ratio3_4 = Math.abs(ratio - 3F/4);
		float ratio9_16 = Math.abs(ratio - 9F/16);
		
		ratio = Math.min(ratio1_1, ratio4_3);
		ratio = Math.min(ratio, ratio16_9);
		ratio = Math.min(ratio, ratio3_4);
		ratio = Math.min(ratio, ratio9_16);
		if(ratio1_1 == ratio) return item.align1_1;
		if(ratio4_3 == ratio) return item.align4_3;
		if(ratio16_9 == ratio) return item.align16_9;
		if(ratio3_4 == ratio) return item.align3_4;
		return item.align9_16;
	}
	
	/**
	 * 缩放Bitmap，保证宽度一致，适用于等比缩放
	 */
	public static Bitmap ZoomBmp(Bitmap src, int cur_w)
	{
		// Scales both axes by the same factor so the width becomes cur_w. Example: 1000x600 at
		// cur_w 500 gives ratio 0.5 and a 500x300 result.
		float ratio = cur_w / (float)src.getWidth();
		
		Matrix matrix = new Matrix();
		int tempW = (int)(src.getWidth() * ratio);
		int tempH = (int)(src.getHeight() * ratio);
		
		// An axis that would shrink below one pixel is instead scaled to 2 pixels. Example:
		// 4000x10 at cur_w 200 gives a height of (int)0.5 = 0, so the height scale becomes 2/10.
		if( tempW >= 1 && tempH >= 1){
			matrix.setScale(ratio, ratio);
		}else if(tempW < 1 && tempH >= 1){
			matrix.setScale(2F / src.getWidth(), ratio);
		}else if(tempW >= 1 && tempH < 1){ 
			matrix.setScale(ratio, 2F / src.getHeight());
		}else{
			matrix.setScale(2F / src.getWidth(), 2F / src.getHeight());
		}
		
		return Bitmap.createBitmap(src,0,0,src.getWidth(),src.getHeight(),matrix,true);
	}
	
	
	/**
	 * Draw frame of photo
	 * @param top			top要么是String,要么是int,String代表本地的图片路径,int代表资源文件
	 * @param mid			同上
	 * @param bottom		同上
	 * @param OriBmp		需要绘图的原图
	 */
	public static Bitmap DrawImageFrame(Context context, Object top, Object mid, Object bottom, Bitmap OriBmp)
	{
		Canvas c = new Canvas(OriBmp);
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		Paint p = new Paint();
		Bitmap temp;
		int topHeight,bottomHeight,removeHeight;
		
		if(top.getClass().equals(String.class)){
			temp = BitmapFactory.decodeFile((String)top);
		}else{
			temp = BitmapFactory.decodeResource(context.getResources(), (Integer)top);
		}
		// Every strip is scaled to the photo's width, so CLAMP only matters vertically for the end
		// strips.
		temp = ZoomBmp(temp, OriBmp.getWidth());
		topHeight = temp.getHeight();
		BitmapShader bs = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		p.setShader(bs);
		c.drawRect(0, 0, OriBmp.getWidth(), topHeight, p);
		temp.recycle();
		if(bottom.getClass().equals(String.class)){
			temp = BitmapFactory.decodeFile((String)bottom);
		}else{
			temp = BitmapFactory.decodeResource(context.getResources(), (Integer)bottom);
		}
		temp = ZoomBmp(temp, OriBmp.getWidth());
		bottomHeight = temp.getHeight();
		BitmapShader bs1 = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		p.setShader(bs1);
		// The shader's origin follows the canvas transform, so translating first lines the bottom
		// image up with the last bottomHeight rows. The translate back afterwards restores the
		// canvas for the middle strip.
		c.translate(0,OriBmp.getHeight() - bottomHeight);
		c.drawRect(0, 0, OriBmp.getWidth(), bottomHeight, p);
		c.translate(0, -OriBmp.getHeight() + bottomHeight);
		temp.recycle();
		removeHeight = topHeight + bottomHeight;
		removeHeight = OriBmp.getHeight() - removeHeight;
		// The middle image is drawn only when the top and bottom strips leave rows between them.
		// REPEAT tiles it vertically to fill whatever height remains.
		if(removeHeight > 0){
			if(mid.getClass().equals(String.class)){
				temp = BitmapFactory.decodeFile((String)mid);
			}else{
				temp = BitmapFactory.decodeResource(context.getResources(), (Integer)mid);
			}
			temp = ZoomBmp(temp, OriBmp.getWidth());
			BitmapShader bs2 = new BitmapShader(temp, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
			p.setShader(bs2);
			c.translate(0, topHeight);
			c.drawRect(0, 0, OriBmp.getWidth(), OriBmp.getHeight() - topHeight - bottomHeight, p);
			c.translate(0, -topHeight);  			
			temp.recycle();
		}			
		return OriBmp;
	}
	
	/**
	 * Draws the frame first, then fills the background under it. With DST_ATOP over a full-size
	 * rectangle, the framed pixels stay on top and the background shows only where they are
	 * transparent. A non-null bk_img takes precedence over bk_color.
	 */
	public static Bitmap DrawImageFrame(Context context, Object top, Object mid, Object bottom, Object bk_img, int bk_color, Bitmap OriBmp)
	{
		Bitmap temp = DrawImageFrame(context, top, mid, bottom, OriBmp);
		Canvas c = new Canvas(temp);
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		
		if(bk_img != null){
			Bitmap bk; 
			if(bk_img.getClass().equals(String.class)){
				bk = BitmapFactory.decodeFile((String)bk_img);
			}else{
				bk = BitmapFactory.decodeResource(context.getResources(), (Integer)bk_img);
			}
			bk = ZoomBmp(bk, temp.getWidth());
			BitmapShader bs = new BitmapShader(bk, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
			p.setShader(bs);
			c.drawRect(0, 0, temp.getWidth(), temp.getHeight(), p);
			bk.recycle();
		}else{
			p.setColor(bk_color);
			c.drawRect(0, 0, temp.getWidth(), temp.getHeight(), p);
		}
 		return temp;
	}
	
	/**
	 * 通过颜色滤镜id获取组合信息
	 * 
	 * @return 
	 * 	Type:Integer
	 * 	Key:(colorURI)	value:(int)
	 *  Key:(decorateURI)	value:(int)
	 *  Key:(frameURI)	value:(int)
	 */
	@Deprecated
	public static HashMap<String, Integer> GetComboInfo(int colorURI) {
		
		QLog.kv(ImageProcessor.class, "GetComboInfo", "colorURI", colorURI);
		
		HashMap<String, Integer> outMap = new HashMap<String, Integer>();
		
		outMap.put("colorURI", colorURI);
		
		switch (colorURI) {
		case 0:{					
			outMap.put("decorateURI", 0);
			outMap.put("frameURI", 0);
		}break;
		}
		
		return outMap;
	}
	
	/**
	 * 利用Paint透明度绘制mask
	 */
	public static Bitmap DrawMask(Bitmap dst, Bitmap mask, int degree)
	{
		Canvas c = new Canvas(dst);
		Paint p = new Paint();
		// degree is a percentage of full opacity. Example: 50 gives (int)(0.5 * 255) = 127. The
		// mask is drawn at the origin without scaling.
		p.setAlpha((int)(degree / 100F * 255 ));
		c.drawBitmap(mask, new Matrix(), p);
		return dst;
	}
}
