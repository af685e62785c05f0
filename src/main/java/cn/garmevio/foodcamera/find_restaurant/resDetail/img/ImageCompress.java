/*
 * Scales a bitmap to exactly requestWidth wide, keeping its aspect ratio, and recycles the
 * original once a new bitmap has been made. A null input returns null, and a bitmap already at
 * that width is returned unchanged.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.img;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageCompress {
	
	public static Bitmap getCompressBmp(Bitmap bmpOrg, int requestWidth) {
		
		Bitmap compressBmp = null;
		if (bmpOrg != null) {
			int w0 = bmpOrg.getWidth();
			int h0 = bmpOrg.getHeight();
			if (w0 != requestWidth) {
				// 计算压缩比
				float ratio0 = (float)w0 / h0;
				// Example: 600x450 at 300 gives ratio 1.333, h1 = 225, and both scale factors 0.5.
				int w1 = requestWidth;
				int h1 = (int)(w1 / ratio0);
	
				// 压缩原图像
				float scaleWidth = ((float) w1) / w0;
				float scaleHeight = ((float) h1) / h0;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				compressBmp = Bitmap.createBitmap(bmpOrg, 0, 0, w0, h0, matrix, true);
				if (bmpOrg != null && !bmpOrg.isRecycled()) {
					bmpOrg.recycle();
				}
			} else {
				compressBmp = bmpOrg;
			}
		}
		
		return compressBmp;
	}
	
}
