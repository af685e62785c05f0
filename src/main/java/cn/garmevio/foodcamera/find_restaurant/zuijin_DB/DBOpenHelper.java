/*
 * Manages a local SQLite file with one table, zuijintable, pairing an autoincrement id with a
 * keystr text value so rows can be read back in insertion order. delectDB removes the whole file
 * by name, and the next open recreates the table through onCreate.
 */
package cn.garmevio.foodcamera.find_restaurant.zuijin_DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{

	
	private static final String DB_NAME = "zuijinres.db";  //数据库文件名
	private static final int VERSION = 1;
	
	public DBOpenHelper(Context context){
		super(context, DB_NAME, null, VERSION);
		
	}
	public void delectDB(Context context){
		context.deleteDatabase(DB_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table zuijintable(id integer primary key autoincrement, keystr varchar(20) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version1, int version2) {
		
	}
	
	}
