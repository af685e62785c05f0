package cn.garmevio.tongji_poco;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 统计：events are kept one per line ("event_id=…&event_time=<seconds>") in events_tongji.txt in
 * the files dir, the one file PocoCBeautyMain's cache cleanup keeps; post uploads them and empties
 * the file once the server answers OK.
 */
public class Tongji {
	public static final String FILE_NAME = "events_tongji.txt";
	public static final String POST_URL = "http://img-m.foodcamera.example/mypoco/mtmpfile/MobileAPI/Other/tongji.php";

	private static String sAppCode;

	/**
	 * Remembers the app code sent with every upload and records eventId (the start) now.
	 */
	public static void init(Context context, String eventId, String appCode) {
		sAppCode = appCode;
		writeStrToFile(context, "event_id=" + eventId + "&event_time=" + System.currentTimeMillis() / 1000);
	}

	/**
	 * Appends one event line to the events file.
	 */
	public static synchronized void writeStrToFile(Context context, String str) {
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME), true);
			try {
				out.write((str + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the recorded events as a form (app_code, events) to POST_URL and empties the file when
	 * the answer is OK; the events stay for the next post otherwise.
	 */
	public static synchronized void post(Context context) throws IOException {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists() || file.length() == 0) {
			return;
		}
		String events = new String(read(new FileInputStream(file)), "UTF-8");
		String body = "app_code=" + URLEncoder.encode(sAppCode == null ? "" : sAppCode, "UTF-8")
				+ "&events=" + URLEncoder.encode(events, "UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(POST_URL).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		String answer;
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			answer = new String(read(conn.getInputStream()), "UTF-8").trim();
		} finally {
			conn.disconnect();
		}
		if ("OK".equals(answer)) {
			file.delete();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
