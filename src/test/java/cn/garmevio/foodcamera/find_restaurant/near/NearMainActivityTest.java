package cn.garmevio.foodcamera.find_restaurant.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.foodWon.WorkPictureActivity;

import java.util.Arrays;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearMainActivityTest {

	/**
	 * The phone's GPS puts the user at 天河城. 美食图片 shows the nearest dish photos first; the
	 * presets and the cuisines show; 粤菜 lists the Cantonese restaurants within 1 km, nearest
	 * first; then all within 500 m, by price.
	 */
	@Test
	public void nearbyByCuisineDistanceAndPrice() {
		Hub.click(Finder.open(), R.id.btn9_01);
		Activity near = Hub.next();
		Hub.fix(23.1325, 113.3225);

		Hub.click(near, R.id.nearbtn01);                                            // 美食图片: the nearby photos tab
		Activity photos = ((TabActivity) Hub.next()).getCurrentActivity();
		assertTrue(photos instanceof WorkPictureActivity && photos.getWindow().getDecorView().isShown());
		TextView shown = (TextView) photos.findViewById(R.id.newest_title);     // the nearest restaurant's photo first
		assertTrue(Hub.until(() -> shown.getText().toString().equals("粤香楼")));
		Hub.back();

		ListView rows = (ListView) near.findViewById(R.id.nearlist);
		assertEquals("附近餐厅", Finder.text(rows, 0, R.id.ztname));
		assertEquals(9, grid(rows, 0).getCount());
		assertEquals(12, grid(rows, 1).getCount());
		Hub.tap(Finder.row(rows, 2).findViewById(R.id.list_footer_text));    // 更多菜系
		Hub.idle(0);
		assertEquals(76, grid(rows, 1).getCount());

		Hub.tap(cell(grid(rows, 1), "粤菜"));
		Activity nearby = Hub.next();
		Hub.idle(20);                                     // the phone draws it before the list arrives
		ListView list = (ListView) nearby.findViewById(R.id.listview);
		assertTrue(Hub.until(() -> Finder.titles(list).size() == 2));
		assertEquals(Arrays.asList("粤香楼", "点心皇"), Finder.titles(list));
		assertEquals("72米", Finder.text(list, 0, R.id.distance));

		((Spinner) nearby.findViewById(R.id.area_spinner)).setSelection(0);       // 附近500m
		settle(list);
		((Spinner) nearby.findViewById(R.id.dish_spinner)).setSelection(0);       // 菜系: all
		settle(list);
		((Spinner) nearby.findViewById(R.id.sort_spinner)).setSelection(2);       // 按价格排序
		assertTrue(Hub.until(() -> Finder.titles(list).equals(Arrays.asList("港记茶餐厅", "蜀味坊", "粤香楼", "东京寿司屋"))));
	}

	/** The user waits until the list stops changing (each choice reloads it on a worker thread). */
	private static void settle(ListView list) {
		for (int same = 0; same < 5; ) {
			java.util.List<String> before = Finder.titles(list);
			long later = System.currentTimeMillis() + 150;
			Hub.until(() -> System.currentTimeMillis() > later);
			same = before.equals(Finder.titles(list)) ? same + 1 : 0;
		}
	}

	private static GridView grid(ListView rows, int i) {
		return (GridView) Finder.row(rows, i).findViewById(R.id.gv);
	}

	private static View cell(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView cell = (TextView) grid.getChildAt(i).findViewById(R.id.str);
			if (cell.getText().toString().equals(name)) {
				return cell;
			}
		}
		throw new AssertionError("no cell " + name);
	}
}
