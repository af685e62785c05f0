/*
 * Reads screen size and converts between dp and px using the display density of a Context.
 * Instance methods use the Context given to the constructor, and the static ones use a Context
 * passed on each call, with the same arithmetic. Each conversion also logs density and densityDpi
 * under the tag "Screen".
 */
package cn.garmevio.foodcamera.init;

import android.content.Context;
import android.util.Log;

public class Screen {
	/**
	 * Held for the object's whole lifetime, so whatever Context is passed in stays referenced as
	 * long as this Screen does.
	 */
	private Context context;
	public Screen(Context context){
		this.context = context;
	}
	public  int getWidth(){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	public  int getHeight(){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px( float dipValue){ 
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.i("Screen", "density:"+String.valueOf(scale));
		Log.i("Screen", "densityDpi:"+String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		// Adding 0.5 before the int cast rounds to the nearest value for non-negative results: 11
		// dp at density 1.5 is 16.5 + 0.5 = 17.0, giving 17 px. Negative results truncate toward
		// zero, so -11 dp gives -16.
		return (int) (dipValue * scale + 0.5f); 
	} 

	/** 
	* 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	*/ 
	public int px2dip( float pxValue){ 
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.i("Screen", "density:"+String.valueOf(scale));
		Log.i("Screen", "densityDpi:"+String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		// The same rounding in the other direction: 25 px at density 1.5 is 16.67 + 0.5 = 17.17,
		// giving 17 dp.
		return (int) (pxValue / scale + 0.5f); 
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue){ 
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.i("Screen", "density:"+String.valueOf(scale));
		Log.i("Screen", "densityDpi:"+String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		return (int) (dipValue * scale + 0.5f); 
	} 

	/** 
	* 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	*/ 
	public static int px2dip(Context context, float pxValue){ 
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.i("Screen", "density:"+String.valueOf(scale));
		Log.i("Screen", "densityDpi:"+String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		return (int) (pxValue / scale + 0.5f); 
	}
}
