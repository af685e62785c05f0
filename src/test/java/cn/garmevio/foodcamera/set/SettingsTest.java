package cn.garmevio.foodcamera.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.foodcamera.R;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Job 2: the save toggle is stored; log in from the settings row, come back, and log out: the id is "400" again. */
	@Test
	public void saveToggleLoginAndLogout() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityGroup hub = Hub.start();
		Hub.click(Hub.page(hub), R.id.set);
		Activity settings = Hub.page(hub);
		assertTrue(settings instanceof SetMainActivity);
		Hub.click(settings, R.id.setsave);
		assertEquals("save", app.getSharedPreferences("SAVEPP", 0).getString("ISSAVE", null));

		Hub.click(settings, R.id.userlogin);
		Activity login = Hub.next();
		((EditText) login.findViewById(R.id.userId)).setText("2002");
		((EditText) login.findViewById(R.id.pass)).setText("meishi88");
		Hub.click(login, R.id.loginButton);
		assertTrue(Hub.until(login::isFinishing));
		assertEquals("2002", app.getSharedPreferences("POCOer", 0).getString("POCOID", null));

		Hub.click(settings, R.id.back);
		Hub.click(Hub.page(hub), R.id.set);
		settings = Hub.page(hub);
		Hub.click(settings, R.id.userlogin);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Hub.idle(0);
		assertEquals("400", app.getSharedPreferences("POCOer", 0).getString("POCOID", null));
		assertEquals("登录", ((TextView) settings.findViewById(R.id.logintext)).getText().toString());
	}
}
