/*
 * Stores the Renren access token in the app's private file and posts photos or statuses through
 * Renren's REST endpoint. Each call reads the token, builds key-sorted parameters, signs them and
 * sends a form post, then logs the reply. With no token a call does nothing.
 */
package cn.garmevio.foodcamera.blog;

import android.content.Context;

import cn.garmevio.foodcamera.blog.service.FormPost;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * 人人网：the access token that BindRenren got, kept in a file of the app, and the REST calls that
 * post with it (restserver.do, signed with sig = MD5 of the sorted name=value pairs and the app
 * secret).
 */
public class OAuth2Renren {

	static final String API_KEY = "YOUR_RENREN_API_KEY";
	private static final String SECRET = "YOUR_RENREN_APP_SECRET";
	private static final String API = "https://api.renren.com/restserver.do";
	private static final String TOKEN_FILE = "renren_token";

	/** The kept token, or null when Renren is not bound. */
	public static String getAccessToken(Context ctx) throws IOException {
		InputStream in;
		try {
			in = ctx.openFileInput(TOKEN_FILE);
		} catch (FileNotFoundException e) {
			return null;
		}
		// The token is taken from one read of at most 1024 bytes; an empty file counts as no
		// token.
		byte[] buffer = new byte[1024];
		int len = in.read(buffer);
		in.close();
		return len <= 0 ? null : new String(buffer, 0, len, "UTF-8");
	}

	static void saveAccessToken(Context ctx, String token) throws IOException {
		OutputStream out = ctx.openFileOutput(TOKEN_FILE, Context.MODE_PRIVATE);
		out.write(token.getBytes("UTF-8"));
		out.close();
	}

	public static void cleanAccessToken(Context ctx) throws IOException {
		File file = ctx.getFileStreamPath(TOKEN_FILE);
		// A missing file counts as cleared; only a failed delete throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}

	/** 上传照片 (photos.upload) */
	public static void uploadPhoto(Context ctx, String text, String path) {
		call(ctx, "photos.upload", "caption", text, new File(path));
	}

	/** 发状态 (status.set) */
	public static void sendStatus(Context ctx, String text) {
		call(ctx, "status.set", "status", text, null);
	}

	private static void call(Context ctx, String method, String textName, String text, File file) {
		try {
			String token = getAccessToken(ctx);
			if (token == null) {
				return;
			}
			// TreeMap keeps the keys sorted, which the signature needs: for status.set with text
			// hi the base is access_token=Tformat=JSONmethod=status.setstatus=hiv=1.0, followed by
			// the secret.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("access_token", token);
			params.put("format", "JSON");
			params.put("method", method);
			params.put("v", "1.0");
			// photos.upload names its text caption, which sorts between access_token and format.
			params.put(textName, text);
			StringBuilder sig = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				sig.append(param.getKey()).append('=').append(param.getValue());
			}
			// sig is added after the loop, so it is not part of what it signs.
			params.put("sig", QUtil.MD5_encode(sig.append(SECRET).toString()));
			QLog.log("renren " + method + " " + FormPost.text(FormPost.open(API, params, "upload", file)));
		} catch (IOException e) {
			// Failures are only printed, so callers get no result either way.
			e.printStackTrace();
		}
	}
}
