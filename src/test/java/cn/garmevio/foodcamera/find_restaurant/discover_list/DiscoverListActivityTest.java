package cn.garmevio.foodcamera.find_restaurant.discover_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.foodWon.NavigateOtherGallery;
import host.Hub;

/**
 * Discover: the city's food topics, those of an area -> a topic's article -> its related
 * restaurants -> their details, each with its own coupon.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverListActivityTest {

	@Test
	public void topicLeadsToArticleRelatedRestaurantsAndDetail() {
		Hub.click(Finder.open(), R.id.btn9_04);                          // 发现
		Activity list = Hub.next();
		NavigateOtherGallery gallery = (NavigateOtherGallery) list.findViewById(R.id.discover_gallery);
		// the twelve topics of 广州, any cuisine
		assertTrue(Hub.until(() -> gallery.getAdapter() != null && gallery.getCount() == 12));
		assertTrue(Hub.until(() -> "广州早茶地图".equals(((TextView) list.findViewById(R.id.discover_title_text)).getText().toString())));
		// those with a restaurant at 北京路
		Hub.click(list, R.id.result_more_area);
		Finder.pickBeijingRoad();
		assertTrue(Hub.until(() -> titles(gallery).equals(Arrays.asList("广州早茶地图", "西关甜品铺", "湘菜馆子"))));

		gallery.performItemClick(null, 0, 0);
		Activity article = Hub.next();
		ListView rows = (ListView) article.findViewById(R.id.discover_content_listview);
		assertTrue(Hub.until(() -> rows.getAdapter() != null));
		// the description, then one row a related restaurant
		assertEquals(13, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("广州早茶地图", ((TextView) first.findViewById(R.id.content_title)).getText().toString());

		Hub.click(article, R.id.discover_content_rest_layout);
		Activity related = Hub.next();
		ListView restaurants = (ListView) related.findViewById(R.id.listview);
		// the first page of ten
		assertTrue(Hub.until(() -> restaurants.getAdapter() != null
				&& restaurants.getCount() - restaurants.getFooterViewsCount() == 10));
		restaurants.performItemClick(null, 0, 0);
		Activity detail = Hub.next();
		ListView details = (ListView) detail.findViewById(R.id.listview2);
		View header = details.getAdapter().getView(0, null, details);
		assertEquals("粤香楼", ((TextView) header.findViewById(R.id.res_name)).getText().toString());
		// each restaurant with a coupon shows its own; one without shows none
		assertEquals("早茶八五折", coupon(detail));
		Hub.back();
		restaurants.performItemClick(null, 2, 2);                        // 西关大屋
		assertEquals("烧鹅八八折", coupon(Hub.next()));
		Hub.back();
		restaurants.performItemClick(null, 1, 1);                        // 百年粤菜馆
		assertNull(coupon(Hub.next()));
	}

	/** The coupon title the details tab shows once loaded, or null when it shows none. */
	private static String coupon(Activity detail) {
		ListView details = (ListView) detail.findViewById(R.id.listview2);
		// the loading footer goes when the coupon arrives
		assertTrue(Hub.until(() -> details.getAdapter() != null && details.getFooterViewsCount() == 0));
		View row = details.getAdapter().getView(1, null, details);
		return row.findViewById(R.id.res_discount).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.res_discount_title)).getText().toString() : null;
	}

	private static List<String> titles(NavigateOtherGallery gallery) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; gallery.getAdapter() != null && i < gallery.getCount(); i++) {
			titles.add(((DiscoverData) gallery.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}
}
