package cn.garmevio.foodcamera.blog.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.garmevio.foodcamera.blog.BindQQ;
import cn.garmevio.foodcamera.blog.OAuth2Auth;
import cn.garmevio.foodcamera.blog.service.SendBlogService;
import cn.garmevio.foodcamera.blog.service.ShareBlogService;
import cn.garmevio.foodcamera.find_restaurant.topic.util.MD5;
import cn.garmevio.foodcamera.set.user.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 微博模块工具：接口主机、POCO帐号与各微博授权、网络、HTTP、分享。
 * The POCO id is the login's (preferences "POCOer", "400" meaning none); the QQ and QZone tokens
 * are kept in the preferences "weibo_token".
 */
public class QUtil {
	private static final String TOKENS = "weibo_token";
	private static final String RES_URL = "http://food.garmevio.cn/res_detail-htx-id-";

	/**
	 * The host of the relative "mypoco/…" interfaces, ending in "/".
	 */
	public static String getHost() {
		return Constant.HOST;
	}

	/**
	 * The logged-in POCO id, or null.
	 */
	public static String getPocoId(Context ctx) {
		String id = ctx.getSharedPreferences("POCOer", 0).getString("POCOID", "400");
		return "400".equals(id) ? null : id;
	}

	public static void setPocoId(Context ctx, String pocoId) {
		ctx.getSharedPreferences("POCOer", 0).edit().putString("POCOID", pocoId).commit();
	}

	public static void removePocoId(Context ctx) {
		setPocoId(ctx, "400");
	}

	/**
	 * {token, secret}; both null when QQ weibo is not bound.
	 */
	public static String[] getQQToken(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(TOKENS, 0);
		return new String[] { sp.getString("qq_token", null), sp.getString("qq_tokensecret", null) };
	}

	public static void setQQToken(Context ctx, String token, String secret) {
		ctx.getSharedPreferences(TOKENS, 0).edit().putString("qq_token", token).putString("qq_tokensecret", secret).commit();
	}

	public static void removeQQToken(Context ctx) {
		ctx.getSharedPreferences(TOKENS, 0).edit().remove("qq_token").remove("qq_tokensecret").commit();
	}

	/**
	 * {token, openid}; both null when QZone is not bound.
	 */
	public static String[] getQZoneToken(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(TOKENS, 0);
		return new String[] { sp.getString("qzone_accesstoken", null), sp.getString("qzone_openid", null) };
	}

	public static void setQZoneToken(Context ctx, String token, String openid, String expiresIn) {
		ctx.getSharedPreferences(TOKENS, 0).edit().putString("qzone_accesstoken", token).putString("qzone_openid", openid)
				.putString("qzone_expiresin", expiresIn).commit();
	}

	public static void removeQZoneToken(Context ctx) {
		ctx.getSharedPreferences(TOKENS, 0).edit().remove("qzone_accesstoken").remove("qzone_openid").remove("qzone_expiresin").commit();
	}

	public static boolean isWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The chosen city's code (preferences "gpscitycode"), "000000" when none is chosen.
	 */
	public static String getCityCode(Context ctx) {
		return ctx.getSharedPreferences("gpscitycode", Context.MODE_PRIVATE).getString("citycode", "000000");
	}

	/**
	 * 32 lower-case hex digits.
	 */
	public static String MD5_encode(String s) {
		return MD5.getMd5s(s);
	}

	/**
	 * POSTs body (a form, encoded as given) in charset and returns the answer read in charset.
	 * headers may be null.
	 */
	public static String Http_post(String url, String charset, String body, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes(charset));
			} finally {
				out.close();
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			copy(conn.getInputStream(), answer);
			return answer.toString(charset);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Downloads url into the file at path.
	 */
	public static void Http_getFile(String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			copy(conn.getInputStream(), new FileOutputStream(path));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The answer to a GET of url, kept in the cache dir and reused for the given number of hours.
	 */
	public static InputStream cacheStream(Context ctx, String url, int hours) throws Exception {
		File file = new File(ctx.getCacheDir(), MD5_encode(url));
		if (!file.exists() || System.currentTimeMillis() - file.lastModified() > hours * 3600000L) {
			try {
				copy(UrlConnectionUtil.get(url), new FileOutputStream(file));
			} catch (IOException e) {
				file.delete();
				throw e;
			}
		}
		return new FileInputStream(file);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	// ------------------------ 分享

	/** 分享专题到POCO微博 */
	public static void shareResToPoco(Context ctx, String title, String content, String returnUrl, File image) {
		sharePoco(ctx, title + " " + returnUrl + " " + content, image);
	}

	/** 分享专题到新浪微博 */
	public static void shareResToSina(Context ctx, String title, String content, String returnUrl, File image) {
		shareSina(ctx, title + " " + returnUrl + " " + content, image);
	}

	/** 分享专题到腾讯微博 */
	public static void shareResToQQ(Context ctx, String title, String content, String returnUrl, File image) {
		shareQQ(ctx, title + " " + returnUrl + " " + content, image);
	}

	/** 分享餐厅到POCO微博 */
	public static void shareResToPoco(Context ctx, String title, String address, String tel) {
		sharePoco(ctx, "我在 #" + title + "# " + resText(address, tel), null);
	}

	/** 分享餐厅到新浪微博 */
	public static void shareResToSina(Context ctx, long resId, String title, String address, String tel) {
		shareSina(ctx, "我在 #" + title + "#" + RES_URL + resId + ".shtml " + resText(address, tel), null);
	}

	/** 分享餐厅到腾讯微博 */
	public static void shareResToQQ(Context ctx, long resId, String title, String address, String tel) {
		shareQQ(ctx, "我在 #" + title + "#" + RES_URL + resId + ".shtml " + resText(address, tel), null);
	}

	private static String resText(String address, String tel) {
		return "地址：" + address + " 电话：" + tel;
	}

	/**
	 * Not logged in: opens the login, which comes back here. Else posts in the background.
	 */
	private static void sharePoco(final Context ctx, String text, File image) {
		final String pocoId = getPocoId(ctx);
		if (pocoId == null) {
			LoginActivity.ismiss = true;
			ctx.startActivity(new Intent(ctx, LoginActivity.class));
			return;
		}
		final String content = cut(text);
		final File pic = image != null && image.exists() ? image : null;
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					String uuid = pocoId + System.currentTimeMillis() + UUID.randomUUID().toString();
					String blogId = SendBlogService.sendBlog(content, pocoId, null, uuid, pic, 0L);
					ok = blogId != null && !"".equals(blogId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				showResult(ctx, ok);
			}
		}.start();
	}

	/**
	 * Sina not bound: opens its binding. Else posts in the background.
	 */
	private static void shareSina(final Context ctx, String text, File image) {
		String token = OAuth2Auth.getAccessToken(ctx, OAuth2Auth.TYPE_SINA);
		if (token == null || "".equals(token)) {
			ctx.startActivity(new Intent(ctx, OAuth2Auth.class).putExtra("type", OAuth2Auth.TYPE_SINA));
			return;
		}
		final String content = cut(text);
		final String pic = image != null && image.exists() ? image.getPath() : null;
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					if (pic != null) {
						OAuth2Auth.qSinaWeiboPostPic(ctx, content, pic, null, null);
					} else {
						OAuth2Auth.qSinaWeiboPostText(ctx, content, null, null);
					}
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OAuth2Auth.UnAuthException e) {
					e.printStackTrace();
				}
				showResult(ctx, ok);
			}
		}.start();
	}

	/**
	 * QQ weibo not bound: opens its binding. Else posts in the background.
	 */
	private static void shareQQ(final Context ctx, String text, File image) {
		final String[] token = getQQToken(ctx);
		if (token[0] == null || "".equals(token[0])) {
			ctx.startActivity(new Intent(ctx, BindQQ.class));
			return;
		}
		final String content = cut(text);
		final String pic = image != null && image.exists() ? image.getPath() : null;
		new Thread() {
			@Override
			public void run() {
				showResult(ctx, ShareBlogService.shareBolgToQQ(token[0], token[1], content, null, null, pic));
			}
		}.start();
	}

	private static String cut(String text) {
		return text.length() > 140 ? text.substring(0, 140) : text;
	}

	private static void showResult(final Context ctx, final boolean ok) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, ok ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 文件目录：the folder for a name, made when missing; on the SD card when it is mounted, else in
	 * the cache dir. "imageTemp": pictures handed to the share page (FoodCamera/appdata/temp, which
	 * the hub empties at start); "foodCamera": pictures the user saves (DCIM/FoodCamera).
	 */
	public static class QFileManager {
		private static QFileManager instance;
		private final HashMap<String, String> dirs = new HashMap<String, String>();

		private QFileManager(Context ctx) {
			File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? Environment.getExternalStorageDirectory() : ctx.getCacheDir();
			dirs.put("imageTemp", new File(root, "FoodCamera/appdata/temp").getPath());
			dirs.put("foodCamera", new File(root, "DCIM/FoodCamera").getPath());
		}

		public static synchronized QFileManager getInstance(Context ctx) {
			if (instance == null) {
				instance = new QFileManager(ctx.getApplicationContext());
			}
			return instance;
		}

		/**
		 * The folder's path, or null for a name it does not know.
		 */
		public String get(String name) {
			String dir = dirs.get(name);
			if (dir != null) {
				new File(dir).mkdirs();
			}
			return dir;
		}
	}
}
