package cn.garmevio.foodcamera.blog.oauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.UrlStringRequestAdapter;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.QueryStringSigningStrategy;

/**
 * QQ weibo (open.t.qq.com) OAuth 1.0a, signed with signpost (HMAC-SHA1, the oauth_* parameters in
 * the query string). Each call blocks and returns the reply as it comes, e.g.
 * "oauth_token=..&oauth_token_secret=..&oauth_callback_confirmed=true".
 */
public class QWeiboSyncApi {

	private static final String REQUEST_TOKEN_URL = "http://open.t.qq.com/cgi-bin/request_token";
	private static final String ACCESS_TOKEN_URL = "http://open.t.qq.com/cgi-bin/access_token";
	/** Where the authorize page sends the user, with oauth_token and oauth_verifier. */
	public static final String CALLBACK = "http://food.garmevio.cn/qqweibo_callback";

	/** 获取未授权的 request token */
	public String getRequestToken(String consumerKey, String consumerSecret) throws Exception {
		return get(sign("GET", REQUEST_TOKEN_URL, consumerKey, consumerSecret, null, null, "oauth_callback", CALLBACK));
	}

	/** 用授权后得到的 verifier 换取 access token；回复以 name 结尾 */
	public String getAccessToken(String consumerKey, String consumerSecret, String requestToken,
			String requestTokenSecret, String verifier) throws Exception {
		return get(sign("GET", ACCESS_TOKEN_URL, consumerKey, consumerSecret, requestToken, requestTokenSecret,
				"oauth_verifier", verifier));
	}

	/**
	 * url (whose query parameters are signed too) with the OAuth parameters and signature of a
	 * method request added to its query string. A null token signs as the consumer alone.
	 */
	public static String signUrl(String method, String url, String consumerKey, String consumerSecret, String token,
			String tokenSecret) throws OAuthException {
		return sign(method, url, consumerKey, consumerSecret, token, tokenSecret, null, null);
	}

	private static String sign(final String method, String url, String consumerKey, String consumerSecret,
			String token, String tokenSecret, String oauthName, String oauthValue) throws OAuthException {
		OAuthConsumer consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
		consumer.setTokenWithSecret(token, tokenSecret);
		consumer.setSigningStrategy(new QueryStringSigningStrategy());
		if (oauthName != null) {
			HttpParameters extra = new HttpParameters();
			extra.put(oauthName, oauthValue, true);
			consumer.setAdditionalParameters(extra);
		}
		HttpRequest request = new UrlStringRequestAdapter(url) {
			@Override
			public String getMethod() {
				return method;
			}
		};
		consumer.sign(request);
		return request.getRequestUrl();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		return out.toString("UTF-8");
	}
}
