/*
 * Runs Renren's token sign-in in a WebView. On the first load of the redirect URL it saves the
 * access token from the fragment, shows a toast and closes.
 */
package cn.garmevio.foodcamera.blog;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;

import java.io.IOException;

/**
 * 绑定人人网: Renren's OAuth2 sign-in in a WebView; the redirect's access_token is kept by
 * OAuth2Renren.
 */
public class BindRenren extends WebSignInActivity {

	private static final String AUTHORIZE = "https://graph.renren.com/oauth/authorize";
	private static final String REDIRECT = "http://graph.renren.com/oauth/login_success.html";

	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// response_type=token makes the token arrive in the redirect's fragment; the redirect URI
		// is encoded as a single query value.
		open(R.layout.share_set_webview, AUTHORIZE + "?client_id=" + OAuth2Renren.API_KEY + "&response_type=token&display=touch"
				+ "&scope=status_update+photo_upload+read_user_status&redirect_uri=" + Uri.encode(REDIRECT));
	}

	/** The redirect: REDIRECT#access_token=..&expires_in=.. (or ?error=..). */
	@Override
	protected boolean onUrl(String url) {
		if (!url.startsWith(REDIRECT)) {
			return false;
		}
		// onUrl can run twice for one redirect, from shouldOverrideUrlLoading and from
		// onPageStarted; this flag makes the save and finish happen once.
		if (!done) {
			done = true;
			// The fragment becomes a query so Uri can read it: '#' becomes '?', or '&' when the
			// URL already has a query.
			String token = Uri.parse(url.replace("#", url.indexOf('?') < 0 ? "?" : "&")).getQueryParameter("access_token");
			boolean bound = false;
			if (token != null) {
				try {
					OAuth2Renren.saveAccessToken(this, token);
					bound = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(this, bound ? "绑定人人网成功" : "绑定人人网失败", Toast.LENGTH_SHORT).show();
			finish();
		}
		return true;
	}
}
