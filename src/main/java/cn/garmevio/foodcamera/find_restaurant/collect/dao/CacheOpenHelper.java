/*
 * Opens the SQLite file imagecache.db at schema version 2 for CacheDbService and builds its four
 * tables the first time the file is created. Each table has an autoincrement integer id, which
 * CacheDbService sorts on to list saved restaurants newest first. Every other column is varchar,
 * so numbers saved through the service come back as text and are parsed on read.
 */
package cn.garmevio.foodcamera.find_restaurant.collect.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheOpenHelper extends SQLiteOpenHelper {
	private static String dbName="imagecache.db";
	private static int version=2;

	public CacheOpenHelper(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet, so edits to these
		// statements reach only newly created files.
		db.execSQL("CREATE TABLE dish (id integer primary key autoincrement, citycode varchar(50), dishid varchar(50),dishname varchar(50));");
		db.execSQL("CREATE TABLE t_review (id integer primary key autoincrement,res_code varchar(255), res_title varchar(255),res_star varchar(255),res_average varchar(255),res_dish  varchar(255),res_circle  varchar(255),res_address  varchar(255),res_tel  varchar(255),res_main_dish  varchar(255),res_comments  varchar(255),res_images  varchar(255),res_intro  varchar(255),res_location  varchar(255),res_join  varchar(255),res_pepsi  varchar(255),res_discount  varchar(255),res_card  varchar(255),res_cardinfo  varchar(255),res_traffic  varchar(255),res_park  varchar(255),res_opening  varchar(255),res_seat  varchar(255));");
		db.execSQL("CREATE TABLE area (id integer primary key autoincrement,area_id varchar(255),name varchar(255),city_code varchar(255));");
		db.execSQL("CREATE TABLE city (id integer primary key autoincrement,city_code varchar(255),name varchar(255));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
