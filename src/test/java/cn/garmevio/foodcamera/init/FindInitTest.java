/*
 * Covers the finder's startup. Given a city saved in the gpscitycode preferences, the splash must
 * copy city.db into the app's database directory and open FindMainActivity with that city code.
 * After a single location fix, GPSService must put the coordinates and the city name into Cons and
 * stop itself.
 */
package cn.garmevio.foodcamera.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.find_restaurant.FindMainActivity;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class FindInitTest {

	/** The finder's splash copies the shipped city.db (the 28 cities of the app's lists) and opens the finder for the saved city. */
	@Test
	public void splashCopiesCityDbAndOpensTheFinder() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("gpscitycode", 0).edit().putString("citycode", "101003001").putString("cityname", "上海").commit();
		// A one-element array lets the lambda below replace the activity it checks, since a lambda
		// captures only effectively final locals.
		Activity[] shown = { Hub.launch(new Intent(app, Find_InitActivity.class)) };
		// The splash may hand over later. Each poll either finds that the current activity is
		// already the finder or advances to the next started one.
		assertTrue(Hub.until(() -> shown[0] instanceof FindMainActivity || (shown[0] = Hub.next()) instanceof FindMainActivity));
		assertEquals("101003001", shown[0].getIntent().getStringExtra("citycode"));

		// Opening the file read-only at the app's database path proves it was copied there.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("city.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name from city where key = ?", new String[] { "101003001" });
		assertTrue(c.moveToFirst());
		assertEquals("上海", c.getString(0));
		c.close();
		c = db.rawQuery("select count(*) from city", null);
		assertTrue(c.moveToFirst());
		// Twenty-eight rows is the full city list, so a partial copy fails here.
		assertEquals(28, c.getInt(0));
		c.close();
		db.close();
	}

	/** The GPS service takes one fix, puts it and its city into Cons, and stops. */
	@Test
	public void gpsServiceTakesOneFix() {
		GPSService service = Robolectric.buildService(GPSService.class).create().get();
		Hub.fix(39.91, 116.40);
		assertEquals("39.91", Cons.GPSLatx);
		// The expected 116.4 matches Double.toString of 116.40, which drops the trailing zero.
		assertEquals("116.4", Cons.GPSLonx);
		assertEquals("北京", Cons.GPSCITYNAMEx);
		// isStoppedBySelf shows that the service called stopSelf after the fix.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
