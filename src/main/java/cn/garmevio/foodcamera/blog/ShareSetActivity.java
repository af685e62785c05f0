/*
 * Shows five sharing-account rows, each labelled bound or unbound, and lets the user change each
 * one. onStart re-reads every stored credential through QUtil, OAuth2Auth and OAuth2Renren and
 * sets the row labels. A tap on a bound row asks for confirmation and then deletes the stored
 * credential, while a tap on an unbound row starts that account's binding screen. The QZone row
 * instead opens TAuthView and relies on the inner AuthReceiver to exchange the returned access
 * token for an open id, store both and refresh the label. The receiver is unregistered after that
 * exchange or in onDestroy.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.oauth.QWeiboSyncApi;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.set.user.LoginActivity;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.io.IOException;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class ShareSetActivity extends Activity {
	private RelativeLayout pocoLayout;
	private RelativeLayout sinaLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout renrenLayout;
	private RelativeLayout qzoneLayout;

	private TextView pocoTips;
	private TextView sinaTips;
	private TextView qqTips;
	private TextView renrenTips;
	private TextView qzoneTips;

	private Button backBtn;
	
	private ProgressDialog progressDialog;
	
	private Dialog dialog;

	private OAuthProvider httpOauthprovider; /** 表示一个认证模块 */
	private CommonsHttpOAuthConsumer httpOauthConsumer; /** 签名 */
	private String requestToken;
	private String requestTokenSecret;
	
	private String qqAccesToken;
	private String qqAccessTokenSecret;
	
	private String sinaAccesToken;
	private String sinaAccessTokenSecret;
	
	private QWeiboSyncApi qWeiboSyncApi;
	
	private AuthReceiver authReceiver;

	/**
	 * One listener serves the back button and all five rows, dispatching on view id. For each row
	 * a non-null, non-empty stored credential means bound, so the dialog removes it; otherwise the
	 * matching bind screen is started. Labels set here are only an immediate update, since onStart
	 * recomputes them all when this activity comes back to the front.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.share_set_poco_layout:
				String pocoId = QUtil.getPocoId(ShareSetActivity.this);
				if (pocoId != null && !pocoId.equals("")) {
					new AlertDialog.Builder(ShareSetActivity.this)
							.setTitle("提醒").setMessage("确定取消分享到POCO微博")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											QUtil.removePocoId(ShareSetActivity.this);
											pocoTips.setText("未绑定");
										}
									}).setNegativeButton("取消", null).show();

				} else {
					LoginActivity.ismiss = true;
					startActivity(new Intent(ShareSetActivity.this,
							LoginActivity.class));
				}
				break;
			case R.id.share_set_sina_layout:
				String sinaKey = OAuth2Auth.getAccessToken(ShareSetActivity.this,OAuth2Auth.TYPE_SINA);
				if (sinaKey != null
						&& !sinaKey.equals("")) {
					QLog.log(String.valueOf(sinaKey == null));
					QLog.log("sinake");
					new AlertDialog.Builder(ShareSetActivity.this).setTitle("提醒")
							.setMessage("确定取消分享到新浪微博")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									OAuth2Auth.removeAccessToken(ShareSetActivity.this,OAuth2Auth.TYPE_SINA);
									sinaTips.setText("未绑定");

								}
							}).setNegativeButton("取消", null).show();

				} else {
					startActivity(new Intent(ShareSetActivity.this,
							OAuth2Auth.class).putExtra("type", OAuth2Auth.TYPE_SINA));
				}
				break;
			case R.id.share_set_qq_layout:
				// Element 0 of the array returned by getQQToken is the value tested for the bound
				// state, the same check initQQTip uses.
				String qqkey = QUtil.getQQToken(ShareSetActivity.this)[0];

				if (qqkey != null && !qqkey.equals("")) {
					new AlertDialog.Builder(ShareSetActivity.this).setTitle("提醒")
							.setMessage("确定取消分享到腾讯微博")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									QUtil.removeQQToken(ShareSetActivity.this);
									qqTips.setText("未绑定");

								}
							}).setNegativeButton("取消", null).show();

				} else {
					startActivity(new Intent(ShareSetActivity.this,
							BindQQ.class));
				}
				break;
			case R.id.share_set_renren_layout:
				String token = null;
				// An IOException while reading leaves token null, so the row is treated as unbound
				// and the bind screen opens.
				try {
					token = OAuth2Renren.getAccessToken(ShareSetActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(token !=null && !token.equals("")){
					new AlertDialog.Builder(ShareSetActivity.this).setTitle("提醒")
					.setMessage("确定取消分享到人人网")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// If clearing throws, the setText call is skipped and the
									// label keeps its bound text.
									try {
										OAuth2Renren.cleanAccessToken(ShareSetActivity.this);
										renrenTips.setText("未绑定");
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							}).setNegativeButton("取消", null).show();

				}else{
					startActivity(new Intent(ShareSetActivity.this,
					BindRenren.class));
					
				}
				break;
			case R.id.share_set_qzone_layout:
				String [] qzone =QUtil.getQZoneToken(ShareSetActivity.this);
				token =qzone[0];
				String openid =qzone[1];
				
				// QZone counts as bound only when both the token and the open id are non-empty;
				// with either one missing, a tap starts a new authorisation rather than an unbind.
				if(token !=null && !token.equals("") && openid !=null && !openid.equals("")){
					new AlertDialog.Builder(ShareSetActivity.this).setTitle("提醒")
					.setMessage("确定取消分享到QQ空间")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								
									QUtil.removeQZoneToken(ShareSetActivity.this);
									
									qzoneTips.setText("未绑定");

								}
							}).setNegativeButton("取消", null).show();

				}else{
					// A receiver is created and registered only if none is held yet, so repeated
					// taps while an authorisation is pending do not register a second one;
					// releaseAuthReceiver clears the field again.
					if (authReceiver == null) {
					authReceiver = new AuthReceiver();
			         IntentFilter filter = new IntentFilter();
			         filter.addAction("com.tencent.auth.BROWSER");
			         registerReceiver(authReceiver, filter);
					}
			         
					Intent intentLogin = new Intent(ShareSetActivity.this, TAuthView.class);
			                 intentLogin.putExtra("client_id", "YOUR_QZONE_APP_ID");   // appid
			                 intentLogin.putExtra("scope", "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album"); // 授权范围
			                 intentLogin.putExtra("target", "_self");  // 指定QQ登录授权页面在应用内加载
			                 intentLogin.putExtra("callback", "tencentauth://auth.qq.com");
			                 startActivity(intentLogin);
			         
				}
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set);

		pocoLayout = (RelativeLayout) findViewById(R.id.share_set_poco_layout);
		sinaLayout = (RelativeLayout) findViewById(R.id.share_set_sina_layout);
		qqLayout = (RelativeLayout) findViewById(R.id.share_set_qq_layout);
		renrenLayout = (RelativeLayout) findViewById(R.id.share_set_renren_layout);
		qzoneLayout = (RelativeLayout) findViewById(R.id.share_set_qzone_layout);

		pocoTips = (TextView) findViewById(R.id.share_set_poco_tips);
		sinaTips = (TextView) findViewById(R.id.share_set_sina_tips);
		qqTips = (TextView) findViewById(R.id.share_set_qq_tips);
		renrenTips =(TextView) findViewById(R.id.share_set_renren_tips);
		qzoneTips = (TextView) findViewById(R.id.share_set_qzone_tips);

		backBtn = (Button) findViewById(R.id.back_button);

		backBtn.setOnClickListener(listener);
		pocoLayout.setOnClickListener(listener);
		sinaLayout.setOnClickListener(listener);
		qqLayout.setOnClickListener(listener);
		renrenLayout.setOnClickListener(listener);
		qzoneLayout.setOnClickListener(listener);
	}

	/**
	 * Refreshing all labels in onStart rather than onCreate means they reflect bindings made or
	 * removed in the screens started from here once the user returns.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initPocoTip();
		initSinaTip();
		initQQTip();
		initRenrenTip();
		initQzoneTip();
	} 
	/**
	 * Releasing before super.onDestroy unregisters a receiver that is still waiting for a QZone
	 * result while this activity is still valid.
	 */
	@Override
	protected void onDestroy() {
		releaseAuthReceiver();
		super.onDestroy();
	}

	/**
	 * Synchronized and null-checked because it is reached both from onDestroy and from the open id
	 * callbacks. The null check keeps a second call from unregistering an already removed
	 * receiver, which unregisterReceiver would reject with an IllegalArgumentException.
	 */
	private synchronized void releaseAuthReceiver() {
		if (authReceiver != null) {
			unregisterReceiver(authReceiver);
			authReceiver = null;
		}
	}

	/**
	 * Each init*Tip method applies the same rule as the click handler: a non-null, non-empty
	 * stored value sets the bound label, anything else sets the unbound one.
	 */
	private void initPocoTip(){
		String pocoId = QUtil.getPocoId(ShareSetActivity.this);
		if (pocoId != null && !pocoId.equals("")) {
			pocoTips.setText("已绑定");
		} else {
			pocoTips.setText("未绑定");
		}
	}
	private void initSinaTip(){
		String sinaKey = OAuth2Auth.getAccessToken(ShareSetActivity.this,OAuth2Auth.TYPE_SINA);
		if (sinaKey != null
				&& !sinaKey.equals("")) {
			QLog.log("sina bind");
			sinaTips.setText("已绑定");
		} else {
			QLog.log("sina no bind");
			sinaTips.setText("未绑定");
		}	
	}
	private void initQQTip(){
		String qqKey = QUtil.getQQToken(ShareSetActivity.this)[0];

		if (qqKey != null && !qqKey.equals("")) {
			qqTips.setText("已绑定");

		} else {
			qqTips.setText("未绑定");
		}
	}
	/**
	 * A read failure is printed and the row is then shown as unbound.
	 */
	private void initRenrenTip(){
		String token = null;
		try {
			token = OAuth2Renren.getAccessToken(ShareSetActivity.this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(token !=null && !token.equals("")){
			renrenTips.setText("已绑定");

		}else{
			renrenTips.setText("未绑定");			
		}
	}
	private void initQzoneTip(){
		String [] qzone =QUtil.getQZoneToken(ShareSetActivity.this);
		String token =qzone[0];
		String openid =qzone[1];
		
		if(token !=null && !token.equals("") && openid !=null && !openid.equals("")){
			qzoneTips.setText("已绑定");
		}else{
			qzoneTips.setText("未绑定");
		}
	}

	/**
	 * Receives the broadcast action filtered in the QZone branch of the listener and turns the
	 * token it carries into a stored QZone binding.
	 */
	private class AuthReceiver extends BroadcastReceiver
	{
	    private static final String TAG = "AuthReceiver";

	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        Bundle exts = intent.getExtras();
	        // expires_in is kept as a string and passed on unchanged to QUtil.setQZoneToken.
	        final String access_token = exts.getString("access_token");
	        final String expires_in = exts.getString("expires_in");
	        String error = exts.getString("error");
	        String error_description = exts.getString("error_description");
	        Log.i(TAG, String.format("expires_in:%s", expires_in));
	        // Without an access_token the broadcast is ignored, and the receiver stays registered
	        // for a later attempt until onDestroy releases it.
	        if (access_token != null)
	         {
	        	// The open id is fetched asynchronously, and token, open id and expiry are stored
	        	// together only after it arrives, so this path does not store a token without its
	        	// open id.
	        	TencentOpenAPI.openid(access_token, new Callback() {		
	    			@Override
	    			public void onSuccess(Object obj) {
	    				
	    				QLog.log("expires_in:"+expires_in);
	    				String openid =((OpenId) obj).getOpenId();
	    				QLog.log("openid:"+openid);
	    				
	    				QUtil.setQZoneToken(ShareSetActivity.this, access_token, openid,expires_in);
	    				
	    				// View work is posted with runOnUiThread so the toast and label update run
	    				// on the main thread whichever thread delivers the callback.
	    				runOnUiThread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						Toast.makeText(ShareSetActivity.this, "绑定QQ空间成功", Toast.LENGTH_SHORT).show();
	    						initQzoneTip();
	    					}
	    				});
	    				
	    		        // Unregistering after either success or failure lets the next tap on an
	    		        // unbound QZone row register a fresh receiver.
	    		        releaseAuthReceiver();
	    			}

	    			@Override
	    			public void onFail(int ret, String msg) {
	    				
	    				runOnUiThread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						Toast.makeText(ShareSetActivity.this, "绑定QQ空间失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	    				
	    				releaseAuthReceiver();
	    			}		
	    		});
	        }
	        
	    }
	}
}
