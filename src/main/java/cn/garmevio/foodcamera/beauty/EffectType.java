/*
 * Integer codes for filter effects, all in the 0x2000 range. Values are not declared in numeric
 * order: EFFECT_SUNSET is 0x2012, then the block from EFFECT_REDSUN (0x201b) to EFFECT_FOODCOLOR
 * (0x2015) runs downward. Any code that lists or sorts effects has to go by the values, not by the
 * declaration order.
 */
package cn.garmevio.foodcamera.beauty;

/**
 * 效果参数
 */

public class EffectType {
	//滤镜
	public static final int EFFECT_XPROIIFILTER = 0x2001;
	public static final int EFFECT_LOMOFI = 0x2002;
	public static final int EFFECT_F1977 = 0x2003;
	public static final int EFFECT_STUDIO = 0x2004;
	public static final int EFFECT_CERBBEAN = 0x2005;
	public static final int EFFECT_POLAROID_G = 0x2006;
	public static final int EFFECT_POLAROID_Y = 0x2007;
	public static final int EFFECT_COLORFEVERRED = 0x2008;
	public static final int EFFECT_COLORFEVERYELLOW = 0x2009;
	public static final int EFFECT_SKETCH = 0x200a;
	public static final int EFFECT_COLORFEVERGRAY = 0x200b;
	public static final int EFFECT_COLORFEVERRED2 = 0x200c;
	public static final int EFFECT_COLORFEVERRED3 = 0x200d;
	public static final int EFFECT_COLORFEVERGREEN = 0x200e;
	/**
	 * 0x200f lies between EFFECT_COLORFEVERGREEN and this value and has no name here.
	 */
	public static final int EFFECT_COLORFEVERGREEN2 = 0x2010;
	public static final int EFFECT_COLORFEVERYELLOW2 = 0x2011;
	public static final int EFFECT_SUNSET = 0x2012;
	public static final int EFFECT_REDSUN = 0x201b;
	public static final int EFFECT_GRANDBLUE = 0x201a;
	public static final int EFFECT_MAGICKPURPLE = 0x2019;
	public static final int EFFECT_HDR = 0x2018;
	public static final int EFFECT_HDRRED = 0x2017;
	public static final int EFFECT_HDRDARKENBLUE = 0x2016;
	public static final int EFFECT_FOODCOLOR = 0x2015;
	public static final int EFFECT_HOLIDAY = 0x201d;
	public static final int EFFECT_WHITENING = 0x201c;
	public static final int EFFECT_WINTER = 0x201e;
	public static final int EFFECT_PORTRAIT_HDR = 0x201f;
	public static final int EFFECT_VIVO = 0x2025;
	public static final int EFFECT_SCRATCHES = 0x2026;
	public static final int EFFECT_FOODCOLOR_NEW = 0x2027;

	/**
	 * These four continue from EFFECT_FOODCOLOR_NEW (0x2027), running 0x2028 through 0x202b. A new
	 * code has to avoid every value above, because these are plain ints and nothing checks for
	 * duplicates.
	 */
	public static final int EFFECT_f11 = 0x2028;
	public static final int EFFECT_f12 = 0x2029;
	public static final int EFFECT_f13 = 0x202a;
	public static final int EFFECT_f14 = 0x202b;

}
