/*
 * Decodes an image in two passes. The first reads only the dimensions; the second decodes with a
 * power-of-two sample size chosen so that both sides stay at least requestWidth.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitMapDecodeService {
	
	public Bitmap decodeStream(InputStream in1, InputStream in2, int requestWidth) {

		Bitmap bmp = null;
		try {
			BitmapFactory.Options o1 = new BitmapFactory.Options();
			o1.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in1, null, o1);
			  
			final int REQUIRED_SIZE = requestWidth;
			int width_tmp = o1.outWidth, hight_tmp = o1.outHeight;
			int scale = 1;
			in1.close();
			// Halves while both halves still reach the request. Example: 1200x900 with request 300
			// halves once to 600x450 (scale 2), then stops because 225 < 300.
			while (true) {
				if (width_tmp / 2 >= REQUIRED_SIZE && hight_tmp / 2 >= REQUIRED_SIZE) {
					width_tmp /= 2;
					hight_tmp /= 2;
					scale *= 2;
				} else {
					break;
				}
			}
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bmp = BitmapFactory.decodeStream(in2, null, o2);
			
			in2.close();
			
		} catch (Exception e) {
			// Any failure, including a close that throws, yields null rather than an exception.
			bmp = null;
		}
		
		return bmp;
	}
}
