/*
 * CreateBitmap and CreateFixBitmap only work out an output size and scale factors; Draw does all
 * pixel work into a newly created bitmap, so src stays with the caller.
 */
package tian.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 旋转、裁剪、缩放图片，结果总是一张新的可修改的Bitmap。
 */
public class MakeBmp
{
	/**
	 * 先顺时针旋转rotate度（90的倍数），ratio大于0时按宽高比ratio居中裁剪，
	 * 再等比缩放（放大或缩小）到w×h之内；h为-1时只按宽度w缩放。
	 */
	public static Bitmap CreateBitmap(Bitmap src, int w, int h, float ratio, int rotate, Bitmap.Config cfg)
	{
		// For 90 or 270 degrees the source height becomes the turned width.
		boolean swap = (rotate / 90) % 2 != 0;
		float rw = swap ? src.getHeight() : src.getWidth();
		float rh = swap ? src.getWidth() : src.getHeight();
		if(ratio > 0)
		{
			// Centre crop to the ratio: a 400x300 source with ratio 1 becomes 300x300.
			if(rw / rh > ratio)
				rw = rh * ratio;
			else
				rh = rw / ratio;
		}
		float scale = w / rw;
		// Fits both bounds: 300x300 with w 200 and h 100 takes 100/300 instead of 200/300, giving
		// 100x100.
		if(h > 0 && h / rh < scale)
			scale = h / rh;
		int outW = Math.max(1, Math.round(rw * scale));
		int outH = Math.max(1, Math.round(rh * scale));
		return Draw(src, outW, outH, scale, scale, rotate, cfg);
	}

	/**
	 * 旋转后输出正好w×h：mode 2按比例铺满并居中裁剪，其它mode拉伸。
	 */
	public static Bitmap CreateFixBitmap(Bitmap src, int w, int h, int mode, int rotate, Bitmap.Config cfg)
	{
		boolean swap = (rotate / 90) % 2 != 0;
		float sx = (float)w / (swap ? src.getHeight() : src.getWidth());
		float sy = (float)h / (swap ? src.getWidth() : src.getHeight());
		if(mode == 2)
			sx = sy = Math.max(sx, sy);
		return Draw(src, w, h, sx, sy, rotate, cfg);
	}

	/**
	 * 以原图中心对准输出中心，旋转后按sx、sy缩放画到outW×outH的新图上。
	 */
	private static Bitmap Draw(Bitmap src, int outW, int outH, float sx, float sy, int rotate, Bitmap.Config cfg)
	{
		Bitmap out = Bitmap.createBitmap(outW, outH, cfg);
		Matrix m = new Matrix();
		// Order matters: centre at the origin, turn around it, scale, then move to the output
		// centre.
		m.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
		m.postRotate(rotate);
		m.postScale(sx, sy);
		m.postTranslate(outW / 2f, outH / 2f);
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
