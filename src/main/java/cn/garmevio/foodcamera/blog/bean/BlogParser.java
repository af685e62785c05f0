package cn.garmevio.foodcamera.blog.bean;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a TinyBlog blog list (weibo_res_blog.php and the blog list services), UTF-8:
 * <pre>
 * &lt;result&gt;
 *   &lt;blog&gt;
 *     &lt;user-id/&gt; &lt;user-name/&gt; &lt;user-icon/&gt;   (icon URL, may be empty)
 *     &lt;content/&gt;   (the text, its &lt;a&gt; links escaped)
 *     &lt;add-time/&gt;  (post time, Unix seconds)
 *     &lt;image-url/&gt; &lt;gif-url/&gt;   (may be empty)
 *   &lt;/blog&gt; ...
 * &lt;/result&gt;
 * </pre>
 * The list is an ArrayList in document order; a tag that is left out keeps the Blog's "".
 * The date shown is the post time formatted for the phone's locale.
 */
public class BlogParser {

	public static List<Blog> parseXml(Context context, InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		List<Blog> data = new ArrayList<Blog>();
		Blog temp = null;
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("blog".equals(name)) {
					temp = new Blog();
				} else if (temp != null) {
					if ("user-id".equals(name)) {
						temp.setUserId(parser.nextText());
					} else if ("user-name".equals(name)) {
						temp.setUserName(parser.nextText());
					} else if ("user-icon".equals(name)) {
						temp.setUserIcon(parser.nextText());
					} else if ("content".equals(name)) {
						temp.setContent(parser.nextText());
					} else if ("add-time".equals(name)) {
						long time = Long.parseLong(parser.nextText().trim());
						temp.setTime(time);
						temp.setDate(DateUtils.formatDateTime(context, time * 1000,
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE));
					} else if ("image-url".equals(name)) {
						temp.setImageUrl(parser.nextText());
					} else if ("gif-url".equals(name)) {
						temp.setGifUrl(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("blog".equals(parser.getName())) {
					data.add(temp);
					temp = null;
				}
				break;
			}
			type = parser.next();
		}
		in.close();
		return data;
	}
}
