/*
 * Downloads a URL over HttpURLConnection into a cache file named by its MD5 and returns that path.
 * Data goes to a .tmp file first and is renamed into place only after a full copy, so the cache
 * name, which the exists check treats as a hit, is not created by a download that stops partway.
 */
package cn.garmevio.foodcamera.find_restaurant.img;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

//下载图片
public class DownloadImageOther {

	private static final String HttpURLConnection = null;
	//文件路径
	private File cacheDir;

	public DownloadImageOther(Context mContext, int type) {
		cacheDir = mContext.getCacheDir();
	}

	/**
	 * Picks foodCamera/test on external storage when mounted and SDUtils.isSDAvailable, else the
	 * app cache directory; dPath is not read.
	 */
	public DownloadImageOther(Context mContext, String dPath) {
		boolean isSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCard && SDUtils.isSDAvailable) {
			cacheDir = new File(
					Environment.getExternalStorageDirectory(),
					"foodCamera/test");
			if (!cacheDir.exists()) {
				boolean result = cacheDir.mkdirs();
				System.out.println("mkdir in sdcard result:" + result);
			}
		} else {
			cacheDir = mContext.getCacheDir();
		}

	}

	public String download(String path) throws Exception {
		// 确定文件名和文件位置
		File dFile = new File(cacheDir, MD5Utils.toMD5(path));
		String myPath = "";

		// 如果该文件已经存在于缓存中,就直接进行返回
		if (!dFile.exists()) {
			// 用户未曾下载过该文件
			URL url = new URL(path);
			HttpURLConnection conn = null;
			InputStream inStream = null;
			FileOutputStream outStream = null;
			File tmpFile = new File(cacheDir, dFile.getName() + ".tmp");
			boolean done = false;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				inStream = conn.getInputStream();
				outStream = new FileOutputStream(tmpFile);

				byte[] buffer = new byte[1024];
				int len = 0;

				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				outStream.close();
				// A failed rename is turned into an IOException so done stays false and the
				// temporary file is cleaned up.
				if (!tmpFile.renameTo(dFile)) {
					throw new IOException("rename failed: " + tmpFile);
				}
				done = true;
			} finally {
				// Close errors are ignored here so each later cleanup step still runs, ending with
				// disconnecting and deleting the leftover temporary file.
				if (outStream != null) {
					try { outStream.close(); } catch (IOException e) { }
				}
				if (inStream != null) {
					try { inStream.close(); } catch (IOException e) { }
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (!done) {
					tmpFile.delete();
				}
			}
			myPath = dFile.toString();
		} else {
			myPath = dFile.toString();
		}
		return myPath;
	}

	public static HashSet<String> uriSet = new HashSet<String>();
}
