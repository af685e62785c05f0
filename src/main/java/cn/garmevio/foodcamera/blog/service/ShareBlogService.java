/*
 * Shares a post to Tencent weibo. It builds the format, content, clientip and optional coordinate
 * parameters, and Weibo signs the URL with OAuth 1.0a for POST. It then posts to t/add, or to
 * t/add_pic when there is a picture, and checks ret in the JSON reply. Any exception, or a URL
 * that cannot be signed, gives false.
 */
package cn.garmevio.foodcamera.blog.service;

import cn.garmevio.foodcamera.blog.at.Configure;
import cn.garmevio.foodcamera.blog.at.Parameter;
import cn.garmevio.foodcamera.blog.at.Weibo;
import cn.garmevio.foodcamera.blog.util.QLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享到腾讯微博：posts the text (t/add), or the text with its picture (t/add_pic, the picture
 * as multipart/form-data), signed with OAuth 1.0a in the query string. Tencent answers JSON whose
 * "ret" is 0 on success.
 */
public class ShareBlogService {

	private static final String ADD = "https://open.t.qq.com/api/t/add";
	private static final String ADD_PIC = "https://open.t.qq.com/api/t/add_pic";

	public static boolean shareBolgToQQ(String token, String tokenSecret, String content, String gpsLat,
			String gpsLong, String picPath) {
		try {
			List<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("format", "json"));
			params.add(new Parameter("content", content));
			params.add(new Parameter("clientip", "127.0.0.1"));
			// Coordinates are sent as wei and jing only when both are given; one without the other
			// sends neither.
			if (gpsLat != null && gpsLong != null) {
				params.add(new Parameter("wei", gpsLat));
				params.add(new Parameter("jing", gpsLong));
			}
			String url = Weibo.getInstance().getWeiboFridensUrl("POST", picPath == null ? ADD : ADD_PIC, params,
					Configure.qqConsumerKey, Configure.qqConsumerSecret, token, tokenSecret);
			if (url == null) {
				return false;
			}
			// Null fields leave the body holding only the picture part, or an empty form for plain
			// text, because every parameter already sits in the signed query string.
			String result = FormPost.text(FormPost.open(url, null, "pic", picPath == null ? null : new File(picPath)));
			QLog.log(result);
			// A reply without ret reads as -1, so it counts as failure, as does any non-JSON reply
			// through the catch below.
			return new JSONObject(result).optInt("ret", -1) == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
