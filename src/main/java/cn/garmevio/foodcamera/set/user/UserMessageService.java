/*
 * Fetches one user's profile as XML from the server, turns it into a UserMessage, and keeps
 * successful results in a local SQLite table keyed by the id. getUserMessage runs the request,
 * then parseXML, then save; getUserMessageFromDB reads that row back. Both paths go through open,
 * which creates the table if it is missing, so either method can be called first. Each call opens
 * and closes its own database handle, and no state is kept between calls.
 */
package cn.garmevio.foodcamera.set.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import cn.garmevio.foodcamera.blog.util.HttpManager;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户资料：从服务器取（get_user_info.php），并缓存在本地数据库 usermessage.db。
 * Reply: &lt;result&gt;0000&lt;/result&gt; then user-name, login-name, user-icon, sex, city, location,
 * following, followed, foodblog-count, blog-count.
 */
public class UserMessageService {

	private static final String DB_NAME = "usermessage.db";
	/**
	 * This order is shared by the getter array in save and the cursor indices 0 to 9 in
	 * getUserMessageFromDB, so adding or moving a column means changing all three. foodblog and
	 * total_state hold the reply's foodblog-count and blog-count.
	 */
	private static final String[] COLUMNS = { "user_name", "login_name", "user_icon", "sex", "city", "location",
			"following", "followed", "foodblog", "total_state" };

	public UserMessageService() {
	}

	/**
	 * 取服务器上的用户资料；context 不为空时同时存入本地数据库。
	 * A reply whose result is not 0000 gives a UserMessage with a null userName.
	 */
	public UserMessage getUserMessage(String pocoId, Context context) throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/User/get_user_info.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", pocoId);
		InputStream in = HttpManager.executeGet(UrlMatchUtil.matchUrl(path, params));
		UserMessage message;
		// parseXML closes the stream itself when it finishes; the finally also closes it when
		// parsing throws first.
		try {
			message = parseXML(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		// A null userName marks a failed reply, so a failure never overwrites a good cached row. A
		// reply that is 0000 but has no user-name tag is not cached either.
		if (context != null && message.getUserName() != null) {
			save(context, pocoId, message);
		}
		return message;
	}

	/**
	 * 本地数据库里的用户资料；没有时返回的对象 userName 为 null。
	 */
	public UserMessage getUserMessageFromDB(String pocoId, Context context) {
		// No matching row, or any exception, returns this empty object, so callers test
		// getUserName() for null.
		UserMessage message = new UserMessage();
		try {
			SQLiteDatabase db = open(context);
			// The id is bound as a parameter rather than written into the SQL text.
			Cursor c = db.query("usermessage", COLUMNS, "poco_id=?", new String[] { pocoId }, null, null, null);
			if (c.moveToFirst()) {
				message.setUserName(c.getString(0));
				message.setUserLoginName(c.getString(1));
				message.setUserIcon(c.getString(2));
				message.setUserSex(c.getString(3));
				message.setUserCity(c.getString(4));
				message.setUserLocation(c.getString(5));
				message.setUserFollowing(c.getString(6));
				message.setUserFollowed(c.getString(7));
				message.setTotalfoodblog(c.getString(8));
				message.setUserTotalState(c.getString(9));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// poco_id is the primary key, which is what lets replace in save overwrite an existing row
		// for the same user.
		db.execSQL("create table if not exists usermessage(poco_id varchar(20) primary key, user_name varchar, login_name varchar, user_icon varchar, sex varchar, city varchar, location varchar, following varchar, followed varchar, foodblog varchar, total_state varchar)");
		return db;
	}

	private static void save(Context context, String pocoId, UserMessage m) {
		SQLiteDatabase db = open(context);
		ContentValues values = new ContentValues();
		values.put("poco_id", pocoId);
		// The last four values are concatenated with "", so they are stored as text whatever the
		// getters return; a null reference would be stored as the text "null". The first six are
		// stored as they are.
		String[] v = { m.getUserName(), m.getUserLoginName(), m.getUserIcon(), m.getUserSex(), m.getUserCity(),
				m.getUserLocation(), m.getUserFollowing() + "", m.getUserFollowed() + "", m.getTotalfoodblog() + "",
				m.getUserTotalState() + "" };
		for (int i = 0; i < COLUMNS.length; i++) {
			values.put(COLUMNS[i], v[i]);
		}
		// replace inserts a new row or overwrites the row with the same poco_id, so each user has
		// at most one cached row.
		db.replace("usermessage", null, values);
		db.close();
	}

	private static UserMessage parseXML(InputStream inputStream) throws Exception {
		UserMessage message = new UserMessage();
		String result = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int event = parser.getEventType();
		// Tags are matched by name at any depth, and tags not listed here are skipped. If a tag
		// repeats, its last text wins.
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("result".equals(name)) {
					result = parser.nextText();
				} else if ("user-name".equals(name)) {
					message.setUserName(parser.nextText());
				} else if ("login-name".equals(name)) {
					message.setUserLoginName(parser.nextText());
				} else if ("user-icon".equals(name)) {
					message.setUserIcon(parser.nextText());
				} else if ("sex".equals(name)) {
					message.setUserSex(parser.nextText());
				} else if ("city".equals(name)) {
					message.setUserCity(parser.nextText());
				} else if ("location".equals(name)) {
					message.setUserLocation(parser.nextText());
				} else if ("following".equals(name)) {
					message.setUserFollowing(parser.nextText());
				} else if ("followed".equals(name)) {
					message.setUserFollowed(parser.nextText());
				} else if ("foodblog-count".equals(name)) {
					message.setTotalfoodblog(parser.nextText());
				} else if ("blog-count".equals(name)) {
					message.setUserTotalState(parser.nextText());
				}
			}
			event = parser.next();
		}
		inputStream.close();
		// A missing result tag, or any value other than 0000, clears userName. The other fields
		// keep what was parsed.
		if (!"0000".equals(result)) {
			message.setUserName(null);
		}
		return message;
	}
}
