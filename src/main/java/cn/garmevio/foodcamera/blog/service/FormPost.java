/*
 * Sends a form POST and reads its reply in two steps. open writes the body and returns the
 * connection: a URL-encoded body when there is no file, multipart/form-data otherwise. text then
 * reads the reply, switching to the error stream for statuses of 400 and above. Null field values
 * are skipped in both formats.
 */
package cn.garmevio.foodcamera.blog.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST of the blog and sharing calls: the fields as a URL-encoded form, or, with a file, as
 * multipart/form-data with the file under fileField. Null fields are left out.
 */
public final class FormPost {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private FormPost() {
	}

	/** Sends the request; the caller reads the status and text(conn). */
	public static HttpURLConnection open(String url, Map<String, String> fields, String fileField, File file)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		// Without a file the body is name=value pairs joined by &, with values URL-encoded in
		// UTF-8; for example, {a="x y", b=null} gives a=x+y, and no fields give an empty body.
		if (file == null) {
			StringBuilder body = new StringBuilder();
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					if (field.getValue() != null) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
					}
				}
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		} else {
			// The boundary is made from the clock so it differs per request. Each part opens with
			// --boundary, and the file part is followed by the closing --boundary--.
			String boundary = "----foodcamera" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (fields != null) {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					if (field.getValue() != null) {
						// In multipart parts the field values are written raw in UTF-8, not
						// URL-encoded.
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
								+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			try {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// The closing boundary goes out only after the whole file is copied; the output
				// stream is closed even when the copy fails.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		return conn;
	}

	/** The reply as UTF-8 text; for an error status, the error body. */
	public static String text(HttpURLConnection conn) throws IOException {
		// Statuses below 400 read the normal stream. An error status may have no error stream
		// (null), which yields an empty string rather than an exception.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
