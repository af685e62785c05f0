/*
 * Pull-parses an XML stream into a list of FoodBlog beans. Each blog start tag opens a new bean,
 * the known child tags fill it from their text, and the blog end tag appends it. The list and the
 * current bean are static fields shared by all calls and reset when a document starts. The input
 * stream is closed in finally whether parsing succeeds or throws.
 */
package cn.garmevio.foodcamera.set.user.foodblog;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FoodBlogParser {
	private static ArrayList<FoodBlog> blogs = null;
	private static FoodBlog blogBean = null;

	public static ArrayList<FoodBlog> getXml(InputStream inSteam)
			throws Exception {

		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser xmpparse = Xml.newPullParser();
		// 设置输入流 并指明编码方式

		try {
		xmpparse.setInput(inSteam, "UTF-8");

		int eventCode = xmpparse.getEventType();

		while (eventCode != XmlPullParser.END_DOCUMENT) {

			switch (eventCode) {

			case XmlPullParser.START_DOCUMENT:
				blogs = new ArrayList<FoodBlog>();
				break;

			case XmlPullParser.START_TAG:

				if ("blog".equals(xmpparse.getName())) {
					blogBean = new FoodBlog();
				}
				// Child tags met outside any blog element are ignored because blogBean is null
				// there; nextText also moves the parser to the tag's end, so next() continues
				// after it.
				if (blogBean != null) {
					if ("blog-id".equals(xmpparse.getName())) {
						blogBean.setId(xmpparse.nextText());
					}
					if ("title".equals(xmpparse.getName())) {
						blogBean.setTitle(xmpparse.nextText());
					}
					if ("date".equals(xmpparse.getName())) {
						blogBean.setDate(xmpparse.nextText());
					}
					if ("comment".equals(xmpparse.getName())) {
						blogBean.setComment(xmpparse.nextText());
					}
					if ("hit".equals(xmpparse.getName())) {
						blogBean.setHit(xmpparse.nextText());
					}
					if ("type".equals(xmpparse.getName())) {
						blogBean.setType(xmpparse.nextText());
					}
					if ("image-url".equals(xmpparse.getName())) {
						blogBean.setImageurl(xmpparse.nextText());
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if ("blog".equals(xmpparse.getName())) {
					blogs.add(blogBean);
					blogBean = null;
				}
				break;
			}

			eventCode = xmpparse.next();
		}

		} finally {
		inSteam.close();
		}

		return blogs;

	}
}
