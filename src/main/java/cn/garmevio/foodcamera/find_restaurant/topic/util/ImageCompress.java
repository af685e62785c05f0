/*
 * Scales bitmaps with a Matrix to a target size, keeping the aspect ratio, and either writes the
 * result as a JPEG file or returns it. compress fits the longer side to 500 pixels, while
 * getCompressBmp fixes the width to a requested value.
 */
package cn.garmevio.foodcamera.find_restaurant.topic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

/**
 * bmp压缩工具类
 * 
 * 
 */
public class ImageCompress {

	public static void compress(Context context, File parentDir,
			Bitmap bmpOrg, String fileName, int qualityInt) throws Exception {

		// 源图片宽、高
		int oldWidthInt = bmpOrg.getWidth();
		int oldHeightInt = bmpOrg.getHeight();
		// 转换宽高比例系数
		float d = (float) oldWidthInt / oldHeightInt;
		// 缩放目标宽、高
		int targetWidthInt, targetHeightInt;
		// 长宽比大于1
		if (oldWidthInt > oldHeightInt) {
			float f = 500;
			targetWidthInt = (int) f;
			targetHeightInt = (int) (targetWidthInt / d);
		} else {
			float f = 500;
			targetHeightInt = (int) f;
			targetWidthInt = (int) (targetHeightInt * d);
		}

		// 计算缩放系数
		float scaleWidth = (float) targetWidthInt / oldWidthInt;
		float scaleHeight = (float) targetHeightInt / oldHeightInt;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap bmp = Bitmap.createBitmap(bmpOrg, 0, 0, oldWidthInt,
				oldHeightInt, matrix, true);

		File file = new File(parentDir, fileName);
		// The stream is closed in finally so the file handle is released even if writing the JPEG
		// throws.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, qualityInt, fos);
		} finally {
			fos.close();
		}
	}
	
	public static Bitmap getCompressBmp(Bitmap bmpOrg, int requestWidth) {
		Bitmap bmp = null;

		if (bmpOrg != null) {
			// 源图片宽、高
			int oldWidthInt = bmpOrg.getWidth();
			int oldHeightInt = bmpOrg.getHeight();
			// 缩放目标宽、高
			int targetWidthInt, targetHeightInt;

			// For example, 800x400 with requestWidth 400 gives d=2.0 and a target of 400x200.
			if (oldWidthInt != requestWidth) {
				// 转换宽高比例系数
				float d = (float) oldWidthInt / oldHeightInt;

				targetWidthInt = requestWidth;
				targetHeightInt = (int) (targetWidthInt / d);

				// 计算缩放系数
				float scaleWidth = (float) targetWidthInt / oldWidthInt;
				float scaleHeight = (float) targetHeightInt / oldHeightInt;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);

				bmp = Bitmap.createBitmap(bmpOrg, 0, 0, oldWidthInt,
						oldHeightInt, matrix, true);
				
				// Once scaled, the source bitmap is recycled, so the caller must not draw it
				// afterwards; when no scaling is needed the same object is returned and nothing is
				// recycled.
				if(!bmpOrg.isRecycled()) {
					bmpOrg.recycle();
				}
			} else {
				bmp = bmpOrg;
			}
		}
		
		return bmp;
	}
}
