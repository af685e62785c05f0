/*
 * Opens a GET connection with a 30-second connect timeout and returns the response body stream,
 * following at most one redirect (301, 302 or 307) through the location header. On any other
 * non-200 status, or when the redirect target cannot be parsed or opened, it returns null, so
 * callers must check for null; exceptions from the first connection propagate to the caller.
 */
package cn.garmevio.foodcamera.find_restaurant.topic.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 传入URL字符串，获取其文件流
 *
 */

public class HttpManagerTZ {

	public static InputStream requestByGet(String urlStr) throws Exception {
		InputStream inputStream = null;
		URL url = new URL(urlStr);

		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setConnectTimeout(30000);
		urlConn.connect();
		if (urlConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
				|| urlConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
				|| urlConn.getResponseCode() == 307) {
			// 重定向：按location头重新请求
			String redirectUrl = urlConn.getHeaderField("location");
			Log.i("stone", "urlConn.getHeaderField(location)----"+redirectUrl);
			URL newUrl = null;
			try {
				newUrl = new URL(redirectUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return inputStream;
			}
			HttpURLConnection urlConnectionRedirect = null;
			try {
				urlConnectionRedirect = (HttpURLConnection) newUrl.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				return inputStream;
			}
			// The second connection reads its body directly, whatever its status;
			// HttpURLConnection.getInputStream throws an IOException for error codes, which
			// propagates out of this method.
			inputStream = urlConnectionRedirect.getInputStream();
			
		} else {
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = urlConn.getInputStream();
			} else {
				Log.i("stone", "Get方式请求失败");
			}
		}
       
		return inputStream;
	}
}
