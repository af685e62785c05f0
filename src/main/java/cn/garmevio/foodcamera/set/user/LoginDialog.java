/*
 * Shows a chooser dialog built on buildActivity, while any screen it opens is started from
 * activity. Item 0 clears LoginActivity.ismiss and opens the login screen, item 1 opens
 * registration, and any other item dismisses the dialog.
 */
package cn.garmevio.foodcamera.set.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class LoginDialog {

	/*
	 * 按登录键，给出弹出框，提示登录还是注册，以及取消。
	 */
	public static void dialog(final Activity activity,Activity buildActivity) {
		final String[] items = { "登录", "注册", "取消" };
		new AlertDialog.Builder(buildActivity).setTitle("请选择操作").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,int item) {
						if (item == 0) {
							// With ismiss cleared, a successful login goes on to UserInfoActivity.
							LoginActivity.ismiss = false;
							Intent intent = new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
						} else if (item == 1) {
							Intent intent = new Intent(activity,RegisterActivity.class);
							activity.startActivity(intent);
						} else {
							dialog.dismiss();
						}
					}
		}).show();
		
	}
}
