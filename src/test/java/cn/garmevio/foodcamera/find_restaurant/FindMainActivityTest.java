/*
 * Opens the finder home through Finder.open. It checks the city title and the ad banner, which is
 * scaled to screen width, opens a link when tapped, and is hidden after 10 s. Then it clicks each
 * button in turn and checks the activity it starts, going back home after each. btn9_08 is handled
 * apart because it swaps the hub group's page instead of starting an activity.
 */
package cn.garmevio.foodcamera.find_restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.BlogTabActivity;
import cn.garmevio.foodcamera.find_restaurant.collect.CollectActivity;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchMainActivity;
import cn.garmevio.foodcamera.find_restaurant.discover_list.DiscoverListActivity;
import cn.garmevio.foodcamera.find_restaurant.find_food.Find_atc_Activity;
import cn.garmevio.foodcamera.find_restaurant.foodWon.FoodWonActivity;
import cn.garmevio.foodcamera.find_restaurant.near.NearMainActivity;
import cn.garmevio.foodcamera.find_restaurant.resOrder.ResOrderMainActivity;
import cn.garmevio.foodcamera.find_restaurant.topic.TopicList;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindMainActivityTest {

	/** The finder's home: its city, zone 2277's banner for 10 s, and the page each of its buttons opens. */
	@Test
	public void homeShowsTheBannerAndOpensEachJob() {
		Activity home = Finder.open();
		assertEquals("找餐厅[广州站]", ((TextView) home.findViewById(R.id.switch_city)).getText().toString());

		View banner = home.findViewById(R.id.adlay);
		ImageView ad = (ImageView) home.findViewById(R.id.adshow);
		// Visibility is polled rather than read once, since the banner is not shown from the
		// start.
		assertTrue(Hub.until(() -> banner.getVisibility() == View.VISIBLE));
		// the zone's 320x50 banner, at the screen's width
		Bitmap picture = ((BitmapDrawable) ad.getDrawable()).getBitmap();
		int width = home.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, picture.getWidth());
		// The 320x50 ratio is kept: on a 480-px-wide screen the height is 480*50/320 = 75.
		assertEquals(width * 50 / 320, picture.getHeight());
		Hub.click(home, R.id.adshow);
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The link ends with the zone number 2277.
		assertEquals("http://m.vendor.example/promo/2277", link.getDataString());
		Hub.idle(10000);
		// After 10000 ms of idle time, the whole banner layout is gone.
		assertEquals(View.GONE, banner.getVisibility());

		// Pairs of button id and the activity class it is expected to start.
		Object[][] jobs = { { R.id.btn9_01, NearMainActivity.class }, { R.id.btn9_02, SearchMainActivity.class },
				{ R.id.btn9_03, ResOrderMainActivity.class }, { R.id.btn9_04, DiscoverListActivity.class },
				{ R.id.btn9_05, FoodWonActivity.class }, { R.id.btn9_06, Find_atc_Activity.class },
				{ R.id.btn9_07, BlogTabActivity.class }, { R.id.btn9_09, CollectActivity.class },
				{ R.id.findres_seach, FindSeachActivity.class }, { R.id.sendblog, PocoCBeautyMain.class } };
		for (Object[] job : jobs) {
			Hub.click(home, (Integer) job[0]);
			assertEquals(job[1], Hub.next().getClass());
			// Going back and checking that home is on top makes each click start from the same
			// screen.
			Hub.back();
			assertTrue(Hub.onTop(home));
		}
		Hub.click(home, R.id.btn9_08);                                   // the hub's topic events page
		// The group's current page is TopicList; no separate activity is checked here.
		assertTrue(Hub.page((ActivityGroup) home.getParent()) instanceof TopicList);
	}
}
