// Stand-in for the QZone sign-in SDK (com.tencent.tauth), which no registry serves: a plain
// version of the members the project's code calls, so that code builds and runs.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * QZone sign-in page. Takes the extras client_id, scope and callback; when the page redirects to
 * the callback it broadcasts com.tencent.auth.BROWSER with access_token, expires_in, error and
 * error_description, then closes.
 */
public class TAuthView extends Activity {

	public static final String AUTH_BROADCAST = "com.tencent.auth.BROWSER";
	private static final String AUTHORIZE = "https://graph.qq.com/oauth2.0/authorize";

	private String callback;
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		callback = intent.getStringExtra("callback");

		WebView web = new WebView(this);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				onUrl(url);
			}
		});
		web.loadUrl(Uri.parse(AUTHORIZE).buildUpon()
				.appendQueryParameter("response_type", "token")
				.appendQueryParameter("display", "mobile")
				.appendQueryParameter("client_id", intent.getStringExtra("client_id"))
				.appendQueryParameter("scope", intent.getStringExtra("scope"))
				.appendQueryParameter("redirect_uri", callback)
				.build().toString());
	}

	/** The callback carries its values in the fragment (or the query on an error). */
	private boolean onUrl(String url) {
		if (callback == null || !url.startsWith(callback)) {
			return false;
		}
		if (!done) {
			done = true;
			Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
			Intent result = new Intent(AUTH_BROADCAST);
			for (String key : new String[] { "access_token", "expires_in", "error", "error_description" }) {
				result.putExtra(key, uri.getQueryParameter(key));
			}
			sendBroadcast(result);
			finish();
		}
		return true;
	}
}
