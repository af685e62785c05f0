/*
 * Rescales bitmaps while keeping their aspect ratio, either writing a JPEG whose longer side is
 * 500 pixels or returning a bitmap of a given width.
 */
package cn.garmevio.foodcamera.find_restaurant.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

//图片的等比压缩
public class ImageCompress {

	public static void compress(Context context, File file, Bitmap bm,String filename,int imageQuality)throws Exception{
		File tempFile = null;
		// 得到图片的宽，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		float xy = (float) width / height;
		int resizeWidth, resizeHeight;
		// The longer side becomes 500, and a square image takes the else branch. E.g. 1000x800
		// gives ratio 1.25, so 500x400 and scale 0.5 on both axes.
		if (width > height) {
			resizeWidth = 500;
			resizeHeight = (int) (resizeWidth / xy);
		} else {
			resizeHeight = 500;
			resizeWidth = (int) (resizeHeight * xy);
		}

		float scaleWidth = ((float) resizeWidth) / width;
		float scaleHeight = ((float) resizeHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizeBitmap = null;

		resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width,
				height, matrix, true);

		tempFile = new File(file, filename);
		FileOutputStream out = new FileOutputStream(tempFile);
		try {
			resizeBitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality,
					out);
		} finally {
			out.close();
		}
	}

	/**
	 * Scales bm to width w with height w divided by the aspect ratio, e.g. 800x600 to w=400 gives
	 * 400x300. When it scales, bm is recycled, so callers must use only the result; a bm already w
	 * wide is returned as is, and null gives null.
	 */
	public static Bitmap getCompressBmp(Bitmap bm,int w){
		Bitmap resizedBitmap =null;
		if(bm!=null){
			int width = bm.getWidth();
			int height = bm.getHeight();
			if(width!=w){
				float xy = (float) width / height;
				int resizeWidth, resizeHeight;
				resizeWidth = w;
				resizeHeight = (int) (resizeWidth / xy);

				float scaleWidth = ((float) resizeWidth) / width;
				float scaleHeight = ((float) resizeHeight) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
				if(!bm.isRecycled()){
					bm.recycle();
				}
			}else{
				resizedBitmap = bm;
			}
		}
		return resizedBitmap;
	}
}
