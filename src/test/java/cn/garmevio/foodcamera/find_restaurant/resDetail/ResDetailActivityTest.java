package cn.garmevio.foodcamera.find_restaurant.resDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.collect.dao.CacheDbService;
import cn.garmevio.foodcamera.find_restaurant.collect.dao2.CacheDbService2;
import host.Hub;

/** Restaurant detail opened by id, as a blog row opens it: header, discount, blogs paged by 10, photos paged by 6, dial, favourite, footprint. */
@RunWith(RobolectricTestRunner.class)
public class ResDetailActivityTest {

	@Test
	public void showsTheRestaurantPagesItsBlogsAndSavesIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResDetailActivity.class);
		intent.putExtra("rescode", "1001");
		ResDetailActivity a = Robolectric.buildActivity(ResDetailActivity.class, intent).setup().get();
		ListView details = (ListView) a.findViewById(R.id.listview2);
		// the discount arrives and replaces the placeholder adapter
		assertTrue(Hub.until(() -> details.getAdapter() != null && details.getAdapter().getCount() == 2));
		View header = details.getAdapter().getView(0, null, details);
		assertEquals("粤香楼", ((TextView) header.findViewById(R.id.res_name)).getText().toString());
		assertEquals("广州市天河区天河路208号", ((TextView) header.findViewById(R.id.title_address)).getText().toString());
		assertEquals("020-38037037", ((TextView) header.findViewById(R.id.title_telphone)).getText().toString());
		View row = details.getAdapter().getView(1, null, details);
		assertEquals(View.VISIBLE, row.findViewById(R.id.res_discount).getVisibility());
		assertTrue(Hub.until(() -> new CacheDbService2(a).checkReview2("1001") == 1));

		header.findViewById(R.id.radio_btn_trends).performClick();
		ListView blogs = (ListView) a.findViewById(R.id.listview);
		// header + 10 blogs + footer
		assertTrue(Hub.until(() -> blogs.getCount() == 12));
		blogs.setSelection(blogs.getCount() - 1);
		Hub.idle(100);
		shadowOf(blogs).getOnScrollListener().onScrollStateChanged(blogs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// the second page brings the last two of the twelve blogs; nothing more follows
		assertTrue(Hub.until(() -> blogs.getCount() == 13));
		assertEquals(12, blogs.getAdapter().getCount() - blogs.getHeaderViewsCount() - blogs.getFooterViewsCount());

		header.findViewById(R.id.radio_btn_photo).performClick();
		ListView photos = (ListView) a.findViewById(R.id.listview3);
		// six photos a page, two a row: header + 3 rows + footer, then 3 rows more
		assertTrue(Hub.until(() -> photos.getCount() == 5));
		photos.setSelection(photos.getCount() - 1);
		Hub.idle(100);
		shadowOf(photos).getOnScrollListener().onScrollStateChanged(photos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(Hub.until(() -> photos.getCount() == 8));

		header.findViewById(R.id.title_phone_layout).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-38037037", dial.getDataString());

		Hub.click(a, R.id.res_detail_bottom02);
		assertEquals(1, new CacheDbService(a).checkReview("1001").intValue());

		// "publish" opens the send page with the restaurant
		Hub.click(a, R.id.res_detail_bottom01);
		Activity send = Hub.page((ActivityGroup) Hub.next());
		assertEquals("粤香楼", ((TextView) send.findViewById(R.id.blog_send_res_title)).getText().toString());
	}
}
