/*
 * Binds a Sina Weibo account and makes Weibo API calls with the bound token. The activity loads
 * the authorize page and takes access_token and uid from the redirect. It stores them in the
 * oauth2 preferences under keys suffixed by the type, then, on a worker thread, links them to a
 * POCO id and reports them to the server before finishing. The static methods read the stored
 * token for each API call and turn 401 or 403 replies into UnAuthException.
 */
package cn.garmevio.foodcamera.blog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.service.CreateBindAccountService;
import cn.garmevio.foodcamera.blog.service.FormPost;
import cn.garmevio.foodcamera.blog.service.SaveOauthInfoS;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 新浪微博 OAuth2 绑定 (extra "type" 4). The page shows Sina's sign-in in a WebView; its redirect
 * carries access_token and uid, which are kept, linked to a POCO id and reported to the server.
 * The static calls post and read friends with the kept token.
 */
public class OAuth2Auth extends WebSignInActivity {

	public static final int TYPE_SINA = 4;

	private static final String APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
	private static final String REDIRECT = "http://food.garmevio.cn/sina_callback";
	private static final String API = "https://api.weibo.com/2/";
	private static final String PREFS = "oauth2";

	/** The token is missing, or the server no longer takes it: bind again. */
	public static class UnAuthException extends Exception {
		public UnAuthException(String message) {
			super(message);
		}
	}

	private int type;
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type only suffixes the preference keys; the sign-in URL is Sina's whatever the type.
		type = getIntent().getIntExtra("type", TYPE_SINA);
		open(R.layout.share_set_webview, AUTHORIZE + "?client_id=" + APP_KEY + "&response_type=token&display=mobile&redirect_uri="
				+ Uri.encode(REDIRECT));
	}

	/** The redirect: REDIRECT#access_token=..&expires_in=..&uid=.. (or ?error=..). */
	@Override
	protected boolean onUrl(String url) {
		if (!url.startsWith(REDIRECT)) {
			return false;
		}
		// The redirect can reach onUrl twice, from shouldOverrideUrlLoading and from
		// onPageStarted; only the first call is handled, and later ones are still taken over.
		if (done) {
			return true;
		}
		done = true;
		// The fragment becomes a query for Uri: REDIRECT#access_token=a&uid=1 turns into
		// REDIRECT?access_token=a&uid=1.
		Uri uri = Uri.parse(url.replace("#", url.indexOf('?') < 0 ? "?" : "&"));
		final String token = uri.getQueryParameter("access_token");
		final String uid = uri.getQueryParameter("uid");
		if (token == null || uid == null) {
			Toast.makeText(this, "绑定新浪微博失败", Toast.LENGTH_SHORT).show();
			finish();
			return true;
		}
		// The token is stored before the network step, so it stays even if the POCO id binding
		// fails.
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("token_" + type, token)
				.putString("uid_" + type, uid).commit();
		new Thread() {
			@Override
			public void run() {
				try {
					// A missing POCO id is sent as 0; a stored id that is not a number makes
					// parseLong throw, which counts as a failed bind.
					String pid = QUtil.getPocoId(OAuth2Auth.this);
					long pocoId = CreateBindAccountService.getPocoId(uid, token, null, "sina",
							pid == null ? 0 : Long.parseLong(pid));
					QUtil.setPocoId(OAuth2Auth.this, String.valueOf(pocoId));
				} catch (Exception e) {
					e.printStackTrace();
					finishWith(RESULT_CANCELED, "绑定新浪微博失败");
					return;
				}
				// The result is sent before the server report, so a failed report does not change
				// the outcome shown.
				finishWith(RESULT_OK, "绑定新浪微博成功");
				try {
					// 把授权信息保存到服务器上
					SaveOauthInfoS.postSina(OAuth2Auth.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		return true;
	}

	private void finishWith(final int result, final String text) {
		// This is called from the worker thread, so the result, finish and toast are posted to the
		// UI thread; setResult comes before finish so the caller receives it.
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(result);
				finish();
				Toast.makeText(OAuth2Auth.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String getAccessToken(Context ctx, int type) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token_" + type, null);
	}

	public static void removeAccessToken(Context ctx, int type) {
		// Both the token and the uid are removed, so qSinaWeiboUid also returns null afterwards.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token_" + type).remove("uid_" + type)
				.commit();
	}

	public static String qSinaWeiboUid(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("uid_" + TYPE_SINA, null);
	}

	/** 发带图片的微博 (statuses/upload) */
	public static String qSinaWeiboPostPic(Context ctx, String text, String picPath, String lat, String lon)
			throws IOException, UnAuthException {
		return reply(FormPost.open(API + "statuses/upload.json", status(ctx, text, lat, lon), "pic", new File(picPath)));
	}

	/** 发文字微博 (statuses/update) */
	public static String qSinaWeiboPostText(Context ctx, String text, String lat, String lon)
			throws IOException, UnAuthException {
		return reply(FormPost.open(API + "statuses/update.json", status(ctx, text, lat, lon), null, null));
	}

	/** 关注的人 (friendships/friends, 200 at most), as Sina's JSON */
	public static String qSinaWeiboFriends(Context ctx) throws IOException, UnAuthException {
		// count=200 asks for up to 200 friends in one page; no further pages are fetched.
		String url = API + "friendships/friends.json?access_token=" + Uri.encode(token(ctx)) + "&uid="
				+ Uri.encode(qSinaWeiboUid(ctx)) + "&count=200";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return reply(conn);
	}

	/**
	 * Missing and empty tokens both throw UnAuthException before any request is sent.
	 */
	private static String token(Context ctx) throws UnAuthException {
		String token = getAccessToken(ctx, TYPE_SINA);
		if (token == null || token.length() == 0) {
			throw new UnAuthException("no Sina token");
		}
		return token;
	}

	private static Map<String, String> status(Context ctx, String text, String lat, String lon) throws UnAuthException {
		// LinkedHashMap keeps the fields in the order they are put.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("access_token", token(ctx));
		fields.put("status", text);
		fields.put("lat", lat);
		fields.put("long", lon);
		return fields;
	}

	/** The reply text; 401 and 403 mean the token is not taken. */
	private static String reply(HttpURLConnection conn) throws IOException, UnAuthException {
		// The body is read and logged before the code is checked, so both exceptions carry the
		// server's text.
		int code = conn.getResponseCode();
		String text = FormPost.text(conn);
		QLog.log("sina " + code + " " + text);
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
			throw new UnAuthException(text);
		}
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " " + text);
		}
		return text;
	}
}
