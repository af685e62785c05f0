package cn.garmevio.foodcamera.blog.service;

import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发微博到POCO：posts the text, with its picture as multipart/form-data when there is one. The
 * server answers &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;blog-id&gt;id&lt;/blog-id&gt;&lt;/result&gt;.
 */
public class SendBlogService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/send_blog.php";

	/**
	 * @param topicId 话题id，可以为空
	 * @param sendUuid 本次发送的唯一标识，服务器据此不重复发表
	 * @param pic 图片，可以为空
	 * @param resId 餐厅id，没有时为0
	 * @return 微博id，失败时为null
	 */
	public static String sendBlog(String content, String pocoId, String topicId, String sendUuid, File pic,
			long resId) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("poco_id", pocoId);
		fields.put("content", content);
		fields.put("topic_id", topicId);
		fields.put("send_uuid", sendUuid);
		fields.put("res_id", String.valueOf(resId));
		String result = FormPost.text(FormPost.open(QUtil.getHost() + PATH, fields, "pic", pic));
		QLog.log(result);
		Matcher m = Pattern.compile("<blog-id>(.*?)</blog-id>").matcher(result);
		return result.contains("<code>0</code>") && m.find() ? m.group(1) : null;
	}
}
