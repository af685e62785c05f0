/*
 * Follows the path from a logged-in user's profile to a single work. The food-blog count opens the
 * works list, and tapping a work row opens a WebView page that loads the work by user and work
 * ids. Every step that waits on loaded data is polled, because the lists and the page fill
 * asynchronously.
 */
package cn.garmevio.foodcamera.set.user.foodblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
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
public class FoodblogTest {

	/** The profile's food-blog count opens the user's works; a tap opens that work's page, which the phone loads. */
	@Test
	public void worksListOpensTheTappedWork() {
		// Presetting POCOID makes the person button open the profile directly, as in the other
		// profile tests.
		RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).edit().putString("POCOID", "2002").commit();
		Activity home = Hub.page(Regular.start());
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.first_person_btn);
		Activity profile = Hub.next();
		// The count shows 2 only once the profile has loaded, which also makes sure lay03 opens a
		// filled works list.
		assertTrue(Hub.until(() -> "2".equals(((TextView) profile.findViewById(R.id.userfoodblog)).getText().toString())));
		Hub.click(profile, R.id.lay03);
		Activity works = Hub.next();
		ListView list = (ListView) works.findViewById(R.id.foodblog_listView);
		assertTrue(Hub.until(() -> list.getAdapter().getCount() == 3)); // header + 2 works
		// Rows exist only after layout has run. Child 0 is the header and child 1 the first work,
		// so child 2 is the second work.
		assertTrue(Hub.until(() -> list.getChildAt(2) != null));
		View row = list.getChildAt(2);
		assertEquals("双皮奶", ((TextView) row.findViewById(R.id.follow_userName)).getText().toString());

		Hub.tap(row);
		Activity page = Hub.next();
		assertTrue(page instanceof WebViewActivity);
		assertEquals("双皮奶", ((TextView) page.findViewById(R.id.show_blog_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.photoblog_webview);
		// the page the WebView loaded, as its history holds it
		assertTrue(Hub.until(() -> web.copyBackForwardList().getCurrentItem() != null));
		// The URL carries the user id stored above (2002) and the id of the tapped work, so this
		// proves that the tapped row, and not another, was opened.
		assertTrue(web.copyBackForwardList().getCurrentItem().getUrl().endsWith("blog_page.php?aid=2002&bid=5002"));
	}
}
