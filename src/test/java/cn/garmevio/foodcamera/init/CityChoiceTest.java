package cn.garmevio.foodcamera.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import cn.garmevio.foodcamera.FirstActivity;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class CityChoiceTest {

	/** A fresh app process: no city located yet (Cons is static and outlives other tests). */
	@Before
	public void freshProcess() {
		Cons.GPSCITYNAMEx = null;
		Cons.GPSCITYIDx = null;
		Cons.GPS_LAT_DATA = null;
		Cons.GPS_LON_DATA = null;
	}

	/** Job 1: settings -> switch city; row 0 is the city nearest the phone's fix (Shenzhen); a tap saves it and goes home. */
	@Test
	public void locatedCityIsChosenAndSaved() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("gpscitycode", 0);
		prefs.edit().putString("citycode", "101001001").putString("cityname", "北京").commit();

		ActivityGroup hub = Hub.start();
		Hub.click(Hub.page(hub), R.id.set);
		Hub.page(hub).findViewById(R.id.switchcity).performClick();
		Activity page = Hub.page(hub);
		assertTrue(page instanceof SwitchCityActivity);
		// the phone's network fix, in Shenzhen (the page asks its own LocationManager)
		Location fix = new Location("network");
		fix.setLatitude(22.55);
		fix.setLongitude(114.05);
		ShadowLocationManager location = shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled("network", true);
		location.setLastKnownLocation("network", fix);
		ListView list = (ListView) page.findViewById(R.id.listview);
		assertTrue(Hub.until(() -> list.getAdapter() != null && "深圳".equals(((cn.garmevio.foodcamera.find_restaurant.bean.City) list.getAdapter().getItem(0)).getName())));

		list.performItemClick(null, 0, 0);
		Hub.idle(0);
		assertEquals("101029002", prefs.getString("citycode", null));
		assertEquals("深圳", prefs.getString("cityname", null));
		assertTrue(Hub.page(hub) instanceof FirstActivity);
	}
}
