/*
 * Checks the rankings screen opened from the finder. Its list has four entries. The first entry
 * opens the day list of six restaurants in a fixed order. The fourth opens the city-wide list,
 * whose top row leads to a restaurant detail carrying that restaurant.
 */
package cn.garmevio.foodcamera.find_restaurant.resOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;

import java.util.Arrays;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResOrderMainActivityTest {

	/** The four rankings; the day's picks by popularity; the city's most checked-in of the week. */
	@Test
	public void rankingsOfTheDayAndOfCheckIns() {
		Hub.click(Finder.open(), R.id.btn9_03);
		Activity rankings = Hub.next();
		ListView orders = (ListView) rankings.findViewById(R.id.listview);
		assertEquals(4, orders.getCount());

		orders.performItemClick(null, 0, 0);                      // 日榜
		ListView day = (ListView) Hub.next().findViewById(R.id.listview);
		// Waiting for exactly six titles before comparing the order avoids reading a list that is
		// still filling in.
		assertTrue(Hub.until(() -> Finder.titles(day).size() == 6));
		assertEquals(Arrays.asList("粤香楼", "海港酒家", "潮汕牛肉店", "老友火锅", "蜀味坊", "老广茶楼"), Finder.titles(day));
		Hub.back();

		// Item 3 is the last of the four rankings. The Hub.back above returned to the rankings
		// page, so orders is still the live list.
		orders.performItemClick(null, 3, 3);                      // 全城最热
		ListView hot = (ListView) Hub.next().findViewById(R.id.listview);
		assertTrue(Hub.until(() -> Finder.titles(hot).size() > 0));
		// Only the first five rows are pinned, since the list may hold more.
		assertEquals(Arrays.asList("江南西火锅城", "双皮奶甜品", "湘里人家", "海港酒家", "老友火锅"), Finder.titles(hot).subList(0, 5));
		hot.performItemClick(null, 0, 0);
		Activity detail = Hub.next();
		assertTrue(detail instanceof ResDetailActivity);
		// The detail receives the whole Restaurant as the serializable extra resdata, so its title
		// must equal the tapped row's title.
		assertEquals("江南西火锅城", ((Restaurant) detail.getIntent().getSerializableExtra("resdata")).getTitle());
	}
}
