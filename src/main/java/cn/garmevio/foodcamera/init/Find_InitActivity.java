/*
 * Startup screen. It resets Cons flags, notes Wi-Fi, and copies city.db from assets to the app's
 * database path. A worker thread then posts message 1. The handler opens FindMainActivity with the
 * saved city code and name if "gpscitycode" holds "citycode", or SwitchCityActivity if not, and
 * then finishes.
 */
package cn.garmevio.foodcamera.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.FindMainActivity;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Find_InitActivity extends Activity {

	private String cityCode;

	private String cityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Cons.qixu = "qixu_no";
		Cons.isgetgps = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Cons.WIFI_CONNECT is set only when the active network is Wi-Fi; with no network or
		// another type it is not assigned here.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			Cons.WIFI_CONNECT = true;
		}
		System.out.println("init ");
		try {
		    // Copies city.db from assets to the database path on every start. Only a whole copy
		    // replaces the existing one; a failed copy leaves it as it was.
		    InputStream is=getAssets().open("city.db");
		    File database = getDatabasePath("city.db");
		    File dir = database.getParentFile();
		    if (!dir.exists()) { //没有文件夹就先创建文件夹
		      dir.mkdir();
		    }
		    // Writing to a ".part" sibling first means a copy that fails partway never overwrites
		    // city.db.
		    File part = new File(database.getPath() + ".part");
		    FileOutputStream fos = new FileOutputStream(part);
		    byte[] buffer = new byte[1024];
		    int len = 0;
		    while ((len = is.read(buffer)) != -1)
		    {
		      fos.write(buffer, 0, len);
		    }
		    is.close();
		    fos.close();
		    part.renameTo(database);
		    
		} catch (Exception e){
			e.printStackTrace();
		}
		getRemindSum();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SharedPreferences sp = getSharedPreferences("gpscitycode",
						MODE_PRIVATE);
				Bundle bundle = null;
				Intent tabInent = new Intent(Find_InitActivity.this,
						FindMainActivity.class);
				// "citycode" is written when a city is tapped in CitySeachActivity.
				if (sp.contains("citycode")) {
					System.out.println("1");
					cityCode = sp.getString("citycode", "123123");
					cityName = sp.getString("cityname", "");
					bundle = new Bundle();
					bundle.putString("cityname", cityName);
					bundle.putString("citycode", cityCode);
					tabInent.putExtras(bundle);
					startActivity(tabInent);
				} else {
					System.out.println("0");
					Intent intent = new Intent(Find_InitActivity.this,
							SwitchCityActivity.class);
					startActivity(intent);
				}
			}
			// This runs for any message, so the screen closes even if what is not 1.
			Find_InitActivity.this.finish();
			handler.removeMessages(1);
		}
	};

	void getRemindSum() {
		System.out.println("getRemindSum ");
		SharedPreferences sp = this.getSharedPreferences("pocoUser",
				MODE_PRIVATE);
		final String pocoid = sp.getString("pocoId", "0");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (pocoid.equals("0")) {
					}
					// Posting through handler moves the navigation onto the main thread, where
					// startActivity and finish are called.
					handler.sendEmptyMessageDelayed(1, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();// 启动线程
	}
}
