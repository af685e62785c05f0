package cn.garmevio.foodcamera.find_restaurant.resDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.collect.dao.CacheDbService;
import cn.garmevio.foodcamera.find_restaurant.collect.dao2.CacheDbService2;
import host.Hub;

/** Restaurant detail opened by id, as a dish photo's post opens it: header, discount, blogs paged by 10, photos paged by 6, dial, favourite, footprint. */
@RunWith(RobolectricTestRunner.class)
public class ResDetailActivityTest {

	@Test
	public void showsTheRestaurantPagesItsBlogsAndSavesIt() {
		// the finder's newest dish photo, its post, then its restaurant
		Activity finder = Finder.open();
		Hub.click(finder, R.id.btn9_05);
		Activity newest = ((TabActivity) Hub.next()).getCurrentActivity();
		Hub.until(() -> !((TextView) newest.findViewById(R.id.newest_title)).getText().toString().isEmpty());
		Hub.click(newest, R.id.look_up_btn);
		Hub.click(Hub.next(), R.id.restaurant_info_btn);
		Activity a = Hub.next();
		assertEquals("1001", a.getIntent().getStringExtra("rescode"));
		ListView details = (ListView) a.findViewById(R.id.listview2);
		// the discount arrives and replaces the placeholder adapter and its loading footer
		assertTrue(Hub.until(() -> details.getAdapter() != null && details.getFooterViewsCount() == 0));
		View header = details.getAdapter().getView(0, null, details);
		assertEquals("粤香楼", ((TextView) header.findViewById(R.id.res_name)).getText().toString());
		assertEquals("广州市天河区天河路208号", ((TextView) header.findViewById(R.id.title_address)).getText().toString());
		assertEquals("020-38037037", ((TextView) header.findViewById(R.id.title_telphone)).getText().toString());
		assertEquals("粤菜", ((TextView) header.findViewById(R.id.title_dish)).getText().toString());
		View row = details.getAdapter().getView(1, null, details);
		assertEquals(View.VISIBLE, row.findViewById(R.id.res_discount).getVisibility());
		assertEquals("早茶八五折", ((TextView) row.findViewById(R.id.res_discount_title)).getText().toString());
		assertTrue(Hub.until(() -> new CacheDbService2(a).checkReview2("1001") == 1));
		// it listens to the accelerometer; its shake job (isYY) is opened by no page, so a shake changes nothing
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) a, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		Hub.shake();
		assertNull(Hub.next());
		Hub.click(a, R.id.title_phone_layout);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-38037037", dial.getDataString());

		Hub.click(a, R.id.radio_btn_trends);
		ListView blogs = (ListView) a.findViewById(R.id.listview);
		// header + 10 blogs + footer
		assertTrue(Hub.until(() -> blogs.getCount() == 12));
		Finder.scrollToEnd(blogs);
		// the second page brings the last two of the twelve blogs; nothing more follows
		assertTrue(Hub.until(() -> blogs.getCount() == 13));
		assertEquals(12, blogs.getAdapter().getCount() - blogs.getHeaderViewsCount() - blogs.getFooterViewsCount());

		Hub.click(a, R.id.radio_btn_photo);
		ListView photos = (ListView) a.findViewById(R.id.listview3);
		// six photos a page, two a row: header + 3 rows + footer, then 3 rows more
		assertTrue(Hub.until(() -> photos.getCount() == 5));
		Finder.scrollToEnd(photos);
		assertTrue(Hub.until(() -> photos.getCount() == 8));

		Hub.click(a, R.id.res_detail_bottom02);
		assertEquals(1, new CacheDbService(a).checkReview("1001").intValue());

		// "publish" opens the send page with the restaurant
		Hub.click(a, R.id.res_detail_bottom01);
		Activity send = Hub.page((ActivityGroup) Hub.next());
		assertEquals("粤香楼", ((TextView) send.findViewById(R.id.blog_send_res_title)).getText().toString());

		// back on the finder, "mine" lists the favourite with its cuisine and area
		Hub.back();                                                       // the send page
		Hub.back();                                                       // the detail
		Hub.back();                                                       // the post
		Hub.back();                                                       // the newest photos
		Hub.click(finder, R.id.btn9_09);
		ListView kept = (ListView) Hub.next().findViewById(R.id.listview);
		assertTrue(Hub.until(() -> Finder.titles(kept).equals(Arrays.asList("粤香楼"))));
		assertEquals("粤菜", Finder.text(kept, 0, R.id.dish));
		assertEquals("天河城", Finder.text(kept, 0, R.id.circle));
	}
}
