package cn.garmevio.foodcamera.blog.util;

import android.os.Environment;

/**
 * 微博模块的公共状态
 */
public class Constant {
	/**
	 * The host of the relative "mypoco/…" interfaces (QUtil.getHost, UrlMatchUtil), ending in "/".
	 */
	public static final String HOST = "http://img-m.foodcamera.example/";

	/**
	 * The app's folder on the SD card.
	 */
	public static String SD_ROOT = Environment.getExternalStorageDirectory().getPath() + "/foodCamera";

	/**
	 * Set by the list pages from QUtil.isWifi before they load; UrlMatchUtil picks the WiFi host by it.
	 */
	public static boolean WIFI_CONNECT = false;
}
