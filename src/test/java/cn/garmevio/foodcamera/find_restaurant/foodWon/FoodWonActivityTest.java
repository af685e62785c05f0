/*
 * Drives the finder's newest-photos tab from start to finish. It waits for the gallery to hold 18
 * photos and for the first restaurant's title and phone to appear. It refreshes and waits for a
 * new adapter. It then opens the photo's post and taps the post's second image to reach the big
 * picture. Each step that fills views later than the click is awaited with Hub.until rather than
 * asserted at once.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import host.Hub;

/** The newest dish photos of the city, refreshed -> the photo's blog post -> the big picture. */
@RunWith(RobolectricTestRunner.class)
public class FoodWonActivityTest {

	/**
	 * The cast is unchecked, so an id that is not a TextView in that activity fails with a cast or
	 * null-pointer exception instead of a clear assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newestPhotoLeadsToItsPostAndBigPicture() {
		Hub.click(Finder.open(), R.id.btn9_05);                          // 菜赢: the newest tab
		FoodWonActivity won = (FoodWonActivity) Hub.next();
		// The tab activity, not FoodWonActivity itself, holds the gallery and the title views. The
		// refresh button is clicked on won.
		Activity tab = won.getCurrentActivity();
		NavigateGallery gallery = (NavigateGallery) tab.findViewById(R.id.newest_gallery);
		// Waiting for the adapter comes first because an AdapterView with no adapter counts 0, and
		// the check for 18 would fail too early.
		assertTrue(Hub.until(() -> gallery.getAdapter() != null));
		assertEquals(18, gallery.getCount());
		assertTrue(Hub.until(() -> !text(tab, R.id.newest_title).isEmpty()));
		// the newest photo of the city is the first blog of 粤香楼
		assertEquals("粤香楼", text(tab, R.id.newest_title));
		assertEquals("020-38037037", text(tab, R.id.newest_tel_text));

		// 刷新 loads the photos anew
		Object loaded = gallery.getAdapter();
		Hub.click(won, R.id.newest_refresh_btn);
		// Comparing identity with the old adapter proves a reload happened. The count check also
		// requires the new adapter to hold the same 18 photos.
		assertTrue(Hub.until(() -> gallery.getAdapter() != loaded && gallery.getCount() == 18));

		Hub.click(tab, R.id.look_up_btn);
		Activity post = Hub.next();
		assertTrue(Hub.until(() -> !text(post, R.id.other_blog_title).isEmpty()));
		assertEquals("虾饺", text(post, R.id.other_blog_title));
		assertEquals("吃货小王", text(post, R.id.blog_author_text));
		NavigateGallery images = (NavigateGallery) post.findViewById(R.id.newest_other_gallery);
		assertEquals(2, images.getCount());

		// Position 1 is the second of the post's two images. Only the position and id reach the
		// listener, so the view may be null.
		images.performItemClick(null, 1, 1);
		ImageView big = (ImageView) Hub.next().findViewById(R.id.big_picture_imageview);
		// The big picture counts as loaded only once the ImageView holds a BitmapDrawable.
		assertTrue(Hub.until(() -> big.getDrawable() instanceof BitmapDrawable));
	}
}
