/*
 * Checks whether external storage is mounted and makes fixed-size, centre-cropped,
 * rotation-corrected RGB_565 thumbnails from image files. cropBitmapThumb decodes in two passes.
 * The first reads only the bounds to choose a sample size. The second decodes the pixels and draws
 * them into a w×h bitmap through one matrix.
 */
package my.PickImages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Environment;

import cn.garmevio.foodcamera.beauty.Utils;

import java.io.File;

/*
 * 主要方法：
 * 1、判断SD卡是否存在
 * */
public class ImageUtils {

	/*
	 * 判断sd卡状况
	 * 
	 * */
	public static boolean getSdCardStates(){
		boolean flag = false;
		String sdCardStates = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(sdCardStates))
			flag = true;
		// True only for MEDIA_MOUNTED; read-only or removed storage gives false.
		return flag;
	}
	
	public static Bitmap loadImageFromStrOfUrl(String strOfUrl, int w, int h) {
		File  loadFile = new File(strOfUrl);
		
		// A missing file gives null without trying to decode it.
		if(loadFile.exists())
			return cropBitmapThumb(strOfUrl, w, h);
		else
			return null;
	}
	
	public static Bitmap cropBitmapThumb(String strOfUrl, int w, int h) {
		Bitmap outBmp = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			// Rotation in degrees. When it is not a multiple of 180, the image's width will fill
			// the thumbnail's height, so the checks below swap w and h.
			int ratote = Utils.getJpgRotation(strOfUrl);
			
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strOfUrl,options);
			if(ratote % 180 == 0)
			{
				// The sample size is the smaller of the two per-axis ratios, and is set only when
				// both sides exceed the target, so the decoded image still covers w×h. For
				// example, 4000×3000 into 200×200 gives min(20, 15) = 15, which the decoder may
				// round down to a power of two.
				if (options.outWidth > w && options.outHeight > h) {
					int widthSmpSize = options.outWidth / w;
					int heightSmpSize = options.outHeight / h;
					options.inSampleSize = widthSmpSize < heightSmpSize ? widthSmpSize : heightSmpSize;
				}
			}else{
				if (options.outWidth > h && options.outHeight > w) {
					int widthSmpSize = options.outWidth / h;
					int heightSmpSize = options.outHeight / w;
					options.inSampleSize = widthSmpSize < heightSmpSize ? widthSmpSize : heightSmpSize;
				}
			}
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap inBmp = BitmapFactory.decodeFile(strOfUrl,options);
			if (inBmp == null)
			{
				return null;
			}
			// The larger ratio is chosen so the scaled image covers the whole thumbnail and the
			// overflow is cropped. For example, 500×375 into 200×200 gives max(0.4, 0.533) =
			// 0.533, about 267×200.
			float scale = 1.0f;
			if(ratote % 180 == 0)
			{
				float widthRatio = (float) w / (float) inBmp.getWidth();
				float heightRatio = (float) h / (float) inBmp.getHeight();
				scale = widthRatio > heightRatio ? widthRatio : heightRatio;
			}else{
				float widthRatio = (float) w / (float) inBmp.getHeight();
				float heightRatio = (float) h / (float) inBmp.getWidth();
				scale = widthRatio > heightRatio ? widthRatio : heightRatio;
			}
			outBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			float rota_x = (w - inBmp.getWidth()) / 2;
			float rota_y = (h - inBmp.getHeight()) / 2;
			Matrix matrix = new Matrix();
			// Order matters: centre the source on the output, scale about the output centre, then
			// rotate about that same centre.
			matrix.postTranslate(rota_x, rota_y);
			matrix.postScale(scale, scale, w / 2, h / 2);
			matrix.postRotate(ratote, w / 2, h / 2);
			Canvas canvas = new Canvas(outBmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(inBmp, matrix, null);			
		} catch (Exception e) {
			// Any exception while decoding or drawing yields null, the same as an unreadable file.
			outBmp = null;
		}
		return outBmp;
	}
	
}
