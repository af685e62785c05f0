package cn.garmevio.foodcamera.blog.at;

import android.util.Log;

import java.util.ArrayList;

/**
 * The errors met while reading the followed users of the @ screen's current account.
 */
public class ExceptionMsg {

	public static ArrayList<String> errMsgs = new ArrayList<String>();

	public static void addErrMsg(String msg) {
		Log.w("ExceptionMsg", msg);
		errMsgs.add(msg);
	}

	public static void clearAllErrMsg() {
		errMsgs.clear();
	}
}
