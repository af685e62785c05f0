/*
 * Shows one food-blog work in a WebView. It uses the static aid and bid to build the page URL and
 * blogtitle for the header, and the back button finishes the screen.
 */
package cn.garmevio.foodcamera.set.user.foodblog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

/**
 * 美食作品网页：按作者 aid 和作品 bid 打开 Blog/blog_page.php。
 * The caller sets the statics bid, aid and blogtitle before starting this screen.
 */
public class WebViewActivity extends Activity {

	public static String bid;
	public static String aid;
	public static String blogtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_blog);
		((TextView) findViewById(R.id.show_blog_title)).setText(blogtitle);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.photoblog_webview);
		// 页内链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		// aid and bid are appended exactly as they are, without URL encoding.
		webView.loadUrl("http://blog-api.example/mobile/mtmpfile/MobileAPI/Blog/blog_page.php?aid=" + aid + "&bid=" + bid);
	}
}
