/*
 * Wraps native blur routines and keeps the current effect settings in statics shared by the whole
 * process. process reads sMode and runs the circle or linear path. Each path copies the bitmap
 * into an int array, scales the fractional settings to pixels, blurs in place and writes the
 * pixels back, so the bitmap must be mutable for setPixels.
 */
package my.CalneVex;

import android.graphics.Bitmap;

public class CalneVexProcess
{
	public static native int blur(int[] buffer, int w, int h, double sigma, int nradius);

	public static native int linearBlur(int[] buffer, int w, int h, int outer, int inner, float fangle, int cenx, int ceny, int subdiv, int blur);

	public static native int linearMask(int[] buffer, int w, int h, int outer, int inner, float fangle, int cenx, int ceny);

	public static native int cricleBlur(int[] buffer, int w, int h, int innerR, int outerR, int cenx, int ceny, int subdiv, int blur);

	public static native int circleMask(int[] buffer, int w, int h, int outer, int inner, int cenx, int ceny);

	/**
	 * The library loads when the class is first used, before any native call can run.
	 */
	static
	{
		System.loadLibrary("gauss_blur");
	}

	protected static float sLinearCenX = 0.5f;
	protected static float sLinearCenY = 0.5f;
	protected static float sLinearOuter = 0.2f;
	protected static float sLinearInner = 0.6f;
	protected static float sLinearAngle = 0.0f;

	public static void setLinearInfo(float cx, float cy, float outer, float inner, float fangle)
	{
		sLinearCenX = cx;
		sLinearCenY = cy;
		sLinearOuter = outer;
		sLinearInner = inner;
		sLinearAngle = fangle;
	}

	protected static float sCircleCenX = 0.5f;
	protected static float sCircleCenY = 0.5f;
	protected static float sCircleRadius = 0.3f;
	protected static float sCircleSpace = 0.1f;

	public static void setCircelInfo(float cx, float cy, float radius, float space)
	{
		sCircleCenX = cx;
		sCircleCenY = cy;
		sCircleRadius = radius;
		sCircleSpace = space;
	}

	protected static int sBlur = 3;
	public static final int MODE_CIRCLE = 0;
	public static final int MODE_LINEAR = 1;
	protected static int sMode = MODE_CIRCLE;

	public static void setBlur(int blur)
	{
		sBlur = blur;
	}

	public static void setMode(int mode)
	{
		sMode = mode;
	}

	/**
	 * Scales the current mode's outer fraction by 4: the defaults give 0.2 * 4 = 0.8 for linear
	 * and 0.1 * 4 = 0.4 for circle, and an unknown mode gives 0.
	 */
	public static float getOuterVal()
	{
		if(sMode == MODE_LINEAR)
			return sLinearOuter * 4;
		else if(sMode == MODE_CIRCLE)
			return sCircleSpace * 4;

		return 0.0f;
	}

	public static int getBlur()
	{
		return sBlur;
	}

	public static int getMode()
	{
		return sMode;
	}

	/**
	 * Leaves sLinearCenX and sLinearCenY as they are.
	 */
	public static void reset()
	{
		sLinearOuter = 0.2f;
		sLinearInner = 0.6f;
		sLinearAngle = 0.0f;

		sCircleCenX = 0.5f;
		sCircleCenY = 0.5f;
		sCircleRadius = 0.3f;
		sCircleSpace = 0.1f;
		sBlur = 3;
		sMode = MODE_CIRCLE;
	}

	public static void process(Bitmap src)
	{
		if(sMode == MODE_CIRCLE)
			circleProcess(src);
		else if(sMode == MODE_LINEAR)
			linearProcess(src);
	}

	public static void linearProcess(Bitmap src)
	{
		// && binds tighter than ||, so this returns when src is null or when both widths are zero.
		if(src == null || sLinearInner == 0 && sLinearOuter == 0)
			return;
		int bmpW = src.getWidth();
		int bmpH = src.getHeight();

		int[] pixels = new int[bmpW * bmpH];
		src.getPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);

		int size = bmpW > bmpH ? bmpW : bmpH;
		// Blur strength scales with the longer side against 480 in integer math: sBlur 3 on a 1920
		// px side gives 3 * 1920 / 480 = 12, and on a 400 px side 1200 / 480 = 2.
		int tmpBlur = sBlur * size / 480;

		int cenx = (int)(bmpW * sLinearCenX);
		int ceny = (int)(bmpH * sLinearCenY);

		// Both widths are fractions of the height: on a 1080 px tall image the defaults give 216
		// and 648.
		int outer = (int)(bmpH * sLinearOuter);
		int inner = (int)(bmpH * sLinearInner);

		CalneVexProcess.linearBlur(pixels, bmpW, bmpH, outer, inner, sLinearAngle, cenx, ceny, 5, tmpBlur);

		src.setPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);
	}

	public static void circleProcess(Bitmap src)
	{
		if(src == null || sCircleRadius == 0 && sCircleSpace == 0)
			return;

		int bmpW = src.getWidth();
		int bmpH = src.getHeight();

		int[] pixels = new int[bmpW * bmpH];
		src.getPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);
		int size = bmpW > bmpH ? bmpW : bmpH;
		int tmpBlur = sBlur * size / 480;

		// Radius and space both scale by the width, and the space is added to the radius to get
		// the outer ring: width 1000 with the defaults passes 300 and 400.
		int outer = (int)(bmpW * sCircleRadius);
		int inner = (int)(bmpW * sCircleSpace);

		CalneVexProcess.cricleBlur(pixels, bmpW, bmpH, outer, outer + inner, (int)(bmpW * sCircleCenX), (int)(bmpH * sCircleCenY), 5, tmpBlur);

		src.setPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);
	}

}
