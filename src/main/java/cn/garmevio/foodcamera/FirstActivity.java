/*
 * Home screen of the food camera app: it sends button taps to the shared PocoCBeautyMain.main
 * screen or to other activities, and works out which city the user is in. Each onResume reads the
 * saved city from the "gpscitycode" preferences and starts a location lookup by GPS or the network
 * provider. Worker threads report back through handlergps, which turns coordinates into a city
 * with GetCityThread and then calls showciyt2 to offer a city switch. City results and location
 * flags are shared through static fields on Cons. A background update check parses an XML reply
 * and shows a dialog when it says an update exists. The back key opens an exit dialog that can add
 * a launcher shortcut and posts usage statistics before finishing.
 */
package cn.garmevio.foodcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.business.ActInfo;
import cn.garmevio.business.BrandActivity;
import cn.garmevio.business.FrontPageBanner;
import cn.garmevio.foodcamera.about.AboutActivity;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.GpsLocationUtil;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;
import cn.garmevio.foodcamera.init.CityImpl;
import cn.garmevio.foodcamera.init.ICity;
import cn.garmevio.foodcamera.init.Screen;
import cn.garmevio.foodcamera.init.SwitchCityActivity;
import cn.garmevio.foodcamera.init.app_update.UpdateBean;
import cn.garmevio.foodcamera.init.one.SwitchCityActivity1;
import cn.garmevio.foodcamera.product_apply.ProductApplyActivity;
import cn.garmevio.foodcamera.set.show.ImageSwitcher;
import cn.garmevio.foodcamera.set.user.LoginDialog;
import cn.garmevio.foodcamera.set.user.UserInfoActivity;
import cn.garmevio.foodcamera.wblog_camera.CameraMain;
import cn.garmevio.tongji_poco.Tongji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Registered as the click listener for its own buttons and layouts, and as the banner listener, so
 * a ready advert arrives through frontPageBannerDidReady.
 */
public class FirstActivity extends Activity implements View.OnClickListener, FrontPageBanner.FrontPageBannerListener
{

	private static final String TAG = "FirstActivity";
	/**
	 * True while the "more" layout is shown; most click handlers first check it and, when set,
	 * only close that layout, so the tap is used up instead of triggering the button.
	 */
	private boolean flag = false;

	private Button mTakePicture;
	private Button mCombination;
	private Button mPersonButton;
	private Button mMoreButton;
	private Button mApplyButton;
	private Button mAboutButton;
	private Button mPhotos;
	private LinearLayout mAddLayout;

	FrontPageBanner banner;
	ImageView mBannerImageView;

	Button findres_btn;
	Button set_btn;

	/**
	 * Read again on every onResume from the "POCOer" preferences, defaulting to "400"; the person
	 * button shows the login dialog while it is "400".
	 */
	String POCOID;
	/**
	 * Defaults to "0000" when nothing is stored, which onResume takes to mean the first launch.
	 */
	String myshow;

	SharedPreferences mysp;
	private SharedPreferences spuser;
	private GpsLocationUtil nGpsLocationUtil;
	Location location;

	/**
	 * Written as strings by requestLocation on a worker thread, then read by handler case 8000 on
	 * the main thread.
	 */
	String lat_wifi;
	String lon_wifi;
	/**
	 * Set by the APPupdate thread just before it posts MSG_APP_UPDATE.
	 */
	UpdateBean ub;
	/**
	 * What codes for handlergps; GPS fixes use Cons.GPS_LOCATION_CHANGE, the network location
	 * service uses the literal 8000, and banner images use BrandActivity.MSG_BANNER_IMG_OK.
	 */
	public static final int MSG_GET_CITY = 1000;
	public static final int MSG_LOCATION_BY_WIFI = 1001;
	public static final int MSG_APP_UPDATE = 1002;
	private String GPSlat;
	private String GPSlog;
	/**
	 * Loaded in onResume with "" as the default, so an empty code means no city has been saved yet
	 * and showciyt2 will not prompt.
	 */
	private String cityCode;
	private String cityName;

	String GPSdifang;
	/**
	 * The "gpscitycode" store, assigned in onResume, which runs before the user can tap anything;
	 * the find-restaurant button checks it for a saved city.
	 */
	SharedPreferences preferences;
	private SharedPreferences sp;

	private LinearLayout mCenterLayout;
	private RelativeLayout mBottomLayout;
	private LinearLayout mMoreLayout;

	/**
	 * Kept as fields so that a later MSG_GET_CITY can dismiss a switch prompt that is still
	 * showing before showciyt2 builds a new one.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog aDialog;
	private AlertDialog.Builder builder2;
	private AlertDialog aDialog2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first);
		initView(); //初始化一些view

		/////////////////////////////////////////////////////////////////////
		// put some tongji data
		String tongjiItem = "event_id=109001&event_time=" + System.currentTimeMillis()/1000;
		// Logs a stats event stamped in whole seconds, since milliseconds are divided by 1000.
		Tongji.writeStrToFile(this, tongjiItem);
		/////////////////////////////////////////////////////////////////////

		mysp = getSharedPreferences("isshowuser", MODE_PRIVATE);
		// "isshowuser" holds the first-launch and exit-dialog markers, and "POCOer" holds the user
		// id.
		spuser = getSharedPreferences("POCOer", MODE_PRIVATE);

		findres_btn = (Button)findViewById(R.id.find_restaurant);

		//设置美食页面元素尺寸,
		if (getDisHeight() <= 480 || getModel().equals("MEIZU MX"))
		{
			findres_btn.setBackgroundResource(R.drawable.first_findrest_m_button);
		}
		findres_btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				// While the more menu is open, the tap only closes it.
				if (flag)
				{
					mMoreLayout.setVisibility(View.GONE);
					flag = false;
				}
				else
				{
					//如果有preferenec,就去美食页面.没有preference,就跳转到切换城市页面
					if (preferences.contains("citycode"))
					{

						// Marks that the restaurant screen was entered from here; onResume resets
						// it to false.
						Cons.isComebackFindres = true;

						Object[] objs = {"cityname", "citycode"};
						PocoCBeautyMain.main.mainToFoundRes(objs);

						Bundle bundle = new Bundle();
						bundle.putString("cityname", cityName);
						bundle.putString("citycode", cityCode);
					}
					else
					{
						// With no saved city code, sets the static flags that the city picker
						// reads and opens the picker instead.
						SwitchCityActivity.goFindActivity = true;
						Cons.isintent = true;

						Intent intent = new Intent(FirstActivity.this, SwitchCityActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		set_btn = (Button)findViewById(R.id.set);
		set_btn.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The settings button always closes the more menu and then opens settings,
				// whatever the flag was.
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
				PocoCBeautyMain.main.mainToSetting();
			}
		});

		// 广告横幅
		banner = new FrontPageBanner(this);
		// The advert list is fetched from onResume with getAdXml, and its readiness comes back
		// through frontPageBannerDidReady.
		banner.setListener(this);

		// The update check runs off the main thread; its result comes back as MSG_APP_UPDATE.
		new Thread(new APPupdate()).start();
	}

	/**
	 * Looks up every view and sets this activity as the click listener; it needs setContentView to
	 * have run first, because findViewById searches the inflated layout.
	 */
	private void initView()
	{
		mTakePicture = (Button)findViewById(R.id.take_picture);
		mPhotos = (Button)findViewById(R.id.enter_photos);
		mCombination = (Button)findViewById(R.id.image_combination);
		mAboutButton = (Button)findViewById(R.id.about);
		mApplyButton = (Button)findViewById(R.id.apply_btn);
		mMoreButton = (Button)findViewById(R.id.more_button);
		mPersonButton = (Button)findViewById(R.id.first_person_btn);
		mMoreLayout = (LinearLayout)findViewById(R.id.more_layout);
		mAddLayout = (LinearLayout)findViewById(R.id.add_layout);
		mCenterLayout = (LinearLayout)findViewById(R.id.center_layout);
		mBottomLayout = (RelativeLayout)findViewById(R.id.bottom);
		mBannerImageView = (ImageView)findViewById(R.id.frontpage_banner);

		mTakePicture.setOnClickListener(this);
		mPhotos.setOnClickListener(this);
		mCombination.setOnClickListener(this);
		mAboutButton.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mApplyButton.setOnClickListener(this);
		mPersonButton.setOnClickListener(this);
		mCenterLayout.setOnClickListener(this);
		mBottomLayout.setOnClickListener(this);
		mBannerImageView.setOnClickListener(this);
		//设置美食页面元素尺寸
		if (getDisHeight() <= 480 || getModel().equals("MEIZU MX"))
		{
			mTakePicture.setBackgroundResource(R.drawable.first_takepicture_m_button);
			mPhotos.setBackgroundResource(R.drawable.first_imagebeauty_m_button);
			mCombination.setBackgroundResource(R.drawable.first_puzzle_m_button);
		}
		// Only screens at most 320 pixels tall show the extra add layout.
		if (getDisHeight() <= 320)
		{
			mAddLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes a tap by view id; apart from more, person, about and banner, each case closes an open
	 * more menu instead of acting.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.take_picture:
		{
			{
				// The stats event is written before the flag check, so it is logged even when the
				// tap only closes the menu.
				String tongjiItem = "event_id=109002&event_time=" + System.currentTimeMillis()/1000;
				Tongji.writeStrToFile(this, tongjiItem);
			}

			if (flag)
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			else
			{
				PocoCBeautyMain.main.mainToCamera();
			}
			break;
		}

		case R.id.image_combination:
		{
			if (flag)
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			else
			{
				// Clears the camera folder flag before entering the puzzle screen; the beautify
				// case below does the same.
				CameraMain.cameraFolderFlag = false;
				PocoCBeautyMain.main.onMainPuzzles();
			}
			break;
		}

		case R.id.enter_photos:
		{
			Log.i("kestrel", "FiratActivity---------126");
			if (flag)
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			else
			{
				CameraMain.cameraFolderFlag = false;
				PocoCBeautyMain.main.onMainBeautify();
			}
			break;
		}

		case R.id.more_button:
		{
			// Toggles the more menu and keeps flag in step with its visibility.
			if (!flag)
			{
				mMoreLayout.setVisibility(View.VISIBLE);
				flag = true;
			}
			else
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			break;
		}

		case R.id.apply_btn:
		{
			{
				String tongjiItem = "event_id=109008&event_time=" + System.currentTimeMillis()/1000;
				Tongji.writeStrToFile(this, tongjiItem);
			}

			if (flag)
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			else
			{
				Intent intent = new Intent(this, ProductApplyActivity.class);
				startActivity(intent);
			}
			break;
		}

		case R.id.first_person_btn:
		{
			// The person button closes the menu and acts in the same tap.
			mMoreLayout.setVisibility(View.GONE);
			flag = false;
			if (POCOID.equals("400"))
			{
				LoginDialog.dialog(FirstActivity.this, FirstActivity.this);
			}
			else
			{
				UserInfoActivity.ismyinfo = true;
				Intent intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.about:
		{
			{
				String tongjiItem = "event_id=109006&event_time=" + System.currentTimeMillis()/1000;
				Tongji.writeStrToFile(this, tongjiItem);
			}

			mMoreLayout.setVisibility(View.GONE);
			flag = false;
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.bottom:
		{
			if (flag)
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			break;
		}
		case R.id.center_layout:
		{
			if (flag)
			{
				mMoreLayout.setVisibility(View.GONE);
				flag = false;
			}
			break;
		}
		case R.id.frontpage_banner:
		{
			// The tag is set in frontPageBannerDidReady; before any advert is ready it is null and
			// the tap does nothing.
			ActInfo item = (ActInfo)v.getTag();
			if (item != null)
			{
				Intent intent = new Intent(this, BrandActivity.class);

				intent.putExtra("join_button", item.guideBtnFlag);
				intent.putExtra("pic1", item.pic1);
				intent.putExtra("pic_link", item.picLink);

				startActivity(intent);

				// The entry stats URL is requested on its own thread, and only when it is
				// non-empty.
				if (item.tjUrlEnter != null && item.tjUrlEnter.length() > 0)
				{
					new Thread(new FrontPageBanner.TongjiThread(item.tjUrlEnter)).start();
				}

			}

			break;
		}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	Handler handlergps = new Handler()
	{
		// The handler is created during field initialisation on the main thread, so these cases
		// run there and may change views and show dialogs.
		public void handleMessage(Message msg)
		{
			Bundle bundle;
			switch (msg.what)
			{
			case Cons.GPS_LOCATION_CHANGE:
				bundle = msg.getData();
				// The fix is kept as strings in the fields and in Cons; for example, a gps_lat of
				// 39.9 becomes "39.9". The GPS_*_DATA copies use no default, so a missing key
				// gives "0.0".
				GPSlat = String.valueOf(bundle.getDouble("gps_lat", 1));
				GPSlog = String.valueOf(bundle.getDouble("gps_long", 1));

				Cons.GPSLatx = GPSlat;
				Cons.GPSLonx = GPSlog;

				Cons.GPS_LAT_DATA = Double.toString(bundle.getDouble("gps_lat"));
				Cons.GPS_LON_DATA = Double.toString(bundle.getDouble("gps_long"));
				// The GPS listener is removed after the first fix, so each getLocation request
				// leads to at most one city lookup from here.
				nGpsLocationUtil.unRequestListener();

				new Thread(new GetCityThread()).start();
				break;
			case MSG_GET_CITY:
				if (aDialog != null && aDialog.isShowing())
				{
					// Closes any switch prompt already on screen so only one is shown at a time.
					aDialog.dismiss();
				}
				showciyt2();

				break;
			case MSG_LOCATION_BY_WIFI:
				// Reads the location field that GetLocationByWifi set on its worker thread before
				// posting this message.
				Cons.GPS_LAT_DATA = "" + location.getLatitude();
				Cons.GPS_LON_DATA = "" + location.getLongitude();
				GPSlat = "" + location.getLatitude();
				GPSlog = "" + location.getLongitude();
				new Thread(new GetCityThread()).start();
				break;
			case MSG_APP_UPDATE:
				System.out.println("有更新不" + ub.getUpdate());

				// An update prompt appears only when the parsed update tag is exactly "1";
				// confirming opens the app_url with ACTION_VIEW.
				if (ub != null && ub.getUpdate().equals("1"))
				{
					builder2 = new AlertDialog.Builder(FirstActivity.this);
					builder2.setMessage(ub.getDeatil());
					builder2.setTitle("系统更新");
					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Uri uri = Uri.parse(ub.getAppurl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});
					builder2.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					aDialog2 = builder2.create();
					aDialog2.show();
				}
				break;
			case 8000:
				// Posted by requestLocation once it has parsed the latitude and longitude from the
				// service reply.
				Cons.GPS_LAT_DATA = lat_wifi;
				Cons.GPS_LON_DATA = lon_wifi;
				GPSlat = lat_wifi + "";
				GPSlog = lon_wifi + "";
				new Thread(new GetCityThread()).start();
				break;
			case BrandActivity.MSG_BANNER_IMG_OK:
				Bitmap bitmap = (Bitmap)msg.obj;
				
				// A null bitmap from the decode thread hides the banner view.
				if(bitmap != null)
				{
					mBannerImageView.setVisibility(View.VISIBLE);
					mBannerImageView.setImageBitmap(bitmap);
				}
				else
				{
					mBannerImageView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 提示切换到GPS定位的城市
	 */
	public void showciyt2()
	{
		// Called from onResume and after a city lookup. It prompts only when a city was saved
		// before, the GPS city code differs from it, the GPS name is non-empty and not "qixu_no",
		// and Cons.qixu is still "qixu_no". For example, a saved "101001001" against a GPS code of
		// "101003001" prompts if that code is in the supported list.
		if (Cons.GPSCITYIDx != null && Cons.GPSCITYNAMEx != null)
		{
			//只有非第一次进来（！cityCode.equals("")）&& 并且两次城市码不同
			if (!cityCode.equals("") && !cityCode.equals(Cons.GPSCITYIDx) && !Cons.GPSCITYNAMEx.equals("") && !Cons.GPSCITYNAMEx.equals("qixu_no") && (Cons.qixu.equals("qixu_no")))
			{
				// Cities outside the fixed list in isContionCity never trigger the prompt.
				if (isContionCity(Cons.GPSCITYIDx))
				{
					builder = new AlertDialog.Builder(FirstActivity.this);
					builder.setMessage("您当前位置是" + Cons.GPSCITYNAMEx + "，需要切换城市到" + Cons.GPSCITYNAMEx + "吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("切换", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Switching saves the GPS city into "gpscitycode", which onResume
							// reads and the find-restaurant button checks.
							cityCode = Cons.GPSCITYIDx;
							cityName = Cons.GPSCITYNAMEx;
							sp = getSharedPreferences("gpscitycode", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("citycode", cityCode);
							editor.putString("cityname", cityName);
							editor.commit();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Cancelling sets qixu to "qixu_yes", so later calls stop prompting
							// while Cons keeps that value.
							Cons.qixu = "qixu_yes";
						}
					});
					aDialog = builder.create();
					aDialog.show();
				}
			}
		}
	}

	/**
	 * Runs each time the screen comes back. It refreshes the banner, user id and saved city,
	 * starts a location lookup when needed, and ends with a switch check.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume()");

		// A banner whose adverts are loaded just shows one at random; otherwise the advert list is
		// requested.
		if (banner.isReady())
		{
			Log.i(TAG, "isReady now");
			banner.playInRadom();
		}
		else
		{
			Log.i(TAG, "getAdXml now");
			banner.getAdXml();
		}

		Cons.isComebackFindres = false;

		// Read on every resume so a login or logout done on another screen takes effect here.
		POCOID = spuser.getString("POCOID", "400");
		myshow = mysp.getString("isyes", "0000");

		/**
		 * 获得位置 ,开始===
		 */
		preferences = getSharedPreferences("gpscitycode", MODE_PRIVATE);
		cityCode = preferences.getString("citycode", "");
		cityName = preferences.getString("cityname", "");

		// With no saved city, a network location lookup starts and either the intro pages or the
		// city picker opens.
		if (!preferences.contains("citycode"))
		{
			/**
			 * 获取WIFI位置,开始===
			 */
			new Thread(new GetLocationByWifi()).start();
			/**
			 * 获取WIFI位置,结束===
			 */
			if (myshow.equals("0000"))
			{
				//说明第一次打开程序
				mysp.edit().putString("isyes", "no").commit();
				// First launch: "isyes" was just set to "no", so later resumes without a saved
				// city open the city picker instead of the intro.
				Intent intent = new Intent(this, ImageSwitcher.class);
				startActivity(intent);
				System.out.println("3333");
			}

			else
			{
				Intent intent = new Intent(this, SwitchCityActivity1.class);
				startActivity(intent);

			}
		}
		//获得手机的GPS定位接口
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// If GPS is off, the network provider is used when enabled, and a tip is shown otherwise;
		// if GPS is on, GpsLocationUtil is used. Both lookups are skipped once Cons.GPSCITYNAMEx
		// holds a name.
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			//gps 软件无法获取位置时
			if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))
			{
				//wifi 是可用的
				/**
				 * 获取WIFI位置,开始===
				 */
				if (Cons.GPSCITYNAMEx == null)
				{
					new Thread(new GetLocationByWifi()).start();
				}
				/**
				 * 获取WIFI位置,结束===
				 */
			}
			else
			{
				// isGPSTiped is set before the tip is shown, so it appears at most once while Cons
				// keeps that value; cancelling also clears GPSTip.
				if (Cons.GPSTip && !Cons.isGPSTiped)
				{
					Cons.isGPSTiped = true;
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("无法获取位置");
					dialog.setMessage("未开启定位服务，请在“设置-定位服务”中开启Yumi美食相机定位功能。");
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Cons.GPSTip = false;
						}
					});
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// GPS 位置服务没有开启
							startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					});
					dialog.show();
				}
			}
		}
		else
		{
			//gps可用
			if (Cons.GPSCITYNAMEx == null)
			{
				/**
				 * 获取GPS位置,开始===
				 */
				nGpsLocationUtil = GpsLocationUtil.getInstance(this);
				// The fix arrives in handlergps as Cons.GPS_LOCATION_CHANGE.
				nGpsLocationUtil.getLocation(handlergps);
				/**
				 * 获取GPS位置,结束===
				 */
			}
		}

		// Checks at once against any GPS city already in Cons, so coming back to this screen can
		// prompt without a new lookup.
		showciyt2();
	}

	/**
	 * 添加桌面快捷方式,开始===
	 */
	private void addShortcut()
	{
		// Broadcasts the launcher install-shortcut intent with a name, the app icon and
		// InitActivity as the target; "duplicate" set to false asks the launcher not to add a
		// second copy. The exit dialog calls it when its box is checked.
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(FirstActivity.this, R.drawable.appicon);
		//		 设置点击这个快捷方式时的动作 
		Intent myIntent = new Intent(FirstActivity.this, InitActivity.class);
		//		 设置其属性，比如名称，图标以及点击时的动作 
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "美食相机");

		addIntent.putExtra("duplicate", false);

		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		sendBroadcast(addIntent);
	}

	/**
	 * 添加桌面快捷方式,结束===
	 */
	/**
	 * wifi获取地理位置
	 */
	private void requestWIFILocation()
	{
		// Runs on the GetLocationByWifi worker thread, so the network call in requestLocation
		// stays off the main thread. It sends the connected network's MAC and SSID as the only
		// wifi_towers entry.
		WifiManager wifiMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMan.getConnectionInfo();
		String mac = info.getMacAddress();
		String ssid = info.getSSID();

		JSONObject wifi = new JSONObject();
		try
		{
			wifi.put("mac_address", mac);
			wifi.put("ssid", ssid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(wifi);
		JSONObject object = createJSONObject("wifi_towers", array);
		try
		{
			requestLocation(object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * wifi地理位置请求
	 * 
	 * @param arrayName
	 * @param array
	 * @return
	 */
	private JSONObject createJSONObject(String arrayName, JSONArray array)
	{
		// A JSONException here is swallowed and the partly filled object is still returned.
		JSONObject object = new JSONObject();
		try
		{
			object.put("version", "1.1.0");
			object.put("host", "maps.google.com");
			object.put(arrayName, array);
		}
		catch (JSONException e)
		{

		}
		return object;
	}

	/**
	 * 请求
	 * 
	 * @param object
	 * @throws JSONException
	 */
	private void requestLocation(JSONObject object) throws JSONException
	{
		// Posts the JSON, reads the whole reply line by line and parses location.latitude and
		// location.longitude into strings. For example,
		// {"location":{"latitude":31.2,"longitude":121.4}} sets lat_wifi to "31.2" and then posts
		// 8000. A reply without "location" throws a JSONException to the caller, and the
		// connection manager is shut down in every case.
		HttpClient client = new DefaultHttpClient();

		HttpPost post = new HttpPost("http://www.google.com/loc/json");
		try
		{
			StringEntity stringEntity = null;
			stringEntity = new StringEntity(object.toString());
			post.setEntity(stringEntity);
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer buffer = new StringBuffer();
			String result = br.readLine();
			while (result != null)
			{
				buffer.append(result);
				result = br.readLine();
			}

			JSONObject jo;
			jo = new JSONObject(buffer.toString());
			JSONObject lc = jo.getJSONObject("location");
			lat_wifi = lc.getDouble("latitude") + "";
			lon_wifi = lc.getDouble("longitude") + "";

			handlergps.sendEmptyMessage(8000);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}

	}

	/**
	 * 判断城市码是否在支持的城市列表中
	 * 
	 * @param cityCode
	 * @return
	 */
	public boolean isContionCity(String cityCode)
	{
		// Builds the supported-city list on each call and compares every key with cityCode; it
		// returns true if any key matches, and false for null, because equals(null) is false.
		boolean f = false;
		List<City> citys = new ArrayList<City>();
		City c = null;
		c = new City();
		c.setKey("101001001");
		c.setName("北京");
		citys.add(c);

		c = new City();
		c.setKey("101022001");
		c.setName("成都");
		citys.add(c);

		c = new City();
		c.setKey("101008001");
		c.setName("长春");
		citys.add(c);

		c = new City();
		c.setKey("101004001");
		c.setName("重庆");
		citys.add(c);

		c = new City();
		c.setKey("101029011");
		c.setName("东莞");
		citys.add(c);

		c = new City();
		c.setKey("101009008");
		c.setName("大连");
		citys.add(c);

		c = new City();
		c.setKey("101030001");
		c.setName("福州");
		citys.add(c);

		c = new City();
		c.setKey("101029049");
		c.setName("佛山");
		citys.add(c);

		c = new City();
		c.setKey("101029001");
		c.setName("广州");
		citys.add(c);

		c = new City();
		c.setKey("101017001");
		c.setName("杭州");
		citys.add(c);

		c = new City();
		c.setKey("101010001");
		c.setName("济南");
		citys.add(c);

		c = new City();
		c.setKey("101023001");
		c.setName("昆明");
		citys.add(c);

		c = new City();
		c.setKey("101018001");
		c.setName("南昌");
		citys.add(c);

		c = new City();
		c.setKey("101017004");
		c.setName("宁波");
		citys.add(c);

		c = new City();
		c.setKey("101012001");
		c.setName("南京");
		citys.add(c);

		c = new City();
		c.setKey("101010002");
		c.setName("青岛");
		citys.add(c);

		c = new City();
		c.setKey("101003001");
		c.setName("上海");
		citys.add(c);

		c = new City();
		c.setKey("101012007");
		c.setName("苏州");
		citys.add(c);

		c = new City();
		c.setKey("101029002");
		c.setName("深圳");
		citys.add(c);

		c = new City();
		c.setKey("101009001");
		c.setName("沈阳");
		citys.add(c);

		c = new City();
		c.setKey("101014001");
		c.setName("太原");
		citys.add(c);

		c = new City();
		c.setKey("101002001");
		c.setName("天津");
		citys.add(c);

		c = new City();
		c.setKey("101019001");
		c.setName("武汉");
		citys.add(c);

		c = new City();
		c.setKey("101012002");
		c.setName("无锡");
		citys.add(c);

		c = new City();
		c.setKey("101011001"); // 陕西's own key (it had 南京's)
		c.setName("陕西");
		citys.add(c);

		c = new City();
		c.setKey("101012017");
		c.setName("扬州");
		citys.add(c);

		c = new City();
		c.setKey("101029003");
		c.setName("珠海");
		citys.add(c);

		c = new City();
		c.setKey("101006001");
		c.setName("郑州");
		citys.add(c);

		for (int i = 0; i < citys.size(); i++)
		{
			if (citys.get(i).getKey().equals(cityCode))
			{
				f = true;
			}
		}
		return f;
	}

	/**
	 * parse xmlurl
	 */
	public static UpdateBean parseXML(InputStream inputStream) throws Exception
	{
		// Pull-parses the update XML into a bean created at START_DOCUMENT; only the update,
		// version, detail and app_url tags are read, through nextText, and other tags are ignored.
		// For example, <update>1</update> gives getUpdate() "1". The stream is closed after
		// END_DOCUMENT is reached.
		UpdateBean updateBean = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inputStream, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT)
		{
			switch (event)
			{

			case XmlPullParser.START_DOCUMENT:
				updateBean = new UpdateBean();
				break;

			case XmlPullParser.START_TAG:
				if ("update".equals(pullParser.getName()))
				{
					updateBean.setUpdate(pullParser.nextText());
				}
				if ("version".equals(pullParser.getName()))
				{
					updateBean.setVersion(pullParser.nextText());
				}
				if ("detail".equals(pullParser.getName()))
				{
					updateBean.setDeatil(pullParser.nextText());
				}
				if ("app_url".equals(pullParser.getName()))
				{

					updateBean.setAppurl(pullParser.nextText());
				}
				break;
			}

			event = pullParser.next();
		}
		inputStream.close();
		return updateBean;
	}
	
	private int getDisHeight() {
		// Height of the default display in pixels, used for the compact-layout choices.
		Display disPlay = getWindowManager().getDefaultDisplay();
		return disPlay.getHeight();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	/**
	 * 重新获取GPS,开始===
	 */
	protected void regetGPS()
	{

		// Same provider choice as onResume, but without the Cons.GPSCITYNAMEx guard, and with the
		// tip shown on every call when both providers are off.
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			//gps 软件无法获取位置时
			if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))
			{
				//wifi 是可用的
				new Thread(new GetLocationByWifi()).start();
			}
			else
			{
				//gps wifi都未打开时
				GPSTip();
			}
		}
		else
		{
			//gps可用
			/**
			* 获取GPS位置,开始===
			*/
			nGpsLocationUtil = GpsLocationUtil.getInstance(this);
			nGpsLocationUtil.getLocation(handlergps);

		}
	}

	/**
	 * 开关GPS窗口
	 */
	public void GPSTip()
	{
		// Cancel clears Cons.GPSTip; confirm opens the system location settings.
		new AlertDialog.Builder(this).setTitle("无法获取位置").setMessage("未开启定位服务，请在“设置-定位服务”中开启Yumi美食相机定位功能。").setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Cons.GPSTip = false;
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// GPS 位置服务没有开启
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}).show();
	}

	/**
	 * 重新获取GPS,结束===
	 * 
	 */
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A touch that reaches the activity closes the more menu and is still passed on to super.
		if (flag)
		{
			mMoreLayout.setVisibility(View.GONE);
			flag = false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 退出弹出框
	 */
	protected void dialog()
	{
		// The shortcut checkbox view is attached only until the user has confirmed exit once
		// ("appout" becomes "outOK"). After that the box is unchecked and never shown, so no
		// shortcut is added again.
		LinearLayout appout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.app_out, null);
		final CheckBox mycheck = (CheckBox)appout.findViewById(R.id.appoutcheckbox);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_quit_confirm);
		builder.setTitle(R.string.dialog_title);
		if (mysp.getString("appout", "").equals("outOK"))
		{
			mycheck.setChecked(false);
		}
		else
		{
			builder.setView(appout);
		}

		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				/* 扫描系统相片文件夹 */
				FirstActivity.this.scanSdCard();

				if (mycheck.isChecked())
				{
					addShortcut();
				}
				mysp.edit().putString("appout", "outOK").commit();

				System.out.println("...提交统计");
				try
				{
					Tongji.post(FirstActivity.this);
				}
				catch (Exception e)
				{
					System.out.println("...提交统计exception");
				}
				finish();
			}
		});
		//取消时
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

	/**
	 * 退出弹出框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event (repeat count 0) opens the exit dialog, so holding the key
		// does not stack dialogs; super.onKeyDown is not called for any key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			dialog();
		}

		return false;
	}

	private void scanSdCard()
	{
		// Registers a receiver for the scanner started and finished actions on the file scheme,
		// then broadcasts ACTION_MEDIA_MOUNTED for the external storage root to ask the media
		// scanner to rescan it.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		ScanSdFilesReceiver scanReceiver = new ScanSdFilesReceiver();
		registerReceiver(scanReceiver, intentFilter);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));
	}

	/**
	 * Receives the two scanner actions registered in scanSdCard.
	 */
	private class ScanSdFilesReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action))
			{
			}
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action))
			{
			}
		}
	}

	public static String getModel()
	{
		// Returns Build.MODEL, which is compared for exact equality with one model name.
		Build bd = new Build();
		return bd.MODEL;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void frontPageBannerDidReady(FrontPageBanner banner, ActInfo item)
	{
		// Stores the advert on the view as its tag for the click handler, converts the 113 dp
		// banner width to pixels and decodes the thumbnail off the main thread; the result comes
		// back as MSG_BANNER_IMG_OK.
		ImageView imageView = (ImageView)findViewById(R.id.frontpage_banner);
		if (imageView != null)
		{
			imageView.setTag(item);

			int bannerWidthDip = 113;
			int bannerWidthPix = Screen.dip2px(this, bannerWidthDip);
			
			new Thread(new BrandActivity.DecodeBitmapThread(item.thumb, bannerWidthPix, handlergps, FirstActivity.this)).start();

		}
	}

	/**
	 * APP版本更新
	 * 
	 */
	class APPupdate implements Runnable
	{
		public void run()
		{

			// The installed version is sent as vid and the URL is passed through UrlMatchUtil; any
			// failure is only printed, and then no message is posted and no dialog appears.
			String version = Utils.getAppVersion(FirstActivity.this);
			String url = String.format("http://img-m.example/mtmpfile/MobileAPI/Other/update_check.php?cid=foodcamera_android&vid=%s", version);
			System.out.println("版本更新" + url);
			url = UrlMatchUtil.matchUrl(url);
			try
			{
				InputStream input;
				input = UrlConnectionUtil.getRequest(url);
				ub = parseXML(input);
				handlergps.sendEmptyMessage(MSG_APP_UPDATE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取城市,根据GPS
	 */
	class GetCityThread implements Runnable
	{
		public void run()
		{
			try
			{

				// The city is looked up only while no GPS city name is cached, so later fixes
				// reuse the first result; MSG_GET_CITY is posted either way unless the lookup
				// throws.
				if (Cons.GPSCITYNAMEx == null || Cons.GPSCITYNAMEx.equals(""))
				{
					//根据"经度，纬度"获得城市
					ICity cityimlp = new CityImpl();
					City ciyt = cityimlp.switchCitybyGps2(GPSlat, GPSlog);
					System.out.println("--------" + ciyt.getName());
					Cons.GPSCITYNAMEx = ciyt.getName();
					Cons.GPSCITYIDx = ciyt.getKey();
				}
				handlergps.sendEmptyMessage(MSG_GET_CITY);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过wifi位置 获取
	 */
	class GetLocationByWifi implements Runnable
	{

		public void run()
		{
			LocationManager locationManager;
			locationManager = (LocationManager)FirstActivity.this.getSystemService(Context.LOCATION_SERVICE);
			// Uses the last known network-provider location when there is one; otherwise it asks
			// the remote service, whose answer arrives later as message 8000.
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null)
			{
				requestWIFILocation();
			}
			else
			{
				handlergps.sendEmptyMessage(MSG_LOCATION_BY_WIFI);
			}
		}
	}
}
