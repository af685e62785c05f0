/*
 * Checks the form on the main thread, then posts it through LoginService.request and handles the
 * outcome in handler. Fields are checked in order, and only the first problem is reported. On
 * success the returned id is saved and copied into static fields of UserInfoActivity and
 * LoginActivity before the screen closes.
 */
package cn.garmevio.foodcamera.set.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.topic.util.MD5;

import java.util.HashMap;

/**
 * 注册：账号、昵称、两次密码，提交到 User/register.php（参数 name, nickname, pass=密码的MD5）。
 * The reply has the login reply's form (result 0000, message, poco-id). On success the new user is
 * logged in (POCOer/POCOID) and LoginActivity.isreginOK tells a waiting login screen to close.
 */
public class RegisterActivity extends Activity {

	/**
	 * The what values handler distinguishes; anything else only dismisses the dialog.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_FAIL = 2;
	private static final int MESSAGE_ERROR = 3;
	private EditText userName, myName, password1, password2;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		userName = (EditText) findViewById(R.id.register_userName);
		myName = (EditText) findViewById(R.id.register_userMyname);
		password1 = (EditText) findViewById(R.id.register_userPassword_1);
		password2 = (EditText) findViewById(R.id.register_userPassword_2);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button register = (Button) findViewById(R.id.regisButton);
		register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Account and nickname are trimmed, so blank input counts as empty; passwords are
				// taken exactly as typed, spaces included.
				String name = userName.getText().toString().trim();
				String nickname = myName.getText().toString().trim();
				String pass = password1.getText().toString();
				if ("".equals(name)) {
					Toast.makeText(RegisterActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
				} else if ("".equals(nickname)) {
					Toast.makeText(RegisterActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
				} else if ("".equals(pass)) {
					Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if (!pass.equals(password2.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog = ProgressDialog.show(RegisterActivity.this, null, "注册中...", true);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("name", name);
					params.put("nickname", nickname);
					// Only the digest is sent: 32 lower-case hex digits of the password's UTF-8
					// bytes.
					params.put("pass", MD5.getMd5s(pass));
					LoginService.request("mypoco/mtmpfile/MobileAPI/User/register.php?", params, handler);
				}
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so every outcome, even an unknown what, clears the
			// dialog.
			progressDialog.dismiss();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				// On success msg.obj is cast to LoginData, and its id becomes the logged-in user.
				String pocoId = ((LoginData) msg.obj).getPocoId();
				// commit() writes the id synchronously, before the statics are set and the screen
				// closes.
				getSharedPreferences("POCOer", MODE_PRIVATE).edit().putString("POCOID", pocoId).commit();
				UserInfoActivity.UserID = pocoId;
				LoginActivity.reginID = pocoId;
				LoginActivity.isreginOK = true;
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MESSAGE_FAIL:
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_ERROR:
				Toast.makeText(RegisterActivity.this, "注册失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
