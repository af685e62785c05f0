/*
 * Streams the reply with a pull parser, starting a BlogData at each blog start tag and adding it
 * to the list at its end tag. Known child tags fill fields, and unknown ones are skipped. Tags
 * outside a blog are ignored because blog is null there. The stream is closed on every exit, and a
 * malformed document or a non-numeric time throws to the caller.
 */
package cn.garmevio.foodcamera.set.user;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析用户微博列表（TinyBlog/blog_list.php）：每个 &lt;blog&gt; 含 blog-id, user-id, user-name,
 * user-icon, content, add-time, image-url（无图时为空）, source-url（原图）。
 * add-time is Unix seconds, as in the other TinyBlog lists (blog.bean.BlogParser); it becomes the
 * date "yyyy-MM-dd HH:mm:ss" that the profile groups by day.
 */
public class BlogListDataService {

	public static List<BlogData> parseXml(Context context, InputStream in, String charset) throws Exception {
		List<BlogData> blogs = new ArrayList<BlogData>();
		BlogData blog = null;
		// A new formatter on each call, in the device's default time zone, since SimpleDateFormat
		// is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(in, charset);
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("blog".equals(name)) {
					blog = new BlogData();
					blog.setImageUrl("");
					blog.setSourceUrl("");
				} else if (blog != null) {
					if ("blog-id".equals(name)) {
						blog.setId(parser.nextText());
					} else if ("user-id".equals(name)) {
						blog.setUserId(parser.nextText());
					} else if ("user-name".equals(name)) {
						blog.setUserName(parser.nextText());
					} else if ("user-icon".equals(name)) {
						blog.setUserIcon(parser.nextText());
					} else if ("content".equals(name)) {
						blog.setContent(parser.nextText());
					} else if ("add-time".equals(name)) {
						long time = Long.parseLong(parser.nextText().trim());
						// Seconds become milliseconds; e.g. " 1300000000 " trims to 1300000000 and
						// becomes Date(1300000000000).
						blog.setDate(format.format(new Date(time * 1000)));
					} else if ("image-url".equals(name)) {
						blog.setImageUrl(parser.nextText());
					} else if ("source-url".equals(name)) {
						blog.setSourceUrl(parser.nextText());
					}
				}
			} else if (event == XmlPullParser.END_TAG && "blog".equals(parser.getName()) && blog != null) {
				// A blog counts only once its end tag is reached, so one cut off by the end of the
				// document is dropped.
				blogs.add(blog);
				blog = null;
			}
			event = parser.next();
		}
		} finally {
		in.close();
		}
		return blogs;
	}
}
