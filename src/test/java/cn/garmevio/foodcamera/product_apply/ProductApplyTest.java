/*
 * Checks the home page's apps button. With the more menu open, the first tap only hides the menu
 * and starts nothing. A second tap opens the app list, which shows two apps with names and
 * downloaded icons. Tapping an app starts a view intent on its download link.
 */
package cn.garmevio.foodcamera.product_apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class ProductApplyTest {

	/** The home page's apps button (a tap while the more menu is open only closes it) lists the server's apps with their icons; a tap opens the download link. */
	@Test
	public void appsAreListedAndOpenTheirDownload() {
		Activity home = Hub.page(Regular.start());
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.apply_btn);
		assertFalse(home.findViewById(R.id.more_layout).isShown());
		// A null next activity confirms that the first tap started nothing.
		assertNull(Hub.next());

		Hub.click(home, R.id.apply_btn);
		Activity apps = Hub.next();
		assertTrue(apps instanceof ProductApplyActivity);
		ListView list = (ListView) apps.findViewById(R.id.apply_listview);
		// The child count check waits until both rows are laid out, because getChildAt below needs
		// real row views and not just adapter items.
		assertTrue(Hub.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2));
		View row = list.getChildAt(0);
		assertEquals("美图相机", ((TextView) row.findViewById(R.id.apply_name)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.apply_image);
		// Icons arrive after the rows, so the test waits until the ImageView holds a bitmap.
		assertTrue(Hub.until(() -> icon.getDrawable() instanceof BitmapDrawable));

		// Row 1 is passed with its view. The expected link belongs to that second app, not to the
		// one named in row 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.vendor.example/app/puzzle.apk", view.getDataString());
	}
}
