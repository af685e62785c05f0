/*
 * Opens the SQLite file zuiji_res.db at schema version 2 for CacheDbService2 and creates its four
 * tables when the file is first made. Each table gets an autoincrement integer id, which
 * CacheDbService2 orders by to show the newest saved restaurant first. All other columns are
 * varchar, so numeric values saved through the service are stored as text and parsed back when
 * read.
 */
package cn.garmevio.foodcamera.find_restaurant.collect.dao2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheOpenHelper2 extends SQLiteOpenHelper {
	private static String dbName="zuiji_res.db";
	private static int version=2;

	public CacheOpenHelper2(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate is called only when the database file is first created, so changes here apply
		// only to new files.
		db.execSQL("CREATE TABLE dish (id integer primary key autoincrement, citycode varchar(50), dishid varchar(50),dishname varchar(50));");
		db.execSQL("CREATE TABLE t_review2 (id integer primary key autoincrement,res_code varchar(255), res_title varchar(255),res_star varchar(255),res_average varchar(255),res_dish  varchar(255),res_circle  varchar(255),res_address  varchar(255),res_tel  varchar(255),res_main_dish  varchar(255),res_comments  varchar(255),res_images  varchar(255),res_intro  varchar(255),res_location  varchar(255),res_join  varchar(255),res_pepsi  varchar(255),res_discount  varchar(255),res_card  varchar(255),res_cardinfo  varchar(255),res_traffic  varchar(255),res_park  varchar(255),res_opening  varchar(255),res_seat  varchar(255));");
		db.execSQL("CREATE TABLE area (id integer primary key autoincrement,area_id varchar(255),name varchar(255),city_code varchar(255));");
		db.execSQL("CREATE TABLE city (id integer primary key autoincrement,city_code varchar(255),name varchar(255));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
