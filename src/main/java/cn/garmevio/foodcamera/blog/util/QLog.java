package cn.garmevio.foodcamera.blog.util;

import android.util.Log;

/**
 * 调试日志，写到 logcat 的 "QLog" 标签下。
 */
public class QLog {
	private static final String TAG = "QLog";

	public static void log(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * tag is the object (or class) that logs; its class name leads the line.
	 */
	public static void log(Object tag, String msg) {
		Log.d(TAG, name(tag) + ": " + msg);
	}

	/**
	 * One key and its value, as seen in method (which may be null) of tag.
	 */
	public static void kv(Object tag, String method, String key, Object value) {
		Log.d(TAG, name(tag) + (method == null ? "" : "." + method) + ": " + key + "=" + value);
	}

	private static String name(Object tag) {
		if (tag == null) {
			return "null";
		}
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		return c.getName().substring(c.getName().lastIndexOf('.') + 1);
	}
}
