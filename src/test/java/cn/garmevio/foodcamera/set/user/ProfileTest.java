/*
 * Opens the profile of a user whose id is preset in the shared preferences and checks what it
 * loads: the header name, the micro-blog count, the list of blogs and the fans count. It then
 * opens the fans list, visits one fan and backs out to the user's own profile. Finally it edits
 * the city and checks that the profile shows the new value. Each check on loaded data polls with
 * Hub.until, because the screens fill asynchronously after they open.
 */
package cn.garmevio.foodcamera.set.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.set.user.other.FollowActivity;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Reads a TextView's current text as a plain String, so it can be compared with equals inside
	 * Hub.until lambdas.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A logged-in user's profile shows the server's header and micro-blogs by day, the fans; an edit, made after visiting a fan's profile, is saved on the server and shown when the edit screen closes. */
	@Test
	public void profileShowsAndSavesAnEdit() {
		// With an id stored under POCOID, the person button opens the profile directly instead of
		// the login chooser; commit writes it synchronously, so it is in place before
		// Regular.start.
		RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).edit().putString("POCOID", "2002").commit();
		Activity home = Hub.page(Regular.start());
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.first_person_btn);
		Activity profile = Hub.next();
		assertTrue(profile instanceof UserInfoActivity);
		// Waiting for the name first means the header has loaded, so the blog count on the next
		// line is read from server data and not from the layout's placeholder.
		assertTrue(Hub.until(() -> "小美".equals(text(profile, R.id.username))));
		assertEquals("2", text(profile, R.id.userfoodblog));
		ListView list = (ListView) profile.findViewById(R.id.listview);
		// The ListView wraps its adapter in a HeaderViewListAdapter, so the blog rows are counted
		// on the wrapped adapter and the header rows are left out.
		assertTrue(Hub.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2));

		assertEquals("2", text(profile, R.id.userfellowed));
		Hub.click(profile, R.id.lay02);
		Activity fans = Hub.next();
		assertTrue(fans instanceof FollowActivity);
		ListView fanList = (ListView) fans.findViewById(R.id.follow_listView);
		assertTrue(Hub.until(() -> fanList.getAdapter().getCount() == 2)); // 阿强 and Bob follow 小美
		assertTrue(text(fans, R.id.follow_count_text).endsWith("（2）"));
		fanList.performItemClick(null, 0, 0); // a fan's profile, then back to one's own
		Activity fan = Hub.next();
		assertTrue(Hub.until(() -> "阿强".equals(text(fan, R.id.username)) || "Bob".equals(text(fan, R.id.username))));
		// The first back closes the fan's profile and the second closes the fans list, leaving the
		// user's own profile on top for the edit.
		Hub.back();
		Hub.back();

		Hub.click(profile, R.id.updateuserinfo);
		Activity edit = Hub.next();
		assertTrue(edit instanceof ChangeUserMessageActivity);
		((EditText) edit.findViewById(R.id.user_city)).setText("深圳");
		Hub.click(edit, R.id.conmit_button);
		// The profile must be on top again before its city is checked, and the city text may
		// change later still, so it is polled as well.
		assertTrue(Hub.until(() -> Hub.onTop(profile)));
		assertTrue(Hub.until(() -> "深圳".equals(text(profile, R.id.usercity))));
	}
}
