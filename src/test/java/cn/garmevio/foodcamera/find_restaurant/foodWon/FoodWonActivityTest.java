package cn.garmevio.foodcamera.find_restaurant.foodWon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.R;
import host.Hub;

/** The newest dish photos of the city -> the photo's blog post -> the big picture. */
@RunWith(RobolectricTestRunner.class)
public class FoodWonActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newestPhotoLeadsToItsPostAndBigPicture() {
		RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).edit()
				.putString("citycode", "101029001").putString("cityname", "广州").commit();
		// as the finder's "菜赢" button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodWonActivity.class);
		intent.putExtra("flag", true);
		FoodWonActivity won = Robolectric.buildActivity(FoodWonActivity.class, intent).setup().get();
		// Robolectric's TabHost shadow keeps the tab's content intent without starting it: start it
		// in the group's LocalActivityManager and show its window in the tab content, as the
		// framework's TabHost does
		TabHost.TabSpec spec = shadowOf(won.getTabHost()).getCurrentTabSpec();
		won.getLocalActivityManager().startActivity(FoodWonActivity.TAB_ONE, shadowOf(spec).getContentAsIntent());
		Activity tab = won.getLocalActivityManager().getActivity(FoodWonActivity.TAB_ONE);
		((ViewGroup) won.findViewById(android.R.id.tabcontent)).addView(tab.getWindow().getDecorView());
		Hub.idle(0);
		NavigateGallery gallery = (NavigateGallery) tab.findViewById(R.id.newest_gallery);
		assertTrue(Hub.until(() -> gallery.getAdapter() != null));
		assertEquals(18, gallery.getCount());
		assertTrue(Hub.until(() -> !text(tab, R.id.newest_title).isEmpty()));
		// the newest photo of the city is the first blog of 粤香楼
		assertEquals("粤香楼", text(tab, R.id.newest_title));
		assertEquals("020-38037037", text(tab, R.id.newest_tel_text));

		Hub.click(tab, R.id.look_up_btn);
		Activity post = Hub.next();
		assertTrue(Hub.until(() -> !text(post, R.id.other_blog_title).isEmpty()));
		assertEquals("虾饺", text(post, R.id.other_blog_title));
		assertEquals("吃货小王", text(post, R.id.blog_author_text));
		NavigateGallery images = (NavigateGallery) post.findViewById(R.id.newest_other_gallery);
		assertEquals(2, images.getCount());

		images.performItemClick(null, 1, 1);
		Activity big = Hub.next();
		assertNotNull(((ImageView) big.findViewById(R.id.big_picture_imageview)).getDrawable());
		assertTrue(((ImageView) big.findViewById(R.id.big_picture_imageview)).getDrawable() instanceof BitmapDrawable);
	}
}
