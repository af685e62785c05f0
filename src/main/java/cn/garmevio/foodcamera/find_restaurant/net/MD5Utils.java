/*
 * Returns the cache file name for a URL by handing it to MD5.getMd5s unchanged.
 */
package cn.garmevio.foodcamera.find_restaurant.net;

import cn.garmevio.foodcamera.find_restaurant.topic.util.MD5;

/**
 * 缓存文件名用的MD5
 */
public class MD5Utils {
	/**
	 * 32 lower-case hex digits (topic.util.MD5).
	 */
	public static String toMD5(String s) {
		return MD5.getMd5s(s);
	}
}
