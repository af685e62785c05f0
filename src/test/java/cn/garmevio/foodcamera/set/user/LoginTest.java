package cn.garmevio.foodcamera.set.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The person button (in the more menu), then 登录 in the chooser: the login screen. */
	private static Activity login(Activity home) {
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.first_person_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity login = Hub.next();
		assertTrue(login instanceof LoginActivity);
		return login;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Fills in the registration form with this name and sends it. */
	private static void register(Activity register, String name) {
		type(register, R.id.register_userName, name);
		type(register, R.id.register_userMyname, "小强");
		type(register, R.id.register_userPassword_1, "pw2012");
		type(register, R.id.register_userPassword_2, "pw2012");
		Hub.click(register, R.id.regisButton);
	}

	/** Logs out in the settings (from the more menu) and goes back to the home page. */
	private static void logout(ActivityGroup hub) {
		Activity home = Hub.page(hub);
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.set);
		Activity settings = Hub.page(hub);
		Hub.click(settings, R.id.userlogin);
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		Hub.idle(0);
		Hub.click(settings, R.id.back);
	}

	/** Registered from the chooser, where no login screen waits: a login screen opened later stays. */
	@Test
	public void loginScreenAfterRegisteringFromTheChooserStays() {
		ActivityGroup hub = Regular.start();
		Activity home = Hub.page(hub);
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.first_person_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		register(Hub.next(), "xiaoming");
		assertTrue(Hub.until(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()) && Hub.onTop(home)));

		logout(hub);
		Activity login = login(Hub.page(hub));
		Hub.idle(500);
		assertTrue(Hub.onTop(login));
	}

	/** Register from the login screen, which then closes; after a logout, the next login screen stays, logs in by that name and opens the profile. */
	@Test
	public void registeredUserLogsInByName() {
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0);
		ActivityGroup hub = Regular.start();
		Activity home = Hub.page(hub);

		Hub.click(login(home), R.id.regisButton);
		register(Hub.next(), "xiaoqiang");
		assertTrue(Hub.until(() -> Hub.onTop(home)));
		String id = user.getString("POCOID", "400");
		assertNotEquals("400", id);

		logout(hub);
		Activity login = login(Hub.page(hub));
		assertTrue(Hub.onTop(login));
		type(login, R.id.userId, "xiaoqiang");
		type(login, R.id.pass, "wrong");
		Hub.click(login, R.id.loginButton);
		assertTrue(Hub.until(() -> "登录失败,密码不正确".equals(ShadowToast.getTextOfLatestToast())));

		type(login, R.id.pass, "pw2012");
		Hub.click(login, R.id.loginButton);
		assertTrue(Hub.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(id, user.getString("POCOID", null));
		assertTrue(Hub.next() instanceof UserInfoActivity);
	}
}
