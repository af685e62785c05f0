/*
 * Fills the form from the intent extras and lets the user pick a sex and edit province, city and
 * sign. It posts these through LoginService.request and reacts in handler. sex holds the current
 * choice: showSex displays it and commit sends it. The avatar is fetched on a background thread
 * and decoded on the UI thread.
 */
package cn.garmevio.foodcamera.set.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;

import java.util.HashMap;

/**
 * 修改个人资料：性别、所在地（省 市）、签名，提交到 User/update_user_info.php
 * （参数 uid, sex, location, sign）。The reply has the login reply's form (result 0000, message).
 * Extras come from UserInfoActivity, which reloads the profile when this screen closes.
 */
public class ChangeUserMessageActivity extends Activity {

	/**
	 * The what values handler distinguishes; any other value only dismisses the dialog.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_FAIL = 2;
	private static final int MESSAGE_ERROR = 3;
	private String pocoId;
	private String sex;
	private Button boyButton, girlButton;
	private EditText province, city, sign;
	private ImageView icon;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeusermessage);
		pocoId = getIntent().getStringExtra("POCO_ID");
		sex = getIntent().getStringExtra("USER_SEX");
		String location = getIntent().getStringExtra("USER_LOCATION");
		final String userIcon = getIntent().getStringExtra("USER_ICON");

		((TextView) findViewById(R.id.userLoginName)).setText(getIntent().getStringExtra("USER_LOGIN_NAME"));
		province = (EditText) findViewById(R.id.user_province);
		city = (EditText) findViewById(R.id.user_city);
		province.setHint(R.string.select_provice);
		city.setHint(R.string.select_city);
		// 所在地为 "省 市"
		if (location != null) {
			// Splits at the first run of spaces only: "广东 广州" gives 广东 and 广州, "广东  广州 天河" gives
			// 广东 and "广州 天河", and a single word fills only the province.
			String[] parts = location.trim().split(" +", 2);
			province.setText(parts[0]);
			if (parts.length > 1) {
				city.setText(parts[1]);
			}
		}
		sign = (EditText) findViewById(R.id.user_sign);
		sign.setText(getIntent().getStringExtra("USER_SIGN"));

		boyButton = (Button) findViewById(R.id.boy_button);
		girlButton = (Button) findViewById(R.id.girl_button);
		OnClickListener sexListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any click not from boyButton counts as female; the choice is only sent on
				// commit.
				sex = v == boyButton ? "男" : "女";
				showSex();
			}
		};
		boyButton.setOnClickListener(sexListener);
		girlButton.setOnClickListener(sexListener);
		// Shows the sex from the extras; none, or a value other than 男 or 女, leaves both buttons
		// unselected.
		showSex();

		icon = (ImageView) findViewById(R.id.user_message_icon);
		if (userIcon != null && !userIcon.equals("")) {
			final AsyncLoadImageService loader = new AsyncLoadImageService(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// getUri is called on this background thread; only the decode and
						// setImageBitmap run on the UI thread, and any failure leaves the default
						// icon.
						final String path = loader.getUri(userIcon);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								icon.setImageBitmap(BitmapFactory.decodeFile(path));
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.conmit_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void showSex() {
		boyButton.setSelected("男".equals(sex));
		girlButton.setSelected("女".equals(sex));
	}

	private void commit() {
		// Joined with one space, then trimmed: only a province gives "广东", only a city gives "广州",
		// and both empty send "".
		String location = (province.getText().toString().trim() + " " + city.getText().toString().trim()).trim();
		String signText = sign.getText().toString();
		progressDialog = ProgressDialog.show(this, null, "正在提交...", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", pocoId);
		// With no choice made, an empty sex is sent rather than null.
		params.put("sex", sex == null ? "" : sex);
		params.put("location", location);
		params.put("sign", signText);
		LoginService.request("mypoco/mtmpfile/MobileAPI/User/update_user_info.php?", params, handler);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog is created in commit, so this relies on commit having run first.
			progressDialog.dismiss();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				Toast.makeText(ChangeUserMessageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				// Only success closes the screen; on failure the edits stay so the user can
				// resubmit.
				finish();
				break;
			case MESSAGE_FAIL:
				Toast.makeText(ChangeUserMessageActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_ERROR:
				Toast.makeText(ChangeUserMessageActivity.this, "修改失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
