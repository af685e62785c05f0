package cn.garmevio.foodcamera.blog.at;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of the friends APIs.
 */
public class SyncHttp {

	/** The request under way; cancelling the @ screen's loading dialog disconnects it. */
	public static HttpURLConnection conn;

	/** The body of url as UTF-8 text, or null when the request fails. */
	public String httpGet(String url) {
		if (url == null) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			conn = connection;
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ExceptionMsg.addErrMsg("HTTP " + connection.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			ExceptionMsg.addErrMsg(e.toString());
			return null;
		}
	}
}
