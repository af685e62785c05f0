/*
 * Two tests start on the topics page. The first pages topics 10 at a time and narrows them by
 * area, then by cuisine. It then opens a topic whose related restaurants also page 10 at a time.
 * The second checks that, with an area picked before any scroll, the last of the narrowed topics
 * still opens.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Find_atc_ActivityTest {

	/**
	 * The city's food topics, 10 a page; those of an area, then of a cuisine; a topic's page with
	 * its related restaurants, 10 a page.
	 */
	@Test
	public void topicsPagedByAreaAndTheirRestaurants() {
		Hub.click(Finder.open(), R.id.btn9_06);
		Activity topics = Hub.next();
		ListView list = (ListView) topics.findViewById(R.id.listview);
		// The spinner's first selection hides the list and loads the first page again.
		assertTrue(Hub.until(() -> list.isShown() && titles(list).size() == 10));
		assertEquals("广州早茶地图", titles(list).get(0));
		// The summary row shows a shortened text ending in "...".
		assertEquals("虾饺、烧卖、肠粉，一盅两件叹早茶。从天河到西关，十二家老字号...", Finder.text(list, 0, R.id.atc_info));
		Finder.scrollToEnd(list);
		// Scrolling to the end adds the remaining 2 topics, for a total of 12.
		assertTrue(Hub.until(() -> titles(list).size() == 12));

		Hub.click(topics, R.id.result_more_area);
		// Picks 越秀区, then 北京路, in the picker just opened; the label check below confirms it.
		Finder.pickBeijingRoad();
		assertTrue(Hub.until(() -> titles(list).equals(Arrays.asList("广州早茶地图", "西关甜品铺", "湘菜馆子"))));
		assertEquals("北京路", ((TextView) topics.findViewById(R.id.result_more_area)).getText().toString());
		((Spinner) topics.findViewById(R.id.fb_city_spinner)).setSelection(1);     // 粤菜
		// The cuisine narrows the three area topics to one.
		assertTrue(Hub.until(() -> titles(list).equals(Arrays.asList("广州早茶地图"))));

		list.performItemClick(null, 0, 0);
		Activity topic = Hub.next();
		ListView related = (ListView) topic.findViewById(R.id.listview);
		assertEquals("广州早茶地图", ((TextView) topic.findViewById(R.id.find_atc_head)).getText().toString());
		assertTrue(Hub.until(() -> Finder.titles(related).size() == 10));
		// Only the first five of the ten are checked by name.
		assertEquals(Arrays.asList("粤香楼", "百年粤菜馆", "西关大屋", "老广茶楼", "点心皇"), Finder.titles(related).subList(0, 5));
		Finder.scrollToEnd(related);
		assertTrue(Hub.until(() -> Finder.titles(related).size() == 12));
		// The second page adds 2 restaurants at positions 10 and 11.
		assertEquals(Arrays.asList("老友火锅", "蜀味坊"), Finder.titles(related).subList(10, 12));
	}

	/** An area picked on the first page, before any scroll: its last topic opens too. */
	@Test
	public void lastTopicOfAnAreaPickedOnTheFirstPageOpens() {
		Hub.click(Finder.open(), R.id.btn9_06);
		Activity topics = Hub.next();
		ListView list = (ListView) topics.findViewById(R.id.listview);
		assertTrue(Hub.until(() -> list.isShown() && titles(list).size() == 10));
		Hub.click(topics, R.id.result_more_area);
		Finder.pickBeijingRoad();
		// No scroll happened, so these 3 come from the filtered first page alone.
		assertTrue(Hub.until(() -> titles(list).size() == 3));
		// Position 2 is the last of the three, 湘菜馆子.
		list.performItemClick(null, 2, 2);
		assertEquals("湘菜馆子", ((TextView) Hub.next().findViewById(R.id.find_atc_head)).getText().toString());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only Topic rows are counted, so footer rows are skipped.
			if (list.getItemAtPosition(i) instanceof Topic) {
				titles.add(((Topic) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles;
	}
}
