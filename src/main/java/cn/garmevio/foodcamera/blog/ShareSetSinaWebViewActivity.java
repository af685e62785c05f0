package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garmevio.foodcamera.R;

/**
 * 腾讯微博授权页：loads the authorize URL of extra "qqAuthUrl" in a WebView; when the page sends
 * the user on with an oauth_verifier, it returns that as the extra "qqVerifier".
 */
public class ShareSetSinaWebViewActivity extends Activity {

	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set_sinawebview);
		WebView web = (WebView) findViewById(R.id.share_web);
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
		web.loadUrl(getIntent().getStringExtra("qqAuthUrl"));
	}

	private boolean onUrl(String url) {
		String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		if (verifier == null) {
			return false;
		}
		if (!done) {
			done = true;
			setResult(RESULT_OK, new Intent().putExtra("qqVerifier", verifier));
			finish();
		}
		return true;
	}
}
