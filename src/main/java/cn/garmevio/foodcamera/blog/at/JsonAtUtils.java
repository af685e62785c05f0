/*
 * saveJsonToFile writes a list, and readJosnFile reads it back into new AtItemInfo objects. Errors
 * are passed to ExceptionMsg instead of being thrown. The chosen state and the index letter are
 * not stored, so every item read back is a plain, unchosen user.
 */
package cn.garmevio.foodcamera.blog.at;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the users of the @ screen's lists in JSON files on the SD card, one file per list name:
 * [{"nickname":"..","atname":"..","icon":".."}].
 */
public class JsonAtUtils {

	private static String getFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "foodCamera/atUsers");
		folder.mkdirs();
		return folder.getPath();
	}

	public static void saveJsonToFile(List<AtItemInfo> list, String name) {
		JSONArray array = new JSONArray();
		try {
			for (AtItemInfo item : list) {
				JSONObject user = new JSONObject();
				// org.json's put with a null value leaves the key out, so null fields are not
				// written.
				user.put("nickname", item.getStrOfUserNickName());
				user.put("atname", item.getmStrAtName());
				user.put("icon", item.getStrOfUserIcon());
				array.put(user);
			}
			// Writing replaces the whole file under name.
			OutputStream out = new FileOutputStream(new File(getFolder(), name));
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (JSONException e) {
			ExceptionMsg.addErrMsg(e.toString());
		} catch (IOException e) {
			ExceptionMsg.addErrMsg(e.toString());
		}
	}

	/** The users saved under name, or null when there is no such file or it cannot be read. */
	public static ArrayList<AtItemInfo> readJosnFile(String name) {
		File file = new File(getFolder(), name);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			// A single read may return fewer bytes than asked for, so the loop repeats. If the
			// stream ends early, only the bytes already read are decoded.
			while (read < bytes.length) {
				int len = in.read(bytes, read, bytes.length - read);
				if (len < 0) {
					break;
				}
				read += len;
			}
			in.close();
			JSONArray array = new JSONArray(new String(bytes, 0, read, "UTF-8"));
			ArrayList<AtItemInfo> list = new ArrayList<AtItemInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject user = array.getJSONObject(i);
				// optString with a null default turns keys that are missing, for example left out
				// as nulls when saved, back into null fields.
				list.add(new AtItemInfo(user.optString("nickname", null), user.optString("atname", null),
						user.optString("icon", null)));
			}
			return list;
		} catch (IOException e) {
			ExceptionMsg.addErrMsg(e.toString());
		} catch (JSONException e) {
			ExceptionMsg.addErrMsg(e.toString());
		}
		// A file that is missing and a file that cannot be read or parsed both give null. Only
		// ExceptionMsg tells them apart.
		return null;
	}
}
