/*
 * Binds and then unbinds the five share accounts from the settings' share page. POCO binds through
 * its login screen, and the other four bind through their providers' sign-in pages. bind taps an
 * account and the test continues once the page is back on top, while unbind taps it and confirms
 * the dialog. After binding, the test checks the labels and each stored token; after unbinding, it
 * checks that the labels read 未绑定 and the tokens are null.
 */
package cn.garmevio.foodcamera.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.blog.util.QUtil;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class ShareSetTest {

	/**
	 * Reads the status label of one account row.
	 */
	private static String tip(Activity set, int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	/** Taps an account, whose provider's sign-in page approves; the settings show again once it closes. */
	private static void bind(Activity set, int layout) {
		Hub.click(set, layout);
		assertTrue(Hub.until(() -> Hub.onTop(set)));
	}

	/** Taps a bound account and confirms. */
	private static void unbind(Activity set, int layout) {
		Hub.click(set, layout);
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Hub.idle(0);
	}

	@Test
	public void theFiveAccountsBindThroughTheirSignInAndUnbind() throws Exception {
		// a user who chose 广州 earlier opens the settings' share page
		ActivityGroup hub = Regular.start();
		// The share settings are reached through the more button, then set, then set_share, each
		// on the hub's current page.
		Hub.click(Hub.page(hub), R.id.more_button);
		Hub.click(Hub.page(hub), R.id.set);
		Hub.click(Hub.page(hub), R.id.set_share);
		Activity set = Hub.next();
		assertEquals("未绑定", tip(set, R.id.share_set_poco_tips));

		// POCO: the login
		Hub.click(set, R.id.share_set_poco_layout);
		Activity login = Hub.next();
		((EditText) login.findViewById(R.id.userId)).setText("2001");
		((EditText) login.findViewById(R.id.pass)).setText("qiang2012");
		Hub.click(login, R.id.loginButton);
		assertTrue(Hub.until(() -> Hub.onTop(set)));
		assertEquals("已绑定", tip(set, R.id.share_set_poco_tips));
		// the weibo accounts are linked to that POCO id
		bind(set, R.id.share_set_sina_layout);
		bind(set, R.id.share_set_qq_layout);
		// Binding the weibo accounts leaves the POCO id stored by the login unchanged.
		assertEquals("2001", QUtil.getPocoId(set));
		bind(set, R.id.share_set_renren_layout);
		bind(set, R.id.share_set_qzone_layout);
		// The qzone label is awaited separately before the other four labels are read.
		assertTrue(Hub.until(() -> "已绑定".equals(tip(set, R.id.share_set_qzone_tips))));

		for (int tips : new int[] { R.id.share_set_poco_tips, R.id.share_set_sina_tips, R.id.share_set_qq_tips,
				R.id.share_set_renren_tips }) {
			assertEquals("已绑定", tip(set, tips));
		}
		// Each provider's stored token or uid must be present after binding; the qzone token is
		// checked by value.
		assertEquals("1800001", OAuth2Auth.qSinaWeiboUid(set));
		assertNotNull(QUtil.getQQToken(set)[1]);
		assertNotNull(OAuth2Renren.getAccessToken(set));
		assertEquals("QZ8F3A1B", QUtil.getQZoneToken(set)[1]);
		// After the qzone sign-in, no registered receiver still listens for the
		// com.tencent.auth.BROWSER action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction("com.tencent.auth.BROWSER")));

		// Every account, POCO included, is unbound by tapping it and confirming.
		for (int layout : new int[] { R.id.share_set_poco_layout, R.id.share_set_sina_layout, R.id.share_set_qq_layout,
				R.id.share_set_renren_layout, R.id.share_set_qzone_layout }) {
			unbind(set, layout);
		}
		for (int tips : new int[] { R.id.share_set_poco_tips, R.id.share_set_sina_tips, R.id.share_set_qq_tips,
				R.id.share_set_renren_tips, R.id.share_set_qzone_tips }) {
			assertEquals("未绑定", tip(set, tips));
		}
		// Unbinding clears the POCO id and the token slots read here, not just the labels.
		assertNull(QUtil.getPocoId(set));
		assertNull(OAuth2Auth.getAccessToken(set, 4));
		assertNull(QUtil.getQQToken(set)[0]);
		assertNull(OAuth2Renren.getAccessToken(set));
		assertNull(QUtil.getQZoneToken(set)[0]);
	}
}
