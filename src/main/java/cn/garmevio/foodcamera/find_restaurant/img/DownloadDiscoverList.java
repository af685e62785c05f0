/*
 * Keeps a disk cache of downloaded files keyed by the MD5 of their URL: the constructor picks the
 * cache directory once, and download returns the local path, fetching through UrlConnectionUtil
 * only when no cached file exists yet.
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

//下载数据列表文件
public class DownloadDiscoverList {

	//文件路径
	private File cacheDir;

	/**
	 * Uses the app cache directory itself; type is not read.
	 */
	public DownloadDiscoverList(Context mContext, int type) {
		cacheDir = mContext.getCacheDir();
	}

	/**
	 * Prefers foodCamera/discoverimage on external storage when it is mounted and
	 * SDUtils.isSDAvailable, otherwise the same subpath under the app cache; dPath is not read.
	 */
	public DownloadDiscoverList(Context mContext, String dPath) {
		boolean isSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDCard && SDUtils.isSDAvailable) {
			cacheDir = new File(
					Environment.getExternalStorageDirectory(),
					"foodCamera/discoverimage");
			if (!cacheDir.exists()) {
				boolean result = cacheDir.mkdirs();
				System.out.println("mkdir in sdcard result:" + result);
			}
		} else {
			cacheDir = new File(mContext.getCacheDir(),
					"foodCamera/discoverimage");
			cacheDir.mkdirs();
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
			try {
				FileOutputStream outStream = new FileOutputStream(dFile, true);
				try {
					byte[] buffer = new byte[1024];
					int len = 0;

					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					outStream.close();
				}
			} catch (Exception e) {
				dFile.delete();
				throw e;
			} finally {
				inStream.close();
			}
			myPath = dFile.toString();
		} else {
			myPath = dFile.toString();
		}
		return myPath;
	}

	public static HashSet<String> uriSet = new HashSet<String>();
}
