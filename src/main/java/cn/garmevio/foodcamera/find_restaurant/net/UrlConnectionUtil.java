package cn.garmevio.foodcamera.find_restaurant.net;

import java.io.InputStream;

/**
 * HTTP GET：与 topic.util.UrlConnectionUtil.get 同一件事，由它完成。
 */
public class UrlConnectionUtil {
	/**
	 * The body of a 200 answer; any other status throws.
	 */
	public static InputStream getRequest(String url) throws Exception {
		return cn.garmevio.foodcamera.find_restaurant.topic.util.UrlConnectionUtil.get(url);
	}
}
