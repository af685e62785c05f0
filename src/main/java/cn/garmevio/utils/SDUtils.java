package cn.garmevio.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD卡状态：isSDAvailable 由启动页写入，缓存目录的选择都读它。
 */
public class SDUtils {
	/**
	 * Set by InitActivity once the splash is over; false until then.
	 */
	public static boolean isSDAvailable = false;

	/**
	 * True when external storage is mounted and its root can be written.
	 */
	public static boolean isAvailable(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File root = Environment.getExternalStorageDirectory();
		return root != null && root.canWrite();
	}
}
