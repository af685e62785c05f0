/*
 * Sends login and other user requests as HTTP GETs built from a relative path plus query
 * parameters, and parses the XML reply into a LoginData holding result, message and id. loginById
 * and loginByName differ only in the parameter key, "uid" or "name". request does the same work on
 * a new thread and reports the outcome to a Handler. parseXML closes the stream it is given,
 * whether parsing succeeds or not.
 */
package cn.garmevio.foodcamera.set.user;

import android.os.Handler;
import android.util.Xml;

import cn.garmevio.foodcamera.blog.util.HttpManager;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginService 
{
	public static LoginData loginById(String userId, String pass)
			throws Exception 
			{
		return login(userId, pass, "uid");
	}

	public static LoginData loginByName(String name, String pass)
			throws Exception
	{
		return login(name, pass, "name");
	}
	/*
	 * 登陆login方法，参数1为用户ID或用户名、参数2为密码、参数3为登录方式
	 * 
	 */
	private static LoginData login(String user, String pass,
			String loginMethod) throws Exception 
			{
		String path = "mypoco/mtmpfile/MobileAPI/User/login_md5.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the account is URL-encoded here; pass is added as given.
		params.put(loginMethod, URLEncoder.encode(user, "UTF-8"));
		params.put("pass", pass);
		String loginPath = UrlMatchUtil.matchUrl(path, params);
		InputStream inputStream = HttpManager.executeGet(loginPath);
		return parseXML(inputStream);
	}
	/*
	 * 在线程中请求用户接口(参数值经URL编码)，handler收到1(结果0000)、2(其他结果)或3(网络错误)，obj为服务器的回复
	 */
	public static void request(final String path, final HashMap<String, String> params, final Handler handler)
	{
		new Thread(new Runnable() {
			public void run() {
				try {
					// Encodes the caller's map in place; replacing the value of an existing key is
					// not a structural change, so iterating keySet while calling put does not
					// throw ConcurrentModificationException.
					for (String key : params.keySet()) {
						params.put(key, URLEncoder.encode(params.get(key), "UTF-8"));
					}
					LoginData reply = parseXML(HttpManager.executeGet(UrlMatchUtil.matchUrl(path, params)));
					// what is 1 for result "0000" and 2 for any other result, with the parsed
					// reply as obj; a null reply throws here and ends up as what 3.
					handler.obtainMessage("0000".equals(reply.getResult()) ? 1 : 2, reply).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	/*
	 * 解析来自服务器的信息
	 * 
	 */
	public static LoginData parseXML(InputStream inputStream) throws Exception 
	{
		LoginData loginData = null;

		try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) 
		{
			switch (event) 
			{
			case XmlPullParser.START_DOCUMENT:
				// LoginData is created at document start, so a stream that parses to nothing
				// returns null. Tags are matched by name at any depth, and a repeated tag
				// overwrites the earlier value.
				loginData = new LoginData();
				break;
			case XmlPullParser.START_TAG:
				if ("result".equals(parser.getName())) 
				{
					loginData.setResult(parser.nextText());
				}
				if ("message".equals(parser.getName())) 
				{
					loginData.setMessage(parser.nextText());
				}
				if ("poco-id".equals(parser.getName())) 
				{
					loginData.setPocoId(parser.nextText());
				}
				break;
			}
			event = parser.next();
		}
		return loginData;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
}
