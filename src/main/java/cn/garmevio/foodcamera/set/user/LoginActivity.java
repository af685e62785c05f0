/*
 * Presents an account and password login form whose network call runs on a worker thread and
 * reports back through a Handler keyed by the message codes below. The typed password is
 * MD5-hashed before sending. An account that parses as an int is tried as an id first and as a
 * user name if that fails. A successful reply stores the returned id in the "POCOer" preferences
 * and in UserInfoActivity's static fields, then either just closes or opens UserInfoActivity,
 * depending on the static ismiss flag. Sina and QQ entries start a binding activity only when no
 * token is stored, and the screen closes when that activity reports success.
 */
package cn.garmevio.foodcamera.set.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.BindQQ;
import cn.garmevio.foodcamera.blog.OAuth2Auth;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.topic.util.MD5;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class LoginActivity extends Activity
{
	/**
	 * Values of Message.what that the worker threads post and the handler switches on; each code
	 * maps to one toast or UI outcome there.
	 */
	private static final int MESSAGE_SUCCESS = 0x01;
	private static final int MESSAGE_ERROR = 0x02;
	private static final int GET_USER_MESSAGE = 0x03;
	private static final int GET_USER_MESSAGE_ERROR = 0x04;
	private static final int MESSAGE_IE = 0x05;
	private static final int LOGIN_BY_SINA_SUCCESS = 0x06;
	private static final int LOGIN_BY_SINA_ERROR = 0x07;
	private static final int CHANGE_BIND_ERROR = 0x08;
	private static final int CHANGE_BIND_FAIL = 0x09;
	/**
	 * Request codes for startActivityForResult; they share numbers with MESSAGE_SUCCESS and
	 * MESSAGE_ERROR, but the two sets travel on separate channels, so they never meet.
	 */
	private static final int REQUEST_SINA = 0x01;
	private static final int REQUEST_QQ = 0x02;
	private Button registerButton, loginButton, loginBySinaButton,
			loginByQQButton, loginModeButton;
	private TextView registerView, loginBysinaView, loginByQQView;
	private EditText userIdText, passText;
	private LinearLayout loginRandomViewLayou, loginTopicLayou,
			loginBySinaLayout;
	/**
	 * pass holds the MD5 hash of the typed password, written by the click listener before the
	 * worker thread starts; pocoId is taken from a successful reply.
	 */
	private String pocoId, pass;
	/**
	 * Written by a worker thread and read by the handler only after MESSAGE_SUCCESS has been
	 * posted.
	 */
	private LoginData returnData;
	private ButtonListener listener;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;
	private UserMessage userMessage;
	/**
	 * Cleared when user details have to be fetched remotely because the local store had no name.
	 */
	private boolean getFromDBFlg;
	private UserMessageService userMessageService;
	private ProgressDialog progressDialog;
	private SharedPreferences spuser;
	private SharedPreferences.Editor editor;
	private boolean shareFlag;
	private ToggleButton prefenceButton;
	private LayoutInflater layoutInflater;
	private Dialog dialog;
	private String sinaUserName, sinaPassWord;
	private ToggleButton loginDialogPreButton;
	private boolean loginByName = true;
	private boolean bindByName = true;
	/**
	 * Static so other screens can set it before launching this one; when true, a successful login
	 * only finishes this screen instead of opening UserInfoActivity.
	 */
	public static boolean ismiss = false;
	/**
	 * Checked in onResume; when set, this screen closes itself on return.
	 */
	public static boolean isreginOK = false;
	public static String reginID;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isreginOK = false; // only a login screen that waits under a registration closes on it
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginsmall);
		// Private preferences file; the handler writes the logged-in id under the key "POCOID"
		// here.
		spuser = getSharedPreferences("POCOer", MODE_PRIVATE);
		getIntent();
		layoutInflater = getLayoutInflater();

		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		userIdText = (EditText) findViewById(R.id.userId);
		passText = (EditText) findViewById(R.id.pass);
		registerButton = (Button) findViewById(R.id.regisButton);
		registerView = (TextView) findViewById(R.id.register_button_view);

		loginRandomViewLayou = (LinearLayout) findViewById(R.id.login_randomView);
		loginTopicLayou = (LinearLayout) findViewById(R.id.login_topic);
		loginModeButton = (Button) findViewById(R.id.login_mode_button);

		// A single listener instance serves the login, Sina, QQ and other views and dispatches on
		// the view id.
		listener = new ButtonListener();
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(listener);

		loginBySinaButton = (Button) findViewById(R.id.login_by_sina_button);
		loginBySinaButton.setOnClickListener(listener);
		loginBysinaView = (TextView) findViewById(R.id.login_by_sina_view);
		loginBysinaView.setOnClickListener(listener);

		loginByQQButton = (Button) findViewById(R.id.login_by_qq_button);
		loginByQQButton.setOnClickListener(listener);
		loginByQQView = (TextView) findViewById(R.id.login_by_qq_view);
		loginByQQView.setOnClickListener(listener);

		prefenceButton = (ToggleButton) findViewById(R.id.prefenceButton);
		prefenceButton.setOnClickListener(listener);
		prefenceButton.setOnClickListener(listener);

		registerView.setOnClickListener(listener);
		loginRandomViewLayou.setOnClickListener(listener);
		loginTopicLayou.setOnClickListener(listener);
		loginModeButton.setOnClickListener(listener);
		// Opens registration on top of this screen; if isreginOK is set when the user comes back,
		// onResume closes this screen too.
		registerButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
			}
		});
	}

	/*******************************************************************************************
	 * 新浪登陆
	 * 
	 */
	private void loginByDialog()
	{

		/*****************************************************************************************
		 * 新浪登陆布局
		 * */
		View loginDialogViw = layoutInflater.inflate(R.layout.login_dialog,
				null);
		final EditText userNameEdit = (EditText) loginDialogViw
				.findViewById(R.id.login_dialog_username_edit);
		final EditText passWordEdit = (EditText) loginDialogViw
				.findViewById(R.id.login_dialog_password_edit);
		Button lgLoginButton = (Button) loginDialogViw
				.findViewById(R.id.login_dialog_login_button);
		Button lgCancelButton = (Button) loginDialogViw
				.findViewById(R.id.login_dialog_cancel);
		loginDialogPreButton = (ToggleButton) loginDialogViw
				.findViewById(R.id.login_dialog_prefenceButton);
		// Kept in a field so the handler's bind-failure and Sina-error cases can show the same
		// dialog again for a retry.
		dialog = new Dialog(LoginActivity.this, R.style.LoginDialog);
		dialog.setContentView(loginDialogViw);
		dialog.show();
		/*****************************************************************************************
		 * 对新浪登陆界面的按钮事件进行监听
		 */
		lgLoginButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sinaUserName = userNameEdit.getText().toString();
				sinaPassWord = passWordEdit.getText().toString();
				// The user name is checked first, then the password; the dialog is dismissed and
				// progress shown only when both fields are non-empty.
				if ("".equals(sinaUserName))
				{
					Toast.makeText(LoginActivity.this, "请输入新浪微博账号", Toast.LENGTH_LONG).show();
				} else if (!"".equals(sinaUserName) && "".equals(sinaPassWord))
				{
					Toast.makeText(LoginActivity.this, "请输入新浪微博密码", Toast.LENGTH_LONG).show();
				} else
				{
					dialog.dismiss();
					progressDialog = ProgressDialog.show(LoginActivity.this,
							null, "登录中...");
					// Cancelable so the user can back out of the progress dialog with the back
					// key.
					progressDialog.setCancelable(true);
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{

						}
					}).start();

				}

			}
		});
		/*****************************************************************************************
		 * 对新浪登陆界面的取消按钮事件进行监听
		 */
		lgCancelButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				dialog.dismiss();

			}
		});
	}

	/**
	 * Tries the local store first and goes to the remote service, with a null second argument,
	 * only when the stored record has no user name; a remote exception posts
	 * GET_USER_MESSAGE_ERROR and leaves the stored record in place, so no success message follows.
	 */
	private void getUserMessage(final String pocoId)
	{
		userMessageService = new UserMessageService();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				userMessage = userMessageService.getUserMessageFromDB(pocoId,
						LoginActivity.this);
				if (userMessage.getUserName() == null)
				{
					try
					{
						getFromDBFlg = false;
						userMessage = userMessageService.getUserMessage(pocoId,
								null);
					} catch (Exception e)
					{
						handler.sendEmptyMessage(GET_USER_MESSAGE_ERROR);
					}
				}

				// Success is judged by whichever record ends up in userMessage, local or remote.
				if (userMessage.getUserName() != null)
				{
					handler.sendEmptyMessage(GET_USER_MESSAGE);
				}

			}
		}).start();
	}

	/**
	 * Created in a field initializer, so it binds to the thread that builds the activity, the main
	 * thread; every UI change after a worker finishes happens here. Each case that dismisses
	 * progressDialog relies on it having been shown before the worker started.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_SUCCESS:

				// "0000" is the only result treated as success; a null reply (parseXML saw no
				// document) or any other result code shows the wrong-password toast.
				if (returnData == null
						|| !"0000".equals(returnData.getResult()))
				{
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "登录失败,密码不正确", Toast.LENGTH_LONG).show();
				} else
				{
					pocoId = returnData.getPocoId();
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					// commit writes the id synchronously, and the static UserID lets other screens
					// see the login immediately.
					spuser.edit().putString("POCOID", pocoId).commit();
					UserInfoActivity.UserID = pocoId;
					// e.g. ismiss true means the caller only wanted the login to happen, so
					// control returns to it; otherwise UserInfoActivity is opened and this screen
					// is removed from the back stack.
					if (ismiss)
					{
						finish();
					} else
					{
						startActivity(new Intent(LoginActivity.this,
								UserInfoActivity.class));
						finish();
					}
				}

				break;
			case MESSAGE_ERROR:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_IE:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,用户名或密码输入格式有误", Toast.LENGTH_LONG)
						.show();

				break;
			// Both change-bind failures reshow the stored Sina dialog so the user can correct
			// input and retry.
			case CHANGE_BIND_ERROR:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "改绑失败,请检查网络状态", Toast.LENGTH_LONG).show();
				dialog.show();
				break;
			case CHANGE_BIND_FAIL:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "改绑失败,账号或密码不正确", Toast.LENGTH_LONG).show();
				dialog.show();
				break;
			case GET_USER_MESSAGE:
				progressDialog.dismiss();
				System.out
						.println(""
								+ userMessage.getUserIcon()
								+ "\n"
								+ userMessage.getUserName()
								+ "     \n"
								+ userMessage.getUserSex()
								+ "     \n"
								+ userMessage.getUserCity()
								+ "     \n"
								+ userMessage.getUserFollowing()
								+ "     关注\n"
								+ userMessage.getUserFollowed()
								+ "     粉丝\n"
								+ userMessage.getTotalfoodblog()
								+ "     \n"
								+ userMessage.getUserTotalState()
								+ "     \n");
				// Copies the fetched record into UserInfoActivity's static fields; numeric counts
				// become strings by concatenation with "".
				UserInfoActivity.UserLoginName = userMessage.getUserLoginName();
				UserInfoActivity.UserID = pocoId;
				UserInfoActivity.UserIcon = userMessage.getUserIcon();
				UserInfoActivity.UserName = userMessage.getUserName();
				UserInfoActivity.UserSex = userMessage.getUserSex();
				UserInfoActivity.UserCity = userMessage.getUserCity();
				UserInfoActivity.UserFollowing = userMessage.getUserFollowing()
						+ "";
				UserInfoActivity.UserFollowed = userMessage.getUserFollowed()
						+ "";
				UserInfoActivity.Userfoodblog = userMessage.getTotalfoodblog()
						+ "";
				UserInfoActivity.UserTotalState = userMessage
						.getUserTotalState() + "";
				Toast.makeText(LoginActivity.this, "登录成功及获取用户数据成功", Toast.LENGTH_LONG)
						.show();
				break;

			case GET_USER_MESSAGE_ERROR:
				progressDialog.dismiss();
				break;
			case LOGIN_BY_SINA_SUCCESS:
				break;
			case LOGIN_BY_SINA_ERROR:
				// Shows the Sina dialog again after the toast so the credentials can be retyped.
				Toast.makeText(LoginActivity.this, "登录失败,账号或密码不正确", Toast.LENGTH_LONG).show();
				dialog.show();
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private final class ButtonListener implements OnClickListener
	{

		/**
		 * Kept in a field so the worker Runnable below can read the account after onClick returns.
		 */
		private String user;

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.loginButton:
				user = userIdText.getText().toString();

				try
				{
					// The hash is computed before validation; an exception from hashing is
					// swallowed and leaves pass as it was.
					pass = MD5.getMd5s(passText.getText().toString());
				} catch (Exception e)
				{

				}
				if ("".equals(user))
				{
					Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_LONG).show();
				} else if (!"".equals(user) && "".equals(passText.getText().toString()))
				{
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				} else
				{
					progressDialog = ProgressDialog.show(LoginActivity.this,
							null, "登录中...", true);
					progressDialog.setCancelable(true);

					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							// 纯数字先按ID登录，失败则按用户名登录
							try
							{
								// parseInt serves only as a test: "12345" goes to loginById, while
								// "abc" or "99999999999" (beyond int range) throw
								// NumberFormatException and reach loginByName. Any exception from
								// loginById, network errors included, also falls through to the
								// name attempt.
								Integer.parseInt(user);
								returnData = LoginService.loginById(user,
										pass);
								handler.sendEmptyMessage(MESSAGE_SUCCESS);
							} catch (Exception e)
							{
								try
								{
									returnData = LoginService.loginByName(
											user, pass);
									handler.sendEmptyMessage(MESSAGE_SUCCESS);
								} catch (IllegalArgumentException ie)
								{
									handler.sendEmptyMessage(MESSAGE_IE);
								} catch (Exception e1)
								{
									handler.sendEmptyMessage(MESSAGE_ERROR);
								}
							}
						}
					}).start();
				}
				break;
			case R.id.login_by_sina_button:
			case R.id.login_by_sina_view:
				// A null or empty stored Sina token means nothing is bound yet, so the OAuth
				// screen is started for a result; otherwise only a toast says the account is
				// already bound.
				String key = OAuth2Auth.getAccessToken(LoginActivity.this, OAuth2Auth.TYPE_SINA);
				if (key == null || key.equals(""))
				{
					startActivityForResult(new Intent(LoginActivity.this,
							OAuth2Auth.class).putExtra("type", OAuth2Auth.TYPE_SINA),
							REQUEST_SINA);
				} else
				{
					System.out.println("" + (key == null + key));
					System.out.println("sinakey");
					Toast.makeText(LoginActivity.this, "您已经绑定新浪帐号", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.login_by_qq_button:
			case R.id.login_by_qq_view:
				// Only the first element of the returned token array is checked to decide whether
				// QQ is already bound.
				String val = QUtil.getQQToken(LoginActivity.this)[0];
				if (val == null || val.equals(""))
				{
					startActivityForResult(new Intent(LoginActivity.this,
							BindQQ.class), REQUEST_QQ);
				} else
				{
					System.out.println("" + (val == null + val));
					System.out.println("qqKey");
					Toast.makeText(LoginActivity.this, "您已经绑定QQ帐号", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Closes this screen only on a successful binding; any other result code leaves the login form
	 * open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case REQUEST_SINA:
			// OAuth2Auth answers RESULT_OK only when the binding went through.
			if (resultCode == RESULT_OK)
				finish();
			break;
		case REQUEST_QQ:
			// BindQQ answers SUCCESS only when the binding went through.
			if (resultCode == BindQQ.SUCCESS)
				finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (isreginOK)
		{
			// Cleared before finishing so the same flag does not also close a later login screen.
			isreginOK = false;
			finish();
		}
	}
}
