// Stand-in for the QZone sign-in SDK (com.tencent.tauth), which no registry serves: a plain
// version of the members the project's code calls, so that code builds and runs.
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The QZone open API calls: each runs on its own thread and reports to its Callback.
 */
public class TencentOpenAPI {

	private static final String GRAPH = "https://graph.qq.com/";
	private static final String BOUNDARY = "----tauth" + Long.toHexString(System.nanoTime());

	/** Asks for the openid of a token; onSuccess gets an OpenId. */
	public static void openid(final String accessToken, final Callback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The reply is JSONP: callback( {"client_id":"..","openid":".."} );
					String reply = request(GRAPH + "oauth2.0/me?access_token=" + URLEncoder.encode(accessToken, "UTF-8"), null);
					JSONObject json = new JSONObject(reply.substring(reply.indexOf('{'), reply.lastIndexOf('}') + 1));
					if (json.has("openid")) {
						callback.onSuccess(new OpenId(json.getString("openid")));
					} else {
						callback.onFail(json.optInt("error", -1), json.optString("error_description"));
					}
				} catch (Exception e) {
					callback.onFail(-1, e.toString());
				}
			}
		}.start();
	}

	/** Posts a talk ("con") to QZone. */
	public static void addTopic(String accessToken, String appId, String openid, Bundle params, Callback callback) {
		post("shuoshuo/add_topic", accessToken, appId, openid, params, callback);
	}

	/** Uploads a picture ("picture" bytes, "photodesc", "title") to the QZone album. */
	public static void uploadPic(String accessToken, String appId, String openid, Bundle params, Callback callback) {
		post("photo/upload_pic", accessToken, appId, openid, params, callback);
	}

	private static void post(final String api, final String accessToken, final String appId, final String openid,
			final Bundle params, final Callback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle all = new Bundle(params);
					all.putString("access_token", accessToken);
					all.putString("oauth_consumer_key", appId);
					all.putString("openid", openid);
					all.putString("format", "json");
					JSONObject json = new JSONObject(request(GRAPH + api, all));
					int ret = json.optInt("ret", -1);
					if (ret == 0) {
						callback.onSuccess(json);
					} else {
						callback.onFail(ret, json.optString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(-1, e.toString());
				}
			}
		}.start();
	}

	/** GET when body is null, else a multipart POST of its strings and byte arrays. */
	private static String request(String url, Bundle body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (String key : body.keySet()) {
				Object value = body.get(key);
				if (value == null) {
					continue;
				}
				String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
				if (value instanceof byte[]) {
					out.write((head + "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write((byte[]) value);
				} else {
					out.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			reply.write(buffer, 0, len);
		}
		in.close();
		return reply.toString("UTF-8");
	}
}
