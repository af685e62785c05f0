/*
 * Walks through the settings page shown inside the home hub. The save toggle writes ISSAVE to
 * SAVEPP. Logging in stores the id in POCOer and turns the row's label to 注销. Logging out through
 * a confirm dialog puts the id back to 400 and the label to 登录. The intro, share and feedback rows
 * each open their own target. Settings is read as an ActivityGroup page, while login, user info,
 * intro and share open as separate activities.
 */
package cn.garmevio.foodcamera.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.blog.ShareSetActivity;
import cn.garmevio.foodcamera.set.show.ImageSwitcher;
import cn.garmevio.foodcamera.set.user.UserInfoActivity;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The save toggle is stored; log in from the settings row (the label turns at once), my info, log out (the id is "400" again), intro, share settings, feedback link with the free memory. */
	@Test
	public void saveToggleLoginAndLogout() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityGroup hub = Regular.start();
		Hub.click(Hub.page(hub), R.id.more_button);
		Hub.click(Hub.page(hub), R.id.set);
		Activity settings = Hub.page(hub);
		assertTrue(settings instanceof SetMainActivity);
		Hub.click(settings, R.id.setsave);
		// The toggle is checked in SharedPreferences, not on screen, so a label change alone would
		// not pass.
		assertEquals("save", app.getSharedPreferences("SAVEPP", 0).getString("ISSAVE", null));

		Hub.click(settings, R.id.userlogin);
		Activity login = Hub.next();
		((EditText) login.findViewById(R.id.userId)).setText("2002");
		((EditText) login.findViewById(R.id.pass)).setText("meishi88");
		Hub.click(login, R.id.loginButton);
		// Waiting until settings is back on top ensures that the stored id and the label are read
		// after the login page has closed.
		assertTrue(Hub.until(() -> Hub.onTop(settings)));
		assertEquals("2002", app.getSharedPreferences("POCOer", 0).getString("POCOID", null));
		// The label changes without settings being reopened, so the page must update its own view
		// when login returns.
		assertEquals("注销", ((TextView) settings.findViewById(R.id.logintext)).getText().toString());

		Hub.click(settings, R.id.userinfo);
		Activity info = Hub.next();
		assertTrue(info instanceof UserInfoActivity);
		Hub.click(info, R.id.back);
		// While a user is logged in, the same userlogin row asks for confirmation instead of
		// opening the login page.
		Hub.click(settings, R.id.userlogin);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Pressing the positive button is what logs out. Hub.idle lets the resulting work run
		// before the checks.
		Hub.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		Hub.idle(0);
		assertEquals("400", app.getSharedPreferences("POCOer", 0).getString("POCOID", null));
		assertEquals("登录", ((TextView) settings.findViewById(R.id.logintext)).getText().toString());

		Hub.click(settings, R.id.show);
		assertTrue(Hub.next() instanceof ImageSwitcher);
		Hub.back();
		Hub.click(settings, R.id.set_share);
		assertTrue(Hub.next() instanceof ShareSetActivity);
		Hub.back();
		Hub.click(settings, R.id.set_feedback);
		Intent feedback = started();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		// The pattern pins the host, the appname and the version parameters, and requires memory
		// to come last as a whole number of megabytes. Anything between them is allowed.
		Matcher link = Pattern.compile("http://m\\.vendor\\.example/app/feedback/\\?appname=food_camrea_android&clicnet_ver=1\\.3&.*&memory=(\\d+)mb").matcher(feedback.getDataString());
		assertTrue(link.matches());
		// The free memory must be positive, so a zero reading fails.
		assertTrue(Long.parseLong(link.group(1)) > 0);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees the
	 * next start in order.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
