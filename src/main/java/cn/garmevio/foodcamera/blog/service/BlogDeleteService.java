/*
 * Deletes a blog by POSTing the signed-in POCO id and the blog id as a URL-encoded UTF-8 form to
 * the TinyBlog delete script, then throws unless the reply holds a zero code.
 */
package cn.garmevio.foodcamera.blog.service;

import android.content.Context;

import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.net.URLEncoder;

/**
 * 删除微博：deletes a blog of the signed-in user. The server answers
 * &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;/result&gt; when it is gone.
 */
public class BlogDeleteService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/blog_delete.php";

	public static void delete(Context context, String blogId) throws Exception {
		// Both values are URL-encoded so an & or = inside them cannot split the form.
		String params = "poco_id=" + URLEncoder.encode(QUtil.getPocoId(context), "UTF-8") + "&blog_id="
				+ URLEncoder.encode(blogId, "UTF-8");
		String result = QUtil.Http_post(QUtil.getHost() + PATH, "utf-8", params, null);
		QLog.log(result);
		// A null reply, or any reply without <code>0</code>, counts as failure; the exception
		// carries the raw reply.
		if (result == null || !result.contains("<code>0</code>")) {
			throw new Exception("delete " + blogId + ": " + result);
		}
	}
}
