package cn.garmevio.foodcamera.blog.util;

import java.io.InputStream;

/**
 * HTTP GET：由 find_restaurant.topic.util.UrlConnectionUtil.get 完成。
 */
public class UrlConnectionUtil {
	/**
	 * The body of a 200 answer; any other status throws.
	 */
	public static InputStream get(String url) throws Exception {
		return cn.garmevio.foodcamera.find_restaurant.topic.util.UrlConnectionUtil.get(url);
	}
}
