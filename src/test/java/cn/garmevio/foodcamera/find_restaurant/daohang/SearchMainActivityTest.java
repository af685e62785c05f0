/*
 * Opens category search from home. Three layouts fill with the city's hot keywords, cuisines and
 * circles. Tapping the second circle opens its six restaurants under the circle's name with the
 * sort bar shown. Choosing the price sort reorders the same six.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;

import java.util.Arrays;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

	/** The city's hot keywords, circles and cuisines; a circle lists its restaurants, then by price. */
	@Test
	public void categorySearchByCircleThenPrice() {
		Hub.click(Finder.open(), R.id.btn9_02);
		Activity category = Hub.next();
		LinearLayout circles = (LinearLayout) category.findViewById(R.id.search_main_list3);
		// The circles layout is filled last among the checks, so the test waits for its 5
		// children.
		assertTrue(Hub.until(() -> circles.getChildCount() == 5));
		assertEquals("虾饺", row((LinearLayout) category.findViewById(R.id.search_main_list2), 0));
		assertEquals("粤菜", row((LinearLayout) category.findViewById(R.id.search_main_list4), 0));
		assertEquals("珠江新城商圈", row(circles, 1));

		// The circle is a child view, not a list row, so it is tapped directly.
		Hub.tap(circles.getChildAt(1));
		Activity results = Hub.next();
		ListView list = (ListView) results.findViewById(R.id.listview);
		assertTrue(Hub.until(() -> Finder.titles(list).size() == 6));
		assertEquals(Arrays.asList("海港酒家", "潮汕牛肉店", "首尔烤肉", "江南小馆", "客家围屋", "意式厨房"), Finder.titles(list));
		assertEquals("珠江新城商圈", ((TextView) results.findViewById(R.id.show_title)).getText().toString());
		assertEquals(View.VISIBLE, results.findViewById(R.id.search_3priner).getVisibility());

		((Spinner) results.findViewById(R.id.sort_spinner)).setSelection(3);       // 按价格排序
		// The reorder is not immediate, so the test waits for the new first title.
		assertTrue(Hub.until(() -> Finder.titles(list).get(0).equals("客家围屋")));
		// The same six names in a new order; none is added or dropped.
		assertEquals(Arrays.asList("客家围屋", "潮汕牛肉店", "江南小馆", "首尔烤肉", "意式厨房", "海港酒家"), Finder.titles(list));
	}

	private static String row(LinearLayout list, int i) {
		// Each child of the layouts holds one text view with the item's name.
		return ((TextView) list.getChildAt(i).findViewById(R.id.search_main_item_textview)).getText().toString();
	}
}
