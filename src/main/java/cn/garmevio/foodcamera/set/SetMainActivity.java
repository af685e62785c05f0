/*
 * Settings menu screen. onCreate wires each row: a save toggle kept in the "SAVEPP" preferences,
 * city switching and back navigation that go through the static PocoCBeautyMain.main instance,
 * share settings, a slideshow, and a feedback page whose URL carries device details gathered once
 * at creation. Login state is the POCOID string in the "POCOer" preferences, with "400" meaning
 * logged out. onResume reloads POCOID and the login label, and the user-info and login handlers
 * branch on that field. Logging out through the confirm dialog writes "400" back and clears the
 * stored tokens for each sharing service.
 */
package cn.garmevio.foodcamera.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.OAuth2Auth;
import cn.garmevio.foodcamera.blog.OAuth2Renren;
import cn.garmevio.foodcamera.blog.ShareSetActivity;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.set.show.ImageSwitcher;
import cn.garmevio.foodcamera.set.user.LoginActivity;
import cn.garmevio.foodcamera.set.user.LoginDialog;
import cn.garmevio.foodcamera.set.user.UserInfoActivity;

import java.io.File;
import java.io.IOException;

//主菜单
public class SetMainActivity  extends Activity{
	
	RelativeLayout switchcity,show,share,userFeedBack;
	Button back;
	RelativeLayout userinfo;
	RelativeLayout userlogin;
	ImageView save;
	/**
	 * Mirrors the ISSAVE preference; the click listener flips the flag, the preference and the
	 * icon together.
	 */
	boolean issaved=false;
	private SharedPreferences spsaver,spuser ;
	TextView logintext;
	/**
	 * Loaded in onResume; "400" is treated as not logged in by every check in this class.
	 */
	String POCOID;
	/**
	 * Filled once in onCreate and sent as query parameters in the feedback URL.
	 */
	private String appName,clicent_ver,phone_type,os_ver,memory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setmain);
		spuser=getSharedPreferences("POCOer",MODE_PRIVATE);
		logintext=(TextView)findViewById(R.id.logintext);
		
		spsaver = getSharedPreferences("SAVEPP",Context.MODE_PRIVATE);
		save=(ImageView)findViewById(R.id.setsave);
		
		// Only the exact value "save" means on; the default "0" or any other value means off.
		if(spsaver.getString("ISSAVE", "0").equals("save"))
		{
			save.setImageResource(R.drawable.setsaveon);
			issaved=true;
		}
		
		else {
			save.setImageResource(R.drawable.setsaveoff);
			issaved=false;
		}
		save.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(issaved){
					issaved=false;
					spsaver.edit().putString("ISSAVE", "0").commit();
					save.setImageResource(R.drawable.setsaveoff);
				}else{
					issaved=true;
					spsaver.edit().putString("ISSAVE", "save").commit();
					save.setImageResource(R.drawable.setsaveon);
				}
			}
		});
		
		
		switchcity=(RelativeLayout)findViewById(R.id.switchcity);
		switchcity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the static PocoCBeautyMain.main instance, which must already exist
				// when this row is tapped.
				PocoCBeautyMain.main.mainToSwitchCity();
				Cons.issetATC=true;
				Cons.isintent=false;
			}
		});
		
		
		show=(RelativeLayout)findViewById(R.id.show);
		show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SetMainActivity.this,ImageSwitcher.class));
				
			}
		});
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PocoCBeautyMain.main.mainToFirst(null);
			}
		});
		userinfo=(RelativeLayout)findViewById(R.id.userinfo);
		userinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A logged-in user opens their own profile; a logged-out user gets the login
				// dialog instead.
				if(!POCOID.equals("400")){
					UserInfoActivity.ismyinfo=true;
					startActivity(new Intent(SetMainActivity.this,UserInfoActivity.class));
				}else{
					LoginDialog.dialog(SetMainActivity.this, SetMainActivity.this);
				}
			}
		});
		
		

		userlogin=(RelativeLayout)findViewById(R.id.userlogin);
		userlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The inverse of the profile row: it logs in when logged out and asks for
				// confirmation to log out when logged in.
				if(POCOID.equals("400")){
					LoginActivity.ismiss=true;
					startActivity(new Intent(SetMainActivity.this,LoginActivity.class));
				}else{
					dialog();
				}
			}
		});

		share=(RelativeLayout)findViewById(R.id.set_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SetMainActivity.this,ShareSetActivity.class));
			}
		});
		// Fixed values sent with the feedback request alongside the device model, OS version and
		// free internal memory.
		appName="food_camrea_android";
		clicent_ver="1.3";
		phone_type=getModel();
		os_ver=getVersion();
		memory=getAvailInternalMemory();
		
		userFeedBack=(RelativeLayout)findViewById(R.id.set_feedback);
		userFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are appended as they are, and memory gets an "mb" suffix, e.g.
				// memory=1024mb.
				String url="http://m.vendor.example/app/feedback/?appname="+appName+"&clicnet_ver="+clicent_ver+"&phone_type="+phone_type+"&os_ver="
						+os_ver+"&memory="+memory+"mb";
				connectUrl(url);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so returning from the login screen updates both the field and
		// the label.
		POCOID=spuser.getString("POCOID", "400");
		if(POCOID.equals("400")){
			logintext.setText("登录");
		}else{
			logintext.setText("注销");
		}
	}
	/**
	 * Logout confirmation; only the positive button changes any state.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定注销？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Resets login state first, then clears each service's token; the Renren cleanup
				// can throw IOException, which is caught so the QZone token and the label are
				// still handled.
				spuser.edit().putString("POCOID", "400").commit();
				POCOID="400";
				OAuth2Auth.removeAccessToken(SetMainActivity.this, OAuth2Auth.TYPE_SINA);
				QUtil.removeQQToken(SetMainActivity.this);
				try {
					OAuth2Renren.cleanAccessToken(SetMainActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				QUtil.removeQZoneToken(SetMainActivity.this);
				logintext.setText("登录");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
		builder.create().show();
	}
	
	/**
	 * 获取手机的型号
	 * 
	 * @return 手机型号 Build.MODEL
	 */
	public static String getModel() {
		Build build =new Build();
		return Build.MODEL;
	}
	
	/**
	 * 获取android系统的版本号
	 * 
	 * @return Build.VERSION.RELEASE
	 */
	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * 
	 * 获取手机应用可用内存
	 * 
	 * @return String MB
	 */
	private String getAvailInternalMemory() {
		// Free space on the data partition is available blocks times block size, divided by
		// 1,048,576 and rounded down; e.g. 262144 blocks of 4096 bytes give "1024". The product is
		// computed in long.
		String strRtn = null;
		File dir = Environment.getDataDirectory();
		StatFs statFs = new StatFs(dir.getPath());
		long blockSize = statFs.getBlockSize(); // block单位字节
		long blockAvailable = statFs.getAvailableBlocks();
		long availableMb = blockAvailable * blockSize / (1024 * 1024);
		strRtn = String.valueOf(availableMb);
		return strRtn;
	}
	
	/**
	 * 
	 * 获取手机外部存储可用内存
	 * 
	 * @return String MB
	 */
	@SuppressWarnings("unused")
	private String getAvailExternalMemory() {
		// Stays null when external storage is not mounted.
		String strRtn = null;// 单位M
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(dir.getPath());
			long blockSize = statFs.getBlockSize(); // block单位字节
			long blockAvailable = statFs.getAvailableBlocks();
			long availableMb = blockAvailable * blockSize / (1024 * 1024);
			strRtn = String.valueOf(availableMb);
		}
		return strRtn;
	}
	/**
	 * Opens the URL with an implicit ACTION_VIEW intent, letting the system choose the handling
	 * app.
	 */
	private void connectUrl(String urlString) {
		Intent intent = new Intent();
		Uri url = Uri.parse(urlString);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(url);
		startActivity(intent);
	}
}
