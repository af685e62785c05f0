/*
 * Action codes for brightness, contrast, saturation, white balance and sharpen, using the
 * consecutive values 0x2020 to 0x2024.
 */
package cn.garmevio.foodcamera.beauty;

public class BigImageAction extends EffectType{
	
	/***
	 * 亮度
	 */
	public static final int BRIGHTNESS = 0x2020;
	
	/**
	 * 对比度
	 */
	public static final int CONTRAST = 0x2021;
	
	/**
	 * 饱和度
	 */
	public static final int SATURATION = 0x2022;
	
	/**
	 * 白平衡
	 */
	public static final int WHITE_BALANCE = 0x2023;
	
	/**
	 * 锐化
	 */
	public static final int SHARPEN = 0x2024;
	

}
