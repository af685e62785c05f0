package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garmevio.foodcamera.R;

/**
 * A sign-in page in the layout's share_web WebView: each URL the page goes to is handed to onUrl,
 * which returns true where it took the URL over.
 */
abstract class WebSignInActivity extends Activity {

	protected void open(int layout, String url) {
		setContentView(layout);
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
		web.loadUrl(url);
	}

	protected abstract boolean onUrl(String url);
}
