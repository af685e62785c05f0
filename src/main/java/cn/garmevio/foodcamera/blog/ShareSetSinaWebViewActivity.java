package cn.garmevio.foodcamera.blog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.garmevio.foodcamera.R;

/**
 * 腾讯微博授权页：loads the authorize URL of extra "qqAuthUrl" in a WebView; when the page sends
 * the user on with an oauth_verifier, it returns that as the extra "qqVerifier".
 */
public class ShareSetSinaWebViewActivity extends WebSignInActivity {

	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.layout.share_set_sinawebview, getIntent().getStringExtra("qqAuthUrl"));
	}

	@Override
	protected boolean onUrl(String url) {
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
