/*
 * Stores and reads keystr strings in zuijintable. Every method builds its own DBOpenHelper, opens
 * the database and closes it before returning, so calls share no connection and may run in any
 * order; the table is created on first open.
 */
package cn.garmevio.foodcamera.find_restaurant.zuijin_DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBtool {

	public static void createdb_word(Context context) {
		DBOpenHelper mydbHelper = new DBOpenHelper(context);
		SQLiteDatabase db = mydbHelper.getWritableDatabase();
		db.close();

		System.out.println("创建数据库完成");
	}

	// 插入接口
	public static void insert_sina(Context context,
			List<String> list) {
		DBOpenHelper sina = new DBOpenHelper(context);
		SQLiteDatabase db = sina.getWritableDatabase();

		// A null list inserts nothing, and duplicate strings are stored as separate rows.
		if (null != list) {
		
			for (int i = 0; i < list.size(); i++) {
				String str1 = list.get(i);
				ContentValues values = new ContentValues();
				System.out.println(">>>插入中>>>>>>");

				values.put("keystr", str1);

				db.insert("zuijintable", null, values);
				values.clear();
			}
		}
		db.close();
	}

	// 查看接口
	public static List<String> query_keystrs(Context context) {

		List<String> list = new ArrayList<String>();
		DBOpenHelper sina = new DBOpenHelper(context);
		SQLiteDatabase db = sina.getReadableDatabase();

		// Rows come back ordered by id, and each is pushed to the front of the list, so the newest
		// entry ends up first: ids 1, 2, 3 holding a, b, c yield [c, b, a].
		Cursor c = db.query("zuijintable", new String[] { "keystr" }, null,
				null, null, null, "id");
		String wdata;
		while (c.moveToNext()) {
			wdata = new String();
			wdata = c.getString(c.getColumnIndex("keystr"));
			list.add(0, wdata);// 后插入的数据放在链表的第一个位置

		}
		c.close();
		db.close();
		return list;
	}

	// 插入一条数据
	public static void insert_one(Context context, String timestrdata) {
		DBOpenHelper sina = new DBOpenHelper(context);
		SQLiteDatabase db = sina.getWritableDatabase();
		ContentValues values = new ContentValues();
		System.out.println(">>>插入中>>>>>>");

		values.put("keystr", timestrdata);

		db.insert("zuijintable", null, values);
		values.clear();
		db.close();
	}

	// 删除1条数据

	public static boolean delectOne(Context context, String timestrdata) {
		try {
			DBOpenHelper sina = new DBOpenHelper(context);
			SQLiteDatabase db = sina.getReadableDatabase();

			// Deletes every row whose keystr matches, so duplicates all go at once; any exception
			// is swallowed and reported as false.
			db.delete("zuijintable", "keystr=?", new String[] { timestrdata });

			db.close();

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 删除所有数据
	public static boolean delectAll(Context context, List<String> keys) {

		try {
			DBOpenHelper sina = new DBOpenHelper(context);
			SQLiteDatabase db = sina.getReadableDatabase();
			// Only the listed keys are removed; a null list throws inside the try and the method
			// returns false.
			for (int i = 0; i < keys.size(); i++) {
				db.delete("zuijintable", "keystr=?",
						new String[] { keys.get(i) });
			}

			db.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
