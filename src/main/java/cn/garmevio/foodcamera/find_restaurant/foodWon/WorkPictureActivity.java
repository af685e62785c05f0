/*
 * Shows dish pictures for restaurants in a horizontal gallery. They come in pages of 24 from a
 * remote service, either for the stored city or around the GPS position, as
 * FoodWonActivity.newestFlag chooses. Background threads call NewImageService.getNewestImageDatas
 * and post result codes to the handler, which swaps the data list and adapter on the UI thread.
 * Selecting an item shows its restaurant's name, phone and address, and selecting the last item
 * fetches the next page. A directory named after today's date under cacheTime records that a load
 * already ran today; when it is missing, the next load runs in refresh mode, which first empties
 * the cache directories.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.format.Time;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.util.List;

public class WorkPictureActivity extends Activity implements View.OnClickListener {
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	/**
	 * These two codes are public so that code holding mHandler can post them to switch mode and
	 * reload.
	 */
	public static final int MESSAGE_REFRESH_NEWEST = 3;
	public static final int MESSAGE_REFRESH_NEWBY = 4;
	private static final int MESSAGE_NULL = 5;
	private static final int MESSAGE_REFRESH = 6;
	private static final int MESSAGE_GPS_SUCCESS = 7;
	private static final int MESSAGE_NEXT = 10;
	/**
	 * Static reference that onResume points at this activity's handler on each resume.
	 */
	public static Handler mHandler;
	private Context context;
	/**
	 * Cleared once a GPS latitude arrives.
	 */
	private boolean waitGPS = true;

	private boolean newestImageFlag;
	private TextView mResauTel;
	private TextView mResauAddress;
	private Button mLookButton;
	private TextView restaurName;
	private RelativeLayout mTelLayout;
	private RelativeLayout mAddressLayout;
	private LinearLayout mGridLayout;
	private LinearLayout mProgressLayout;
	private TextView mProgressText;
	private LinearLayout mBottomLayout;
	private NavigateGallery mNavigateGallery;
	private NewestPictureAdapter refreshAdapter;
	private NewestPictureAdapter mPictureAdapter;
	private NewImageService imageService;
	/**
	 * The list bound to the gallery; the handler replaces it with imageDatas after a full load and
	 * appends nextImageDatas after a page load.
	 */
	private List<NewImageData> datas;
	private List<NewImageData> imageDatas;
	private List<NewImageData> nextImageDatas;
	private List<NewImageData> refreshDatas;
	private String dirName;
	/**
	 * Base address handed to the service together with dirName, which holds a script name plus its
	 * query.
	 */
	private String path = "http://img.snapdish.example/mtmpfile/MobileAPI/FoodSearch/";
	private String resauNameStr;
	private String phoneStr;
	private String addressStr;
	private String distinDir;
	private int disWidth;
	private int disHeight;
	private String disCache;
	private File cacheDir;
	private File cacheTime;
	/**
	 * Index of the last selected gallery item; onClick reads the restaurant details from it.
	 */
	private int selectPosition = 0;
	private boolean finishFlag = false;
	private boolean refreshFlag = false;
	/**
	 * Stays true until the last gallery item is first selected; it decides whether a reload asks
	 * for 24 items or for everything paged in so far.
	 */
	private boolean firstFlag = true;
	/**
	 * Start offset of the most recent page; getNextDatas raises it by 24 before each fetch.
	 */
	private int dataStart = 0;
	private int dataLength = 24;
	private String areaId;
	private String areaName;
	private String lat;
	private String log;
	private String locationStr;
	private String timeString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_picture_layout);
		disWidth = getDisWidth();
		disHeight = getDisHeight();
		initView();
		context = WorkPictureActivity.this;
		Constant.WIFI_CONNECT = QUtil.isWifi(this);

		newestImageFlag = FoodWonActivity.newestFlag;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"gpscitycode", Context.MODE_PRIVATE);
		// "000000" stands in for both the city code and the city name when nothing is stored under
		// these keys.
		areaId = sharedPreferences.getString("citycode", "000000");
		areaName = sharedPreferences.getString("cityname",
				"000000");

		// setCacheTime must run here, because onResume builds today's marker path from cacheTime.
		setCacheName(newestImageFlag);
		setCacheTime();

		imageService = new NewImageService();
		mNavigateGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Tongji.writeStrToFile(WorkPictureActivity.this,
						"event_id=109087&event_time=" + System.currentTimeMillis() / 1000L);
				Intent intent = new Intent(WorkPictureActivity.this,
						WorkOtherActivity.class);
				Bundle bundle = new Bundle();
				// position indexes datas; these keys and the true flag are what WorkOtherActivity
				// receives, the same as from the look-up button.
				bundle.putString("id", datas.get(position).getId());
				bundle.putString("userid", datas.get(position).getUserId());
				bundle.putString("title", datas.get(position).getTitle());
				bundle.putString("restautid", datas.get(position).getResaInfo().getId());
				bundle.putString("restautitle", datas.get(position).getResaInfo().getTitle());
				bundle.putString("location", datas.get(position).getResaInfo().getLocation());
				bundle.putString("address", datas.get(position).getResaInfo().getAddress());
 				bundle.putBoolean("flag", true); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mNavigateGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selectPosition = position;
				resauNameStr = datas.get(position).getResaInfo().getTitle();
				addressStr = datas.get(position).getResaInfo().getAddress();
				phoneStr = datas.get(position).getResaInfo().getTel();
				restaurName.setText(resauNameStr);
				// An empty phone or address shows placeholder text instead of a blank row.
				if (phoneStr.equals("")) {
					mResauTel.setText("暂无电话");
				} else {
					mResauTel.setText(phoneStr);
				}
				if (addressStr.equals("")) {
					mResauAddress.setText("暂无地址");
				} else {
					mResauAddress.setText(addressStr);
				}
				// Selecting the last item loads the next page, e.g. with 24 items, selecting index
				// 23 fetches items 24 to 47.
				if (position == datas.size() - 1) {
					mProgressLayout.setVisibility(View.VISIBLE);
					getNextDatas();
					firstFlag = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	
	private void initView() {
		mNavigateGallery = (NavigateGallery) findViewById(R.id.newest_gallery);
		mGridLayout = (LinearLayout) findViewById(R.id.grid_layout);
		mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		mBottomLayout = (LinearLayout) findViewById(R.id.newest_bottom);
		mProgressText = (TextView) findViewById(R.id.progress_text);

		restaurName = (TextView) findViewById(R.id.newest_title);
		mLookButton = (Button) findViewById(R.id.look_up_btn);
		mTelLayout = (RelativeLayout) findViewById(R.id.tel_relayout);
		mAddressLayout = (RelativeLayout) findViewById(R.id.address_relayout);

		mResauTel = (TextView) findViewById(R.id.newest_tel_text);
		mResauAddress = (TextView) findViewById(R.id.newest_address_text);

		mLookButton.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
	}

	/**
	 * Fetches one further page on a lowest-priority background thread and reports back with
	 * MESSAGE_NEXT, MESSAGE_NULL or MESSAGE_ERROR.
	 */
	private void getNextDatas() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
				try {
					// The offset is raised before the fetch, so the first call asks for start 24,
					// length 24.
					dataStart += 24;
					dataLength = 24;
					// Rebuilt on each fetch because the mode, lat and log may have changed since
					// the last load.
					setDirName(newestImageFlag);
					nextImageDatas = imageService.getNewestImageDatas(context,
							path, dirName, dataStart, dataLength,
							newestImageFlag);
					if (nextImageDatas != null && !nextImageDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_NEXT);
					} else if (nextImageDatas.isEmpty()) {
						handler.sendEmptyMessage(MESSAGE_NULL);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MESSAGE_ERROR);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		// The marker name is year, zero-based month and day of month joined without separators.
		File cacheTimeFile = new File(cacheTime, year + "" + month + ""
				+ date);
		// No marker for today means the next load clears the cache and runs in refresh mode.
		if (!cacheTimeFile.exists()) {
			refreshFlag = true;
		}else {
			refreshFlag = false;
		}
		mHandler = handler;
		context = WorkPictureActivity.this;
		newestImageFlag = FoodWonActivity.newestFlag;
		setDirName(newestImageFlag);
		setCacheName(newestImageFlag);
		imageService = new NewImageService();

		// City mode loads at once; after paging has begun it reloads datas.size() items, so the
		// items already paged in stay visible.
		if (newestImageFlag) {
			if (firstFlag) {
				new GetImageData(context, 0, 24, refreshFlag).start();
			} else {
				new GetImageData(context, 0, datas.size(), refreshFlag)
						.start();
			}

		} else {
			// Nearby mode cannot build its query until Cons.GPS_LAT_DATA is set, so loading waits
			// for MESSAGE_GPS_SUCCESS.
			mProgressText.setText("正在等待定位数据...");
			// This spins until the GPS latitude is non-null, or the screen closes. Because waitGPS
			// never returns to true, later resumes skip the wait and reuse the stored lat and log.
			new Thread(new Runnable() {

				public void run() {
					while (waitGPS) {
						if (isFinishing()) {
							return;
						}
						if (Cons.GPS_LAT_DATA != null) {
							waitGPS = false;
							lat = Cons.GPS_LAT_DATA;
							log = Cons.GPS_LON_DATA;
						}
					}
					// Reached only after the loop ends; when waitGPS is already false, this
					// message is posted at once with the lat and log kept from before.
					handler.sendEmptyMessage(MESSAGE_GPS_SUCCESS);
				}
			}).start();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	/**
	 * Created as a field on the main thread, so every case below runs on the UI thread and may
	 * touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:

				// Creating today's marker after a successful load makes later resumes today skip
				// refresh mode.
				Time t = new Time();
				t.setToNow();
				int year = t.year;
				int month = t.month;
				int date = t.monthDay;
				File cacheTimeFile = new File(cacheTime, year + "" + month + ""
						+ date);
				if (!cacheTimeFile.exists()) {
					cacheTimeFile.mkdirs();
				}
				
				mProgressLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mGridLayout.setVisibility(View.VISIBLE);
				// datas now refers to the same list as imageDatas, so MESSAGE_NEXT later appends
				// to it.
				datas = imageDatas;
				mPictureAdapter = new NewestPictureAdapter(context , datas , mNavigateGallery,
						disWidth , disHeight , handler);
				mNavigateGallery.setAdapter(mPictureAdapter);
				break;
			case MESSAGE_NEXT:
				mProgressLayout.setVisibility(View.GONE);
				refreshFlag = false;
				datas.addAll(nextImageDatas);
				// After a refresh, the gallery is bound to refreshAdapter, so that adapter must be
				// the one notified.
				if (refreshAdapter != null) {
					mPictureAdapter = refreshAdapter;
				}
				mPictureAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_ERROR:
				mProgressLayout.setVisibility(View.GONE);
				Toast.makeText(WorkPictureActivity.this, "获取数据失败,请检查网络状态",
						Toast.LENGTH_SHORT).show();
				break;
			// The dataStart and dataLength passed here are replaced inside GetImageData.run,
			// because refreshFlag is true.
			case MESSAGE_REFRESH_NEWEST:
				mProgressLayout.setVisibility(View.VISIBLE);
				refreshFlag = true;
				newestImageFlag = true;
				imageService = new NewImageService();
				new GetImageData(context, dataStart, dataLength, refreshFlag)
						.start();
				break;
			case MESSAGE_REFRESH_NEWBY:
				mProgressLayout.setVisibility(View.VISIBLE);
				refreshFlag = true;
				newestImageFlag = false;
				imageService = new NewImageService();
				new GetImageData(context, dataStart, dataLength, refreshFlag)
						.start();
				break;
			case MESSAGE_NULL:
				mProgressLayout.setVisibility(View.GONE);
				Toast.makeText(WorkPictureActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
				break;
			// Same daily marker as the success path, but it binds a new refreshAdapter and only
			// does so when the load returned a list.
			case MESSAGE_REFRESH:
				Time tOhter = new Time();
				tOhter.setToNow();
				int yearOther = tOhter.year;
				int monthOther = tOhter.month;
				int dateOther = tOhter.monthDay;
				File cacheTimeFileOther = new File(cacheTime, yearOther + "" + monthOther + ""
						+ dateOther);
				if (!cacheTimeFileOther.exists()) {
					cacheTimeFileOther.mkdirs();
				}

				mProgressLayout.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mGridLayout.setVisibility(View.VISIBLE);
				datas = imageDatas;
				if (datas != null) {
					refreshAdapter = new NewestPictureAdapter(context , datas , mNavigateGallery,
							disWidth , disHeight , handler);
					mNavigateGallery.setAdapter(refreshAdapter);
				}
				refreshFlag = false;
				break;
			// Fires once GPS data is in place; the nearby query is built from the lat and log just
			// stored.
			case MESSAGE_GPS_SUCCESS:
				mProgressText.setText("载入中...");
				setDirName(newestImageFlag);
				if (firstFlag) {
					new GetImageData(context, 0, 24, refreshFlag).start();
				} else {
					new GetImageData(context, 0, datas.size(), refreshFlag)
							.start();
				}
				
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Loads a range of items on its own thread, with s as the start and l as the count, and posts
	 * MESSAGE_REFRESH, MESSAGE_SUCCESS, MESSAGE_NULL or MESSAGE_ERROR.
	 */
	private class GetImageData extends Thread {
		private Context context;
		private int s;
		private int l;
		private boolean refreshFlag;

		/**
		 * This form leaves refreshFlag false, so the range is used as given.
		 */
		private GetImageData(Context context, int dataStart, int dataLength) {
			this.context = context;
			this.s = dataStart;
			this.l = dataLength;
		}

		private GetImageData(Context context, int dataStart, int dataLength,
				boolean refreshFlag) {
			this.context = context;
			this.s = dataStart;
			this.l = dataLength;
			this.refreshFlag = refreshFlag;
		}

		@Override
		public void run() {

			// A refresh always reloads from 0, e.g. after two extra pages dataStart is 48, so l is
			// 72 and covers every item loaded so far.
			if (refreshFlag) {
				if (firstFlag) {
					s = 0;
					l = 24;
				} else {
					s = 0;
					l = dataStart + 24;
				}
				// Deletes the files in the current mode's cache directory and the date markers,
				// which forces the next day check to see no marker; the directories themselves are
				// kept.
				setCacheName(newestImageFlag);
				if (cacheDir.exists()) {
					File[] fs = cacheDir.listFiles();
					for (int i = 0; i < fs.length; i++) {
						fs[i].delete();
					}
				}
				if (cacheTime.exists()) {
					File[] fs = cacheTime.listFiles();
					for (int i = 0; i < fs.length; i++) {
						fs[i].delete();
					}
				}
			}

			try {
				setDirName(newestImageFlag);
				imageDatas = imageService.getNewestImageDatas(context, path,
						dirName, s, l, newestImageFlag);
				// Only non-empty results choose between the refresh and success codes; an empty
				// list posts MESSAGE_NULL.
				if (imageDatas != null && !imageDatas.isEmpty()) {
					if (refreshFlag) {
						handler.sendEmptyMessage(MESSAGE_REFRESH);
					} else {
						handler.sendEmptyMessage(MESSAGE_SUCCESS);
					}

				} else if (imageDatas.isEmpty()) {
					handler.sendEmptyMessage(MESSAGE_NULL);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {

		// Opens the detail screen for the selected item with the same extras as an item click.
		case R.id.look_up_btn:
			Tongji.writeStrToFile(this,
					"event_id=109088&event_time=" + System.currentTimeMillis() / 1000L);
			intent = new Intent(this, WorkOtherActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("id", datas.get(selectPosition).getId());
			bundle.putString("userid", datas.get(selectPosition).getUserId());
			bundle.putString("title", datas.get(selectPosition).getTitle());
			bundle.putString("restautid", datas.get(selectPosition).getResaInfo().getId());
			bundle.putString("restautitle", datas.get(selectPosition).getResaInfo().getTitle());
			bundle.putString("location", datas.get(selectPosition).getResaInfo().getLocation());
			bundle.putString("address", datas.get(selectPosition).getResaInfo().getAddress());
			bundle.putBoolean("flag", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.tel_relayout:
			Tongji.writeStrToFile(this,
					"event_id=109089&event_time=" + System.currentTimeMillis() / 1000L);
			finishFlag = true;
			// ACTION_CALL dials phoneStr, the phone of the last selected item.
			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneStr));
			startActivity(intent);
			break;
		case R.id.address_relayout:
			Tongji.writeStrToFile(this,
					"event_id=109090&event_time=" + System.currentTimeMillis() / 1000L);
			finishFlag = true;
			// The location is split on a comma into latitude and longitude; these assignments
			// overwrite the lat and log fields that setDirName uses for the nearby query.
			locationStr = datas.get(selectPosition).getResaInfo().getLocation();
			String[] location_result = locationStr.split(",");
			lat = location_result[0];
			log = location_result[1];
			getGoogleMap(lat, log, addressStr);
			break;

		default:
			break;
		}
	}

	/**
	 * Width of the default display in pixels.
	 */
	private int getDisWidth() {
		Display disPlay = this.getWindowManager().getDefaultDisplay();
		return disPlay.getWidth();// 屏幕宽度
	}

	private int getDisHeight() {
		Display disPlay = this.getWindowManager().getDefaultDisplay();
		return disPlay.getHeight();// 屏幕高度
	}

	/**
	 * Sets a negative left margin on the gallery, based on a width picked from the screen size.
	 * For example, at 480 by 800 the width is 480 / 2 + 120 = 360, and since 480 > 360 the offset
	 * is 480 - 360 - 20 = 100, giving a left margin of -100.
	 */
	private void alignGalleryToLeft(View parentView, Gallery gallery) {
		int disWidth = getDisWidth();
		int disHeight = getDisHeight();

		int galleryWidth = 370;
		if (disWidth <= 500) {
			if (disWidth <= disHeight - 260) {
				galleryWidth = disWidth / 2 + 120;
			} else {
				galleryWidth = disHeight - dip2px(this, 290);
			}
		} else {
			galleryWidth = 450;
		}

		int itemPadding = 20;
		int offset = 0;
		if (disWidth <= galleryWidth) {

			int etraPad = 10;
			offset = disWidth / 2 - galleryWidth / 2 - etraPad;

		} else { // 一屏展示多图
			offset = disWidth - galleryWidth - itemPadding;
		}

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();

		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * When the Google Maps app is installed, it opens it with a geo URI centred on lat,log and
	 * searching for the address; otherwise it opens a web map address with the coordinates. Any
	 * exception becomes a long toast.
	 */
	private void getGoogleMap(String lat, String log, String address) {
		try {
			if (checkGoogleMap()) {

				Intent map = new Intent(Intent.ACTION_VIEW, Uri
						.parse("geo:" + lat + "," + log + "?q=" + address));

				map.addFlags(0);

				map.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(map);
			} else {
				Intent it = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
								+ lat + "," + log));
				it.addFlags(0);

				startActivity(it);
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取地理信息出错", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Scans every installed package, skipping those without a versionName, and returns true on the
	 * first whose name is the Google Maps package.
	 */
	protected boolean checkGoogleMap() {
		boolean isInstallGMap = false;

		PackageManager pm = getPackageManager();// 获得PackageManager对象
		// 获取系统中安装的所有软件信息
		List<PackageInfo> packs = pm.getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);

			if (p.versionName == null)
				continue;

			if (("com.google.android.apps.maps").equals(p.packageName)
					) {

				isInstallGMap = true;
				break;
			}
		}
		return isInstallGMap;
	}

	/**
	 * City mode queries by areaId; nearby mode puts lat and log into the query, and a field that
	 * is still null becomes the text "null" by string concatenation.
	 */
	private void setDirName(boolean newFlag) {
		if (newFlag) {
			dirName = "res_prod_city_newest.php?lid=" + areaId;
		} else {
			dirName = "res_prod_nearby.php?lat=" + lat + "&long=" + log;
		}
	}

	/**
	 * Picks the "newest" or "nearby" subdirectory, on external storage when it is mounted and
	 * SDUtils.isSDAvailable, otherwise under the app's internal cache.
	 */
	private void setCacheName(boolean newFlag) {
		if (newFlag) {
			disCache = "newest";
		} else {
			disCache = "nearby";
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					"foodCamera/" + disCache);
		} else {
			cacheDir = new File(getCacheDir(), "foodCamera/" + disCache);
		}
	}

	/**
	 * The marker directory sits under "newest" in both modes, so both modes share one daily
	 * marker; it is created here if absent.
	 */
	private void setCacheTime() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable) {
			cacheTime = new File(Environment.getExternalStorageDirectory(),
					"foodCamera/newest/cacheTime");
		} else {
			cacheTime = new File(getCacheDir(), "foodCamera/newest/cacheTime");
		}

		if (!cacheTime.exists()) {
			cacheTime.mkdirs();
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 290 dp at density 1.5
	 * gives 435.5, which becomes 435.
	 */
	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
