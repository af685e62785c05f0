package cn.garmevio.foodcamera.blog.util;

import cn.garmevio.foodcamera.find_restaurant.topic.util.HttpManagerTZ;

import java.io.InputStream;

/**
 * 传入URL字符串，获取其文件流：由 HttpManagerTZ.requestByGet 完成。
 */
public class HttpManager {
	/**
	 * The body stream, following one redirect; null when the answer is neither 200 nor a redirect.
	 */
	public static InputStream executeGet(String url) throws Exception {
		return HttpManagerTZ.requestByGet(url);
	}
}
