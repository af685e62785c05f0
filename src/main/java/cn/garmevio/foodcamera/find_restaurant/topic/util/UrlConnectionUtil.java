/*
 * Runs a GET through the Apache HttpClient with a 30-second connection timeout and returns the
 * response entity's content stream when the status is 200; any other status throws a generic
 * Exception, so callers never receive null.
 */
package cn.garmevio.foodcamera.find_restaurant.topic.util;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class UrlConnectionUtil {
	public static InputStream get(String url) throws Exception {
		HttpGet httpRequest = new HttpGet(url);
		 HttpClient httpClient = new DefaultHttpClient();
		 httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return httpResponse.getEntity().getContent();
		} else {
			throw new Exception("conn exception");
		}
	}
}
