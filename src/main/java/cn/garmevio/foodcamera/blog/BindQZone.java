/*
 * Starts Tencent's TAuthView with this app's id, requested scopes, target and callback URI so the
 * user can authorize QZone access. The two static helpers, which need no instance, read the access
 * token and openid saved through QUtil. They then post a text topic or upload a local image
 * through TencentOpenAPI. Each helper returns silently when either stored value is null or empty.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.garmevio.foodcamera.blog.util.QUtil;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BindQZone extends Activity {

	/**
	 * 填写你的应用的appid
	 */
	public final static String APP_ID = "YOUR_QZONE_APP_ID";

	/**
	 * 填写你的申请应用时用到的callbak
	 */
	public final static String CALLBACK = "tencentauth://auth.qq.com";
	/**
	 * 填写你申请应用时用到的appKey
	 */
	public final static String APPKEY = "YOUR_QZONE_APP_KEY";
	/**
	 * 操作完成, 返回成功码, 调用者可以做下一步操作
	 */
	public static final int SUCCESS = 1;

	/**
	 * 填写需要分享到QZONE的授权范围,多个范围之间用','分隔
	 */
	public final static String SCOPE = "get_user_info,"
			+ "get_user_profile,"
			+ "add_share,"
			+ "add_topic,"
			+ "list_album,"
			+ "upload_pic," + "add_album";

	/**
	 * Token_key
	 */
	public String mAccessToken;
	/**
	 * openId_key
	 */
	public String mOpenId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The callback must match the one registered for the app id; the view is started with
		// startActivity, so no result comes back to this activity.
		Intent intent = new Intent(BindQZone.this, TAuthView.class);
		intent.putExtra("client_id", APP_ID);
		intent.putExtra("scope", SCOPE);
		intent.putExtra("target", "_self");
		intent.putExtra("callback", CALLBACK);
		this.startActivity(intent);
	}
	
	/**
	 * A caller that used startActivityForResult sees SUCCESS.
	 */
	private void finishSuccess() {
		this.setResult(SUCCESS);
		this.finish();
	}
	
	/**
	 * Finishing without setResult leaves the default RESULT_CANCELED for a caller.
	 */
	private void finishError() {
		this.finish();
	}
	
	/**
	 * 发表说说
	 * 
	 * @param con
	 */
	public final static void sendTopic(final Context ctx, String con) {

        // Index 0 holds the access token and index 1 the openid.
        String[] token = QUtil.getQZoneToken(ctx);
        String accessToken = token[0];
        String openid = token[1];

        // Without both values nothing is sent and no callback runs.
        if (accessToken == null || "".equals(accessToken) || openid == null || "".equals(openid)) {
            return;
        }

        final Bundle bundle = new Bundle();
		bundle.putString("con", con);// 说说
		// The request completes asynchronously; both callbacks cast ctx to Activity, so ctx must
		// be an Activity.
		TencentOpenAPI.addTopic(accessToken, APP_ID, openid, bundle,
				new Callback() {
					@Override
					public void onSuccess(Object obj) {
						((Activity) ctx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void onFail(int ret, String msg) {

                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
					}
				});
	}

	/**
	 * 上传图片
	 * 
	 * @param photoPath
	 *            存储在手机中的图片的路径
	 */
	public static void uploadPic(final Context ctx, String desc, String photoPath) {

        String[] token = QUtil.getQZoneToken(ctx);
        String accessToken = token[0];
        String openid = token[1];
        if (accessToken == null || "".equals(accessToken) || openid == null || "".equals(openid)) {
            return;
        }

		final Bundle bundle = new Bundle();

		// If reading fails, the method returns without uploading.
		byte[] buff = null;
		InputStream is = null;
		// Reads the whole file into memory in 1024-byte chunks; an IOException returns without
		// uploading.
		try {
			is = new FileInputStream(photoPath);
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
			int len = -1;
			byte[] buffer = new byte[1024];
			while ((len = is.read(buffer)) != -1) {
				outSteam.write(buffer, 0, len);
			}
			outSteam.close();
			buff = outSteam.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			// Closes the stream on both the success and the error path.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        bundle.putByteArray("picture", buff);
        bundle.putString("photodesc", desc);//评论
        // The title is the current time in milliseconds plus ".png", such as "12345.png".
        bundle.putString("title", System.currentTimeMillis() + ".png");//相片的命名。由应用自定义

		// The outcome is ignored; both callbacks are empty.
		TencentOpenAPI.uploadPic(accessToken, APP_ID, openid, bundle, new Callback() {
			@Override
			public void onSuccess(Object obj) {}

            @Override
            public void onFail(int ret, String msg) {}
		});
	}
}
