package cn.garmevio.foodcamera.blog.util;

import android.widget.TextView;

/**
 * 微博正文中的链接标记处理
 */
public class TextViewHtmlUtil {
	/**
	 * Drops the &lt;a ...&gt; and &lt;/a&gt; tags from the view's text and keeps what they enclose,
	 * e.g. "我在 &lt;a type=63 para=12&gt;#店名#&lt;/a&gt;" shows as "我在 #店名#".
	 */
	public static void cleanAnchor(TextView textView) {
		String text = textView.getText().toString();
		textView.setText(text.replaceAll("(?i)<a\\b[^>]*>|</a\\s*>", ""));
	}
}
