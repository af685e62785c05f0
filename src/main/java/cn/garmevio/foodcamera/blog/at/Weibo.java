package cn.garmevio.foodcamera.blog.at;

import android.util.Log;

import cn.garmevio.foodcamera.blog.oauth.QWeiboSyncApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the request URLs of the friends APIs.
 */
public class Weibo {

	private static final String TAG = "Weibo";
	private static Weibo instance;

	public static Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/** url?name=value&... with the values URL-encoded. */
	public String getWeiboFridensUrl(String url, List<Parameter> params) {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Parameter param : params) {
			try {
				sb.append(separator).append(param.getName()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * The same URL, signed with OAuth 1.0a for method in its query string (oauth_* parameters and
	 * oauth_signature); null when it cannot be signed.
	 */
	public String getWeiboFridensUrl(String method, String url, List<Parameter> params, String consumerKey,
			String consumerSecret, String token, String tokenSecret) {
		try {
			return QWeiboSyncApi.signUrl(method, getWeiboFridensUrl(url, params), consumerKey, consumerSecret, token,
					tokenSecret);
		} catch (Exception e) {
			Log.e(TAG, "sign " + url, e);
			ExceptionMsg.addErrMsg(e.toString());
			return null;
		}
	}
}
