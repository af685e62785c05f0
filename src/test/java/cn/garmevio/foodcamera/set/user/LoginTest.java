package cn.garmevio.foodcamera.set.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.foodcamera.R;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static Activity choose(ActivityGroup hub, int item) {
		Hub.click(Hub.page(hub), R.id.first_person_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return Hub.next();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Job 3: register from the home page's person button, then log in by that name; the profile opens. */
	@Test
	public void registeredUserLogsInByName() {
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0);
		LoginActivity.ismiss = true; // left so by an earlier login from the settings page (slip F8)
		ActivityGroup hub = Hub.start();

		Activity register = choose(hub, 1);
		type(register, R.id.register_userName, "xiaoqiang");
		type(register, R.id.register_userMyname, "小强");
		type(register, R.id.register_userPassword_1, "pw2012");
		type(register, R.id.register_userPassword_2, "pw2012");
		Hub.click(register, R.id.regisButton);
		assertTrue(Hub.until(register::isFinishing));
		String id = user.getString("POCOID", "400");
		assertNotEquals("400", id);

		Activity login = choose(hub, 0);
		type(login, R.id.userId, "xiaoqiang");
		type(login, R.id.pass, "wrong");
		Hub.click(login, R.id.loginButton);
		assertTrue(Hub.until(() -> "登录失败,密码不正确".equals(ShadowToast.getTextOfLatestToast())));

		type(login, R.id.pass, "pw2012");
		Hub.click(login, R.id.loginButton);
		assertTrue(Hub.until(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(id, user.getString("POCOID", null));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
	}
}
