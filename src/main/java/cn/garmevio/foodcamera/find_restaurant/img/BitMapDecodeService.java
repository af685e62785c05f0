/*
 * Decodes an image at reduced size: one stream is read only for dimensions, then a second stream
 * over the same image is decoded with a power-of-two sample size, and any exception yields null.
 */
package cn.garmevio.foodcamera.find_restaurant.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

//先从第一个流读取图片尺寸，再从第二个流解码图片
public class BitMapDecodeService {

	public Bitmap decodeStream(InputStream is,InputStream is2,int requestWidth){
		Bitmap b = null;
		try{
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			final int REQUIRED_SIZE = requestWidth;
			int width_tmp = o.outWidth;
			int hight_tmp = o.outHeight;
			is.close();
			int scale=1;
			// Doubles the sample size while both halved sides stay at least requestWidth; e.g.
			// 1600x1200 with 300 gives scale 4, decoding about 400x300.
			while(true){
				if(width_tmp / 2 < REQUIRED_SIZE
						|| hight_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				hight_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(is2, null, o2);
			is2.close();
		}catch(Exception e){
		}
		return b;
	}
}
