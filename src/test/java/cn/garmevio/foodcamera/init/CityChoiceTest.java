package cn.garmevio.foodcamera.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.SharedPreferences;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.FirstActivity;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.init.one.CitySeachActivity1;
import cn.garmevio.foodcamera.init.one.MoreCityActivity1;
import cn.garmevio.foodcamera.init.one.SwitchCityActivity1;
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

	/** Settings -> switch city: the hub's quick city list. */
	private static ListView quickList(ActivityGroup hub) {
		Hub.click(Hub.page(hub), R.id.more_button);
		Hub.click(Hub.page(hub), R.id.set);
		Hub.click(Hub.page(hub), R.id.switchcity);
		assertTrue(Hub.page(hub) instanceof SwitchCityActivity);
		return (ListView) Hub.page(hub).findViewById(R.id.listview);
	}

	private static String row0(ListView list) {
		return list.getAdapter() == null ? null : ((cn.garmevio.foodcamera.find_restaurant.bean.City) list.getAdapter().getItem(0)).getName();
	}

	/** Settings -> switch city; row 0 is the city the phone's fix lies in (南京); a tap saves it and goes home. */
	@Test
	public void locatedCityIsChosenAndSaved() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0);
		Hub.fix(32.06, 118.80);
		ActivityGroup hub = Regular.start();
		ListView list = quickList(hub);
		assertTrue(Hub.until(() -> "南京".equals(row0(list))));

		list.performItemClick(null, 0, 0);
		Hub.idle(0);
		assertEquals("101012001", prefs.getString("citycode", null));
		assertEquals("南京", prefs.getString("cityname", null));
		assertTrue(Hub.page(hub) instanceof FirstActivity);
	}

	/** A fix far from every city of the list (拉萨) locates none: row 0 stays "正在定位..." and a tap on it saves nothing. */
	@Test
	public void aFixFarFromEveryCityLocatesNone() {
		Hub.fix(29.65, 91.17);
		ActivityGroup hub = Regular.start();
		ListView list = quickList(hub);
		long later = System.currentTimeMillis() + 1500;
		Hub.until(() -> System.currentTimeMillis() > later);        // the lookups have answered
		assertEquals("正在定位...", row0(list));

		list.performItemClick(null, 0, 0);
		Hub.idle(0);
		assertEquals("101029001", RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).getString("citycode", null));
		assertTrue(Hub.page(hub) instanceof SwitchCityActivity);
	}

	/** Standalone: no city saved on a later start; more cities, the index bar's Q, then a search picks 苏州. */
	@Test
	public void standaloneListIndexBarAndSearch() {
		RuntimeEnvironment.getApplication().getSharedPreferences("isshowuser", 0).edit().putString("isyes", "no").commit();
		ActivityGroup hub = Hub.start();
		Activity quick = Hub.next();
		assertTrue(quick instanceof SwitchCityActivity1);
		ListView rows = (ListView) quick.findViewById(R.id.listview);
		assertTrue(Hub.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 10));
		rows.performItemClick(null, 10, 10);
		Activity more = Hub.next();
		assertTrue(more instanceof MoreCityActivity1);

		ListView az = (ListView) more.findViewById(R.id.listview);
		// the index bar down the side: the user touches its Q, which the activity reads as each 25 px a letter
		TextView bar = (TextView) more.findViewById(R.id.abc);
		int q = 16 * 25 + 12;
		Layout letters = bar.getLayout();
		int line = letters.getLineForVertical(q - bar.getTotalPaddingTop());
		assertEquals("Q", bar.getText().subSequence(letters.getLineStart(line), letters.getLineEnd(line)).toString().trim());
		assertTrue(bar.getTop() + q < more.getWindow().getDecorView().getHeight());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, q, 0));
		Hub.idle(0);
		assertEquals("Q", ((TextView) more.findViewById(R.id.showabc)).getText().toString());
		// the list jumps to Q's first city, 青岛, as far as its end lets it
		assertTrue(Hub.until(() -> az.getFirstVisiblePosition() > 0 && az.getLastVisiblePosition() >= 15
				&& "青岛".equals(((TextView) az.getChildAt(15 - az.getFirstVisiblePosition()).findViewById(R.id.cityname)).getText().toString())));

		Hub.click(more, R.id.city_seach);
		Activity search = Hub.next();
		assertTrue(search instanceof CitySeachActivity1);
		((EditText) search.findViewById(R.id.seachinput)).setText("苏");
		ListView found = (ListView) search.findViewById(R.id.reskeylist);
		assertTrue(Hub.until(() -> found.getAdapter().getCount() == 1));
		found.performItemClick(null, 0, 0);
		Hub.idle(0);
		assertEquals("101012007", RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).getString("citycode", null));
		assertTrue(Hub.onTop(Hub.page(hub)));
	}

	/** Settings -> switch city: the quick list's more-cities row opens the A-Z page, a tap saves and goes home. */
	@Test
	public void moreCitiesRowLeadsToTheAzList() {
		ActivityGroup hub = Regular.start();
		ListView rows = quickList(hub);
		assertTrue(Hub.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 10));
		rows.performItemClick(null, 10, 10);
		Hub.idle(0);
		Activity more = Hub.page(hub);
		assertTrue(more instanceof MoreCityActivity);
		ListView az = (ListView) more.findViewById(R.id.listview);
		az.setSelection(17); // the user scrolls to 苏州
		Hub.idle(0);
		Hub.tap(az.getChildAt(17 - az.getFirstVisiblePosition()).findViewById(R.id.cityname));
		Hub.idle(0);
		assertEquals("101012007", RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).getString("citycode", null));
		assertTrue(Hub.page(hub) instanceof FirstActivity);
	}
}
