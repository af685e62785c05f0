/*
 * Caches downloaded images on disk under the MD5 of their URL and returns the local file path,
 * going to the network only when that file does not yet exist.
 */
package cn.garmevio.foodcamera.find_restaurant.img;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

//下载网络图片
public class DownloadImage {

	//文件路径
	private File cacheDir;

	public DownloadImage(Context mContext, int type) {
		cacheDir = mContext.getCacheDir();
	}

	/**
	 * Uses foodCamera/ on external storage when mounted and SDUtils.isSDAvailable, created with a
	 * single mkdir, otherwise the app cache directory; dPath is not read.
	 */
	public DownloadImage(Context mContext, String dPath) {
		boolean isSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCard && SDUtils.isSDAvailable) {
			cacheDir = new File(
					Environment.getExternalStorageDirectory(),
					"foodCamera/");
			if (!cacheDir.exists()) {
				boolean result = cacheDir.mkdir();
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
			InputStream inStream = UrlConnectionUtil.getRequest(path);
			FileOutputStream outStream = null;
			// Set only after every byte is written and the output is closed, so any exception
			// during the copy leaves it false and the file is removed.
			boolean complete = false;
			try {
				outStream = new FileOutputStream(dFile, true);

				byte[] buffer = new byte[1024];
				int len = 0;

				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				outStream.close();
				complete = true;
			} finally {
				// The input is closed first; the inner finally still runs if that close throws, so
				// an incomplete file is deleted either way.
				try {
					inStream.close();
				} finally {
					if (!complete) {
						dFile.delete();
						if (outStream != null) {
							outStream.close();
						}
					}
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
