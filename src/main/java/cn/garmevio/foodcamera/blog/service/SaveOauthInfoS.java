/*
 * Saves a Sina Weibo or QQ Weibo access token on the server together with the value from
 * QUtil.getPocoId. postSina and postQQ each gather the token, a fixed partner name and a uid, then
 * pass them to post, which builds the form body and returns the server's reply text.
 */
package cn.garmevio.foodcamera.blog.service;

import android.content.Context;

import cn.garmevio.foodcamera.blog.OAuth2Auth;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.IOException;

public class SaveOauthInfoS{

	private static String post(Context ctx,String access_token,String access_token_secret,String partner_name,String uid) throws IOException{
		String url = "http://img-m.foodcamera.example/mypoco/mtmpfile/MobileAPI/Share/save_oauth_info.php";
		String param = "appname="+"food_camera_android"+"&access_token="+access_token+"&partner="+partner_name+"&poco_id="+QUtil.getPocoId(ctx)+
				"&uid="+uid;
		// The secret field is sent only when it is non-null, so Sina requests never carry one.
		if(access_token_secret != null){
			param += "&access_token_secret="+access_token_secret;
		}
		// tokens are left out of the log
		QLog.log("partner="+partner_name+"&uid="+uid);
		return QUtil.Http_post(url, "utf-8", param, null);
	}
	
	public static void postSina(Context ctx) throws IOException{
		String access_token = OAuth2Auth.getAccessToken(ctx, OAuth2Auth.TYPE_SINA);
		// Sina uses a single token with no secret.
		String access_token_secret = null;
		String partner_name = "sinaweibo2";
		String uid = OAuth2Auth.qSinaWeiboUid(ctx);
		String result = SaveOauthInfoS.post(ctx, access_token, access_token_secret, partner_name, uid);
		QLog.log(result);
	}
	
	public static void postQQ(Context ctx,String uid) throws IOException{
		// Expects at least two entries: the token first and the secret second.
		String[] tokens = QUtil.getQQToken(ctx);
		String access_token = tokens[0];
		String access_token_secret = tokens[1];
		String partner_name = "qqweibo";
		String result = SaveOauthInfoS.post(ctx, access_token, access_token_secret, partner_name, uid);
		QLog.log(result);
	}
	
	
}
