/*
 * Caches downloads keyed by a URL plus a time string: the file name is MD5Utils.toMD5(path +
 * time). The same URL with a new time value therefore maps to a new cache file, and the old file
 * stays on disk. The two-argument download() reuses an existing file, while the overload taking an
 * extra int always deletes and refetches. The constructors choose the directory the same way as
 * the other downloaders in this package.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadImage_time {

	private File cacheDir;
	public static HashSet<String> uriSet = new HashSet<String>();

	public DownloadImage_time(Context mContext, int userid) // 始终使用应用内部缓存目录
	{
		this.cacheDir = (mContext.getCacheDir());
	}

	public DownloadImage_time(Context mContext)// 优先使用SD卡缓存目录
	{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& SDUtils.isSDAvailable) {
			this.cacheDir = new File(Environment.getExternalStorageDirectory(),
					"foodCamera");
			if (!cacheDir.exists()) {
				System.out.println("mkdir in sdcard result:"
						+ cacheDir.mkdir());
			}
		} else {
			this.cacheDir = (mContext.getCacheDir());
		}
	}

	public String download(String path, String time) throws Exception {

		// Path and time are joined with no separator, so path "a1" with time "2" and path "a" with
		// time "12" hash the same text "a12" and share one file.
		File dFile = new File(cacheDir, MD5Utils.toMD5(path + time));
		String myPath;
		// An existing file is returned without a network call; on any failure the catch deletes
		// the partial file, so the next call fetches again.
		if (!dFile.exists()) {
			InputStream inStream = UrlConnectionUtil.getRequest(path);
			try {
				FileOutputStream outStream = new FileOutputStream(dFile, true);
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					// The inner finally closes the output stream before the catch runs, so the
					// delete acts on a closed file.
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
	/**
	 * The int argument only selects this overload, which removes any cached copy first and always
	 * downloads.
	 */
	public String download(String path, String time,int x) throws Exception {

		File dFile = new File(cacheDir, MD5Utils.toMD5(path + time));
		if(dFile.exists())
			dFile.delete();
			InputStream inStream = UrlConnectionUtil.getRequest(path);
			try {
				FileOutputStream outStream = new FileOutputStream(dFile, true);
				try {
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					outStream.close();
				}
			} finally {
				inStream.close();
			}
		return dFile.toString();

	}

}
