package cn.garmevio.foodcamera.find_restaurant.net;

import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

/**
 * 请求地址匹配：WiFi 下改用 img-wifi 镜像。
 */
public class UrlMatchUtil {
	/**
	 * The URL to request for a full URL: on WiFi (Cons.WIFI_CONNECT) an img-m host is swapped for
	 * its img-wifi mirror; otherwise the URL is requested as given.
	 */
	public static String matchUrl(String url) {
		if (Cons.WIFI_CONNECT) {
			return url.replace("://img-m.", "://img-wifi.");
		}
		return url;
	}
}
