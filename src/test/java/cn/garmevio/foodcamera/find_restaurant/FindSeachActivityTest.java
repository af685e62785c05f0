/*
 * Walks keyword search from home. Typing fills suggestions. Searching lists results 10 a page, and
 * a scroll adds the rest. An area from the picker narrows the list, and a row opens its detail.
 * Back on the search page, an empty input shows the history, and its footer row clears it.
 */
package cn.garmevio.foodcamera.find_restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultActivity;

import java.util.Arrays;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindSeachActivityTest {

	/**
	 * Typing shows suggestions; searching lists the restaurants by popularity, 10 a page; an area
	 * narrows them; the keyword stays in the history until it is cleared.
	 */
	@Test
	public void keywordSearchPagesAreasAndHistory() {
		Hub.click(Finder.open(), R.id.findres_seach);
		Activity search = Hub.next();
		ListView keys = (ListView) search.findViewById(R.id.reskeylist);
		// The footer is found inside the keyword list because it is one of its rows.
		TextView footer = (TextView) keys.findViewById(R.id.clean_list_footer_text);
		EditText input = (EditText) search.findViewById(R.id.seachinput);
		input.setText("天河");
		// 11 rows means 10 suggestions plus the footer row.
		assertTrue(Hub.until(() -> keys.getCount() == 11));
		assertEquals("粤香楼", Finder.text(keys, 0, R.id.res_title));

		Hub.click(search, R.id.go_seach);
		Activity results = Hub.next();
		assertTrue(results instanceof SearchResultActivity);
		ListView list = (ListView) results.findViewById(R.id.listview);
		// Finder.titles counts only Restaurant rows, so footers never count toward the 10.
		assertTrue(Hub.until(() -> Finder.titles(list).size() == 10));
		assertEquals(Arrays.asList("粤香楼", "海港酒家", "潮汕牛肉店", "老友火锅", "蜀味坊", "东京寿司屋", "牛排工坊", "港记茶餐厅",
				"首尔烤肉", "湘里人家"), Finder.titles(list));
		assertEquals("人均：85", Finder.text(list, 0, R.id.average));
		Finder.scrollToEnd(list);
		// Scrolling to the end loads the second page of 7, for a total of 10 + 7 = 17.
		assertTrue(Hub.until(() -> Finder.titles(list).size() == 17));
		assertEquals(Arrays.asList("江南小馆", "渔人码头", "点心皇", "川渝小厨", "客家围屋", "意式厨房", "岗顶粥铺"),
				Finder.titles(list).subList(10, 17));

		Hub.click(results, R.id.result_more_area);
		Activity areas = Hub.next();
		ExpandableListView tree = (ExpandableListView) areas.findViewById(R.id.expand_listview);
		assertTrue(Hub.until(() -> tree.getExpandableListAdapter().getGroupCount() == 5));
		// Positions are flat: group 0 is at 0 and group 1 at 1.
		tree.performItemClick(null, 1, 1);                               // 天河区
		assertTrue(Hub.until(() -> tree.getExpandableListAdapter().getChildrenCount(1) == 4));
		// Lets pending work run before the child row is clicked.
		Hub.idle(0);
		// With group 1 open, the flat positions are 0 group 0, 1 group 1, 2 全部天河区, 3 天河城, 4 珠江新城.
		tree.performItemClick(null, 4, 0);                               // 珠江新城, after 全部天河区 and 天河城
		// Choosing a child closes the picker.
		assertTrue(areas.isFinishing());
		assertTrue(Hub.until(() -> Finder.titles(list).equals(Arrays.asList("海港酒家", "潮汕牛肉店", "首尔烤肉", "江南小馆", "客家围屋",
				"意式厨房"))));
		assertEquals("珠江新城", ((TextView) results.findViewById(R.id.result_more_area)).getText().toString());
		list.performItemClick(null, 0, 0);
		Activity detail = Hub.next();
		assertEquals("海港酒家", ((Restaurant) detail.getIntent().getSerializableExtra("resdata")).getTitle());
		Hub.back();
		// The first back leaves the detail, the second leaves the results.
		Hub.back();
		assertTrue(Hub.onTop(search));

		input.setText("");
		// 2 rows means the single history entry "天河" plus the footer.
		assertTrue(Hub.until(() -> keys.getCount() == 2 && footer.getText().toString().equals("清除记录")));
		assertEquals("天河", Finder.text(keys, 0, R.id.res_title));
		// Position 1 is the footer; tapping it clears the history, leaving only the footer row.
		keys.performItemClick(null, 1, 1);
		assertTrue(Hub.until(() -> keys.getCount() == 1));
		assertEquals("暂无最近搜索记录", footer.getText().toString());
	}
}
