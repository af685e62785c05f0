package cn.garmevio.foodcamera.blog.util;

import java.util.Map;

/**
 * 接口地址拼接：主机 + 相对路径 + 参数
 */
public class UrlMatchUtil {
	/**
	 * Constant.HOST (its img-wifi mirror when Constant.WIFI_CONNECT is set) followed by path and
	 * then each parameter as "k=v&". Paths that take parameters end in '?'; values go in as the
	 * callers give them. params may be null.
	 */
	public static String matchUrl(String path, Map<String, String> params) {
		String host = Constant.HOST;
		if (Constant.WIFI_CONNECT) {
			host = host.replace("://img-m.", "://img-wifi.");
		}
		StringBuilder sb = new StringBuilder(host).append(path);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		return sb.toString();
	}
}
