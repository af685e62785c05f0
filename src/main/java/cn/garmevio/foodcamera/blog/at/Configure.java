package cn.garmevio.foodcamera.blog.at;

import android.util.Log;

import java.util.List;

/**
 * Keys of the @ screen's QQ weibo requests, and a log line of the users chosen.
 */
public class Configure {

	public static final String qqConsumerKey = "YOUR_QQ_CONSUMER_KEY";
	public static final String qqConsumerSecret = "YOUR_QQ_CONSUMER_SECRET";

	/** The users chosen per account, e.g. "POCO: @a @b; 新浪: ; 腾讯: @c; 人人: ". */
	public static String atlisttoString() {
		String text = "POCO:" + names(CacheAtUsers.mPocoChooseList) + "; 新浪:" + names(CacheAtUsers.mSinaChooseList)
				+ "; 腾讯:" + names(CacheAtUsers.mQQChooseList) + "; 人人:" + names(CacheAtUsers.mRenrenChooseList);
		Log.i("Configure", text);
		return text;
	}

	private static String names(List<AtItemInfo> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (AtItemInfo item : list) {
				sb.append(" @").append(item.getStrOfUserNickName());
			}
		}
		return sb.toString();
	}
}
