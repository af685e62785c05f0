package cn.garmevio.utils;

import android.graphics.Matrix;

/**
 * 图片元素的命中测试
 */
public class TianUtils {
	/**
	 * True when (x, y) lies inside the rectangle (0, 0, w, h) as the 3x3 matrix values v place it
	 * on the view: the point is mapped back through the inverse matrix and tested there.
	 */
	public static boolean IsSelectTarget(float[] v, int w, int h, float x, float y) {
		Matrix matrix = new Matrix();
		matrix.setValues(v);
		Matrix inverse = new Matrix();
		if (!matrix.invert(inverse)) {
			return false;
		}
		float[] pt = {x, y};
		inverse.mapPoints(pt);
		return pt[0] >= 0 && pt[0] <= w && pt[1] >= 0 && pt[1] <= h;
	}
}
