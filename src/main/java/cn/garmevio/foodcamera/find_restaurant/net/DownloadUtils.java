package cn.garmevio.foodcamera.find_restaurant.net;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 下载XML并按key缓存：foodCamera/<key>/<md5(url)>, on the SD card when it is usable, else in the
 * cache dir. The pages wipe their key's folder on refresh, so a cached answer is reused until then.
 */
public class DownloadUtils {
	private File cacheDir;

	public DownloadUtils(Context context, String key) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera/" + key);
		} else {
			cacheDir = new File(context.getCacheDir(), "foodCamera/" + key);
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The cached answer for url, downloading it first when there is none.
	 */
	public InputStream getXMLInputStream(String url) throws Exception {
		File file = new File(cacheDir, MD5Utils.toMD5(url));
		if (!file.exists()) {
			InputStream in = UrlConnectionUtil.getRequest(url);
			FileOutputStream out = null;
			boolean done = false;
			try {
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				done = true;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ignored) {
					}
				}
				if (!done) {
					file.delete();
				}
				in.close();
			}
		}
		return new FileInputStream(file);
	}
}
