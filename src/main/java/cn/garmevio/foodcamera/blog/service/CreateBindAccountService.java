/*
 * Binds a weibo account to a POCO id. It builds a form of app name, partner, encoded uid and
 * access token, the old POCO id and, when present, the token secret. It posts the form to the
 * Share bind script and reads the resulting id out of the XML reply.
 */
package cn.garmevio.foodcamera.blog.service;

import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定账号：links a weibo account to a POCO id (a new one when oldPocoId is 0) and returns that
 * id. The server answers &lt;result&gt;&lt;code&gt;0&lt;/code&gt;&lt;poco-id&gt;id&lt;/poco-id&gt;&lt;/result&gt;.
 */
public class CreateBindAccountService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/Share/create_bind_account.php";

	public static long getPocoId(String name, String accessToken, String accessTokenSecret, String partner,
			long oldPocoId) throws Exception {
		String params = "appname=food_camera_android&partner=" + partner + "&uid=" + URLEncoder.encode(name, "UTF-8")
				+ "&access_token=" + URLEncoder.encode(accessToken, "UTF-8") + "&poco_id=" + oldPocoId;
		// A null secret leaves the field out entirely rather than sending an empty value.
		if (accessTokenSecret != null) {
			params += "&access_token_secret=" + URLEncoder.encode(accessTokenSecret, "UTF-8");
		}
		String result = QUtil.Http_post(QUtil.getHost() + PATH, "utf-8", params, null);
		QLog.log("partner=" + partner + "&uid=" + name + " " + result);
		// Only digits are taken: a reply of <code>0</code><poco-id>12345</poco-id> yields 12345. A
		// missing or non-numeric id, or any code other than 0, throws with the reply.
		Matcher m = Pattern.compile("<poco-id>(\\d+)</poco-id>").matcher(result);
		if (!result.contains("<code>0</code>") || !m.find()) {
			throw new Exception("bind " + partner + ": " + result);
		}
		return Long.parseLong(m.group(1));
	}
}
