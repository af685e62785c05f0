package cn.garmevio.foodcamera.blog.at;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import my.PickImages.ImgAndPath;

/**
 * Stores downloaded images at once as &lt;folder&gt;/&lt;fileId&gt;.img, where the item's url is
 * the file id; AsynImageLoader reads them back from there.
 */
public class ImageSaveUtils {

	public static String getCurFolderPath() {
		File folder = new File(Environment.getExternalStorageDirectory(), "foodCamera/atImages");
		folder.mkdirs();
		return folder.getPath();
	}

	public static void addItem(ImgAndPath item) {
		save(item, getCurFolderPath());
	}

	static void save(ImgAndPath item, String folder) {
		try {
			OutputStream out = new FileOutputStream(new File(folder, item.getUrl() + ".img"));
			item.getImg().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.w("ImageSaveUtils", "save " + item.getUrl(), e);
		}
	}
}
