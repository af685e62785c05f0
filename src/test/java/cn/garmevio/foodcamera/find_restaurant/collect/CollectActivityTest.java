/*
 * Seeds the favourites store (CacheDbService) with three restaurants and the recently viewed store
 * (CacheDbService2) with two. It then opens the collect page. Favourites list newest saved first,
 * and a row's buttons dial, open the map or open the detail. Manage mode deletes checked rows. The
 * recently viewed tab then includes the detail just opened, and its footer clears the tab after a
 * confirm.
 */
package cn.garmevio.foodcamera.find_restaurant.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.collect.dao.CacheDbService;
import cn.garmevio.foodcamera.find_restaurant.collect.dao2.CacheDbService2;

import java.util.Arrays;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	/**
	 * A user who kept three favourites and viewed two restaurants: newest first, dial, map,
	 * detail; delete the checked one; clear the recently viewed after the confirm.
	 */
	@Test
	public void favouritesAndRecentlyViewed() {
		CacheDbService kept = new CacheDbService(RuntimeEnvironment.getApplication());
		// Arguments are positional. The 8th is the phone number and the 13th is the "lat,lng"
		// string, both checked later.
		kept.savereview("1001", "粤香楼", "5", "85", "粤菜", "天河城", "广州市天河区天河路208号", "020-38037037", "虾饺 烧卖", "128", "16",
				"", "23.13286,113.32309", "1", "0", "1", "8.5", "凭卡结账享折扣", "天河城站步行5分钟", "有停车场", "07:00-22:00", "40");
		kept.savereview("1012", "潮汕牛肉店", "4", "65", "潮汕菜", "珠江新城", "广州市天河区珠江新城金穗路22号", "020-38037444", "牛肉丸", "133",
				"18", "", "23.11819,113.32747", "1", "0", "0", "", "", "", "", "07:00-22:00", "70");
		kept.savereview("1025", "上下九云吞", "4", "22", "粥粉面", "上下九", "广州市荔湾区上下九路66号", "020-38037925", "鲜虾云吞面", "102",
				"10", "", "23.11800,113.24800", "0", "0", "0", "", "", "", "", "11:00-23:00", "160");
		CacheDbService2 viewed = new CacheDbService2(RuntimeEnvironment.getApplication());
		viewed.savereview2("1003", "东京寿司屋", "4", "150", "日本料理", "天河城", "广州市天河区体育西路101号", "020-38037111", "三文鱼刺身",
				"75", "12", "", "23.13484,113.32074", "1", "0", "0", "9", "", "", "", "11:00-23:00", "100");
		viewed.savereview2("1009", "海港酒家", "5", "220", "海鲜", "珠江新城", "广州市天河区珠江新城花城大道18号", "020-38037333", "清蒸石斑",
				"140", "20", "", "23.12000,113.32600", "1", "0", "1", "8.8", "", "", "", "11:00-23:00", "70");

		Hub.click(Finder.open(), R.id.btn9_09);
		Activity mine = Hub.next();
		ListView list = (ListView) mine.findViewById(R.id.listview);
		TextView footer = (TextView) list.findViewById(R.id.clean_list_footer_text);
		assertTrue(Hub.until(() -> Finder.titles(list).size() == 3));
		// Insertion order reversed: 上下九云吞 was saved last and comes first, so 粤香楼 is at row 2.
		assertEquals(Arrays.asList("上下九云吞", "潮汕牛肉店", "粤香楼"), Finder.titles(list));
		assertEquals("清空我的收藏", footer.getText().toString());

		Hub.tap(row(list, 2).findViewById(R.id.res_coll_tel));
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Row 2's stored phone number becomes a tel: URI.
		assertEquals("tel:020-38037037", dial.getDataString());
		Hub.tap(row(list, 2).findViewById(R.id.res_coll_map));
		// The map URL ends with row 2's stored coordinates, unchanged.
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=23.13286,113.32309",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		Hub.tap(row(list, 2).findViewById(R.id.collect_layout));
		// The detail receives the Restaurant as the "resdata" extra.
		assertEquals("粤香楼", ((Restaurant) Hub.next().getIntent().getSerializableExtra("resdata")).getTitle());
		Hub.back();

		// The same button toggles: the first tap shows checkboxes, the second deletes the checked
		// rows.
		Hub.click(mine, R.id.top_rightbtn);                                       // 管理
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.del_checkbox).getVisibility());
		Hub.tap(row(list, 1).findViewById(R.id.del_checkbox));
		Hub.click(mine, R.id.top_rightbtn);                                       // 删除
		// Row 1 was 潮汕牛肉店; only the other two remain.
		assertTrue(Hub.until(() -> Finder.titles(list).equals(Arrays.asList("上下九云吞", "粤香楼"))));

		Hub.click(mine, R.id.myzuiji);                                            // with the detail just seen
		// 粤香楼, opened above, is put before the seeded rows. 海港酒家 was saved after 东京寿司屋, so it
		// precedes it.
		assertTrue(Hub.until(() -> Finder.titles(list).equals(Arrays.asList("粤香楼", "海港酒家", "东京寿司屋"))));
		assertEquals("清空最近浏览记录", footer.getText().toString());
		// The last row is the footer; tapping it opens a confirm dialog.
		Hub.tap(row(list, list.getCount() - 1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		Hub.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming empties the list and changes the footer text.
		assertTrue(Hub.until(() -> Finder.titles(list).isEmpty() && footer.getText().toString().equals("暂时没有浏览记录")));
	}

	private static View row(ListView list, int position) {
		// Shortcut to Finder.row, which scrolls the row into view before returning it.
		return Finder.row(list, position);
	}
}
