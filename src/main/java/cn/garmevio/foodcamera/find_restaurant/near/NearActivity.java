/*
 * Shows restaurants near the device's GPS position in a paged list, filtered by radius, cuisine
 * and a sort or occasion choice. onCreate calls initView to build the views and default query
 * values, then queues message 999 on the main handler, which posts runnable to a background
 * HandlerThread. runnable waits for coordinates in Cons, calls nearImpl.getResByGps, and answers
 * with message 2 (first page shown) or 4 (no data). Scrolling to the end posts runnable2 for the
 * next page, which message 3 appends. Spinner changes reset the offset and call shut to reload.
 * Static fields carry filters set from elsewhere and are cleared in onDestroy.
 */
package cn.garmevio.foodcamera.find_restaurant.near;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.ResAdd;
import cn.garmevio.foodcamera.find_restaurant.Netinfo;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.GpsLocationUtil;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultListAdapter;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;
import cn.garmevio.tongji_poco.Tongji;

import java.util.List;

/*
 * 附近餐厅类
 */
public class NearActivity extends Activity {

	private static final String TAG = "SearchResultActivity";
	private Context context;
	private ListView listView;
	/**
	 * progress, error and noData are the alternative states switched by setStatus; viewMore is the
	 * list footer inflated in initView and attached when the first page arrives.
	 */
	private LinearLayout progress, error, viewMore, noData;
	private TextView titleTextView, progressText, allarea;
	private Button addres, tautology;
	private SearchResultListAdapter searchListAdapter;
	private Handler tHandler;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	/**
	 * list is the page held by the adapter, and message 3 appends to it; list2 holds only the
	 * latest extra page fetched by runnable2.
	 */
	private List<Restaurant> list;
	private List<Restaurant> list2;
	private NearImpl nearImpl;
	private SearchImpl searchImpl;
	private Spinner spinner1, spinner2, spinner3;
	private List<Dish> listDish;

	/**
	 * Query values passed to getResByGps: distanceId is the radius string from spinner1, dishId is
	 * a cuisine name from temp1 or null, and order is "score", "average" or null.
	 */
	private String cityCode, lat, log, average_expense, dishId, order,
			distanceId;
	/**
	 * 记录位置，isFirstOn：是否是初始化标志,isLastData:是否显示尾部提示
	 */

	public static String average_2 = null, res_style = null, disName = null;
	/**
	 * When true and neither a price nor a style filter is set, both runnables force order to
	 * "score".
	 */
	public static boolean isorder_score = false;

	/**
	 * loading blocks a second runnable2 while a page is in flight. waitGPS becomes false once
	 * coordinates are read and stays so, so later reloads skip the wait. isFirstOn stays true
	 * until the first page is shown. isLastData blanks the footer text.
	 */
	private boolean loading = false, waitGPS = true, isFirstOn = true,
			isLastData = false;
	/**
	 * Integers so that null can be sent to getResByGps; the spinner3 choices set them to 0, 1 or
	 * null.
	 */
	private Integer dis, vouch;
	private GpsLocationUtil nGpsLocationUtil;

	/**
	 * 动态请求参数，s:begin，l：列表长度。
	 */
	private int s, l;

	// Handler与线程结合，用于获取附近餐厅内容数据和拼接更多数据，UI刷新等
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 10086 changes the progress text, 2 shows a fresh list, 3 appends a page, 4
			// shows the no-data state, 401 locks the spinners and 999 starts the first load.
			switch (msg.what) {
			case 10086:
				// 设置进度条标题文字
				progressText.setText("正在获取数据...");
				break;
			// A new adapter is needed because runnable replaces list with a new object on every
			// reload.
			case 2:
				// 初次提取数据UI变化显示
				searchListAdapter = new SearchResultListAdapter(
						NearActivity.this, list, handler);
				// 显示更多 布局
				if (isFirstOn) {
					// Reloads after a filter change also arrive here, and the isFirstOn check
					// keeps the footer from being added a second time.
					listView.addFooterView(viewMore);
				}
				if (!isLastData) {

					listFooterTextView.setText("显示更多");
					listFooterProgressbar.setVisibility(View.GONE);
				} else {
					listFooterTextView.setText("  ");
					listFooterProgressbar.setVisibility(View.GONE);
				}
				listView.setAdapter(searchListAdapter);
				isFirstOn = false;
				setStatus(Cons.SHOW_SUCCESS);
				// 初始化完成后开启spinner功能
				setSpinner(2);
				break;
			// Sent by runnable2 with the next page, or with a null obj when the fetch failed.
			// loading is cleared either way, so a later scroll can try again.
			case 3:
				if (isLastData) {

					listFooterTextView.setText("  ");
					listFooterProgressbar.setVisibility(View.GONE);
				} else {
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("显示更多");
				}
				loading = false;
				if (msg.obj != null) {
					list.addAll((List<Restaurant>) msg.obj);
				}
				searchListAdapter.notifyDataSetChanged();
				break;
			case 4:
				setStatus(Cons.SHOW_NODATA);
				break;
			// Sent from initView when setting up spinner2 throws.
			case 401:
				// 初始化时锁spinner功能
				setSpinner(1);
				break;
			// tHandler is null when there was no network at onCreate; then nothing is posted and
			// the progress view stays on screen.
			case 999:
				progressText.setText("正在等待定位数据...");
				dis = null;
				vouch = null;
				if (tHandler != null) {
					tHandler.post(runnable);
				}
				break;
			}
		}
	};

	/**
	 * Full reload from offset s, which is 0 at start and after any filter change, run on the
	 * worker thread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// 等待定位数据 (the screen closing ends the wait)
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
				handler.sendEmptyMessage(10086);

				// 带有搜索结果大头针
				if (mostNear != null) {
					dis = 0;
					vouch = 0;
					order = null;
					mostNear = null;
				}
				// 当价格区间或类型非空时，排序方式弃用
				if (average_expense == null && res_style == null) {
					if (isorder_score) {
						order = "score";
					}
				} else {
					order = null;
				}
				System.out.println("run1" + res_style);
				list = nearImpl.getResByGps(context, cityCode, lat, log, s, l,
						dis, vouch, dishId, distanceId, order,
						average_expense, res_style);
				System.out.println(list.size());
				int nearSize = list.size();
				// 当获取餐厅数目<10时 ，isLastData=true，用以更改和去掉显示更多
				if (nearSize < 10) {
					isLastData = true;
				}
				if (nearSize != 0 && list != null) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
		}
	};
	/**
	 * Stored without the placeholder entry, so initView selects h + 1. Example: h = 0 selects
	 * "粤菜".
	 */
	public static int h = -1;// 美食种类下拉框的初始位置，默认为-1
	public static String mostNear = null;// 之前搜索的结果，判断条件
	/**
	 * Applied after the mostNear selection, so it wins when both are set.
	 */
	public static int h3 = -1;// 排序条件坐标
	/**
	 * 美食种类数据源
	 */
	String[] temp1 = { "菜系", "粤菜", "川菜", "湘菜", "日本料理", "西餐", "海鲜", "韩国菜", "火锅", "江浙菜",
			"上海菜", "茶餐厅", "潮汕菜", "客家菜", "港式风味", "北京菜", "赣菜", "湖北菜", "清真菜",
			"西北菜", "山西菜", "鲁菜", "云南菜", "豫菜", "徽菜", "傣家菜", "海南菜", "贵州菜", "广西菜",
			"东北菜", "台湾菜", "官府菜", "闽菜", "天津菜", "农家菜", "苏帮菜", "茶馆", "其他中餐",
			"异国风味", "东南亚菜", "中东菜", "法图菜", "德国菜", "葡国菜", "爱尔兰", "印度菜", "新加坡菜",
			"巴西菜", "墨西哥菜", "俄国菜", "意大利菜", "拉美菜", "英美菜", "地中海菜", "酒吧KTV",
			"咖啡", "酒吧", "休闲娱乐", "餐吧", "简餐", "简餐", "粥粉面", "甜品", "特色风味", "小吃",
			"炖品", "烧烤", "特色美食", "糕点水果", "糕点", "水果", "冷饮", "综合类", "自助餐",
			"中西合璧", "酒店宾馆", "私房菜" };

	// 初始化控件
	public void initView() {
		titleTextView = (TextView) findViewById(R.id.show_title);
		titleTextView.setText("附近餐厅");
		error = (LinearLayout) findViewById(R.id.error);
		error.setVisibility(View.GONE);
		progress = (LinearLayout) findViewById(R.id.progressbar);
		progressText = (TextView) findViewById(R.id.progress_text);
		tautology = (Button) findViewById(R.id.top_rightbtn_map);
		noData = (LinearLayout) findViewById(R.id.ErrorMessagelay);
		addres = (Button) findViewById(R.id.addres);
		allarea = (TextView) findViewById(R.id.result_more_area);
		allarea.setVisibility(View.GONE);
		spinner1 = (Spinner) findViewById(R.id.area_spinner);
		spinner1.setVisibility(View.VISIBLE);
		spinner2 = (Spinner) findViewById(R.id.dish_spinner);
		spinner3 = (Spinner) findViewById(R.id.sort_spinner);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		// 获取城市区县code
		SharedPreferences sPreferences = getSharedPreferences("gpscitycode",
				Context.MODE_PRIVATE);
		// "000000" is used when no city code has been stored.
		cityCode = sPreferences.getString("citycode", "000000");

		// 初始化动态请求参数
		s = 0;
		// s is the row offset and l the page size; each scroll to the end adds 10 to s.
		l = 10;
		// 有搜索结果大头针
		if (disName != null) {
			dishId = disName;// 获取美食种类
		} else {
			dishId = null;
		}
		distanceId = "1";
		dis = null;
		vouch = null;
		vouch = 0;
		order = null;

		// 按价格模糊查询
		if (average_2 != null) {
			average_expense = average_2;
			average_2 = null;
		}
		nearImpl = new NearImpl();
		searchImpl = new SearchImpl(this);
		/***************************** spinner1 ****************************************/

		try {

			String temp[] = new String[] { "附近500m", "附近1000m", "附近2000m",
					"附近3000m", "附近5000m" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner, temp);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner1.setAdapter(adapter);
			// Position 1 is 1000m, matching the default distanceId "1" set above.
			spinner1.setSelection(1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		/***************************** spinner2美食种类 ****************************************/

		try {

			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
					R.layout.spinner, temp1);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner2.setAdapter(adapter2);
			if (h > -1) {
				spinner2.setSelection(h + 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 排除无spinner2解析bug
			handler.sendEmptyMessage(401);
		}

		/***************************** spinner3排序条件 ****************************************/
		try {
			String temp[] = new String[] { "按人气排序", "按距离排序", "按价格排序",
					"POCO加盟餐厅", "价格便宜","宴请推荐","家庭聚会", "情侣约会", "朋友聚会",
					"随便吃吃" };
			ArrayAdapter<String> adapte3 = new ArrayAdapter<String>(this,
					R.layout.spinner, temp);
			adapte3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner3.setAdapter(adapte3);
			if (mostNear != null) {
				// 有搜索结果大头针
				dis = 0;
				vouch = 0;
				order = null;
				// Position 1 is the distance sort, matching dis 0 and vouch 0 just set.
				spinner3.setSelection(1);
			}
			// 排序条件坐标
			if (h3 > -1) {
				spinner3.setSelection(h3);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		context = this;
		// initView must run first because the listeners below use the views it looks up.
		initView();

		addres.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ResAdd.class));
			}
		});
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 等待GPS定位数据(首次进来)
		handler.sendEmptyMessage(999);
		setStatus(Cons.SHOW_START);

		// Without a network tHandler stays null, and every later post is skipped.
		if (Netinfo.NetWorkStatus(this)) {
			HandlerThread hThread = new HandlerThread("SearchResultActivity");
			hThread.start();
			tHandler = new Handler(hThread.getLooper());

		}
		tautology.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Maps the entry to a radius in kilometres; for example, "附近500m" at position 0
				// becomes "0.5".
				switch (position) {
				case 0:
					distanceId = "0.5";
					break;
				case 1:
					distanceId = "1";
					break;
				case 2:
					distanceId = "2";
					break;
				case 3:
					distanceId = "3";
					break;
				case 4:
					distanceId = "5";
					break;
				default:
					break;
				}
				s = 0;
				shut();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		/**
		 * 美食种类spinner，position表示存储美食种类的temp1[]中对应坐标。
		 */
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				s = 0;
				switch (position) {
				case 0:
					dishId = null;
					disName=null;
					break;
				default:
					// dishId is the cuisine text itself; position 2 gives "川菜".
					dishId = temp1[position];
					break;
				}
				shut();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				s = 0;
				// Each case clears the other filters, so only one choice is in effect. Cases 4 to
				// 9 leave isorder_score unchanged, but the runnables ignore it because a price or
				// style value is set.
				switch (position) {
				case 0:
					vouch = null;
					dis = null;
					order = "score";
					average_expense = null;
					res_style = null;
					isorder_score = true;
					break;
				case 1:
					dis = 0;
					vouch = 0;
					order = null;
					average_expense = null;
					res_style = null;
					isorder_score = false;
					break;
				case 2:
					dis = null;
					vouch = null;
					order = "average";
					average_expense = null;
					res_style = null;
					isorder_score = false;
					break;
				case 3:
					dis = 0;
					vouch = 1;
					order = null;
					average_expense = null;
					res_style = null;
					isorder_score = false;
					break;
				case 4:
					order = null;

					average_expense = "3";
					res_style = null;
					vouch = null;
					dis = null;

					break;
				case 5:
					order = null;

					average_expense = "4";
					res_style = null;
					vouch = null;
					dis = null;

					break;
				case 6:

					order = null;
					res_style = "家庭聚会";		
					vouch = null;
					dis = null;
					average_expense = null;
					
					break;
				case 7:
					
					order = null;
					res_style = "情侣约会";
					vouch = null;
					dis = null;
					average_expense = null;

					break;
				case 8:
					
					order = null;
					res_style = "朋友聚会";
					vouch = null;
					dis = null;
					average_expense = null;

					break;
				case 9:

					order = null;
					res_style = "随便吃吃";
					vouch = null;
					dis = null;
					average_expense = null;

					break;
				}
				// Records a usage event with the current time in whole seconds.
				Tongji.writeStrToFile(NearActivity.this, "event_id=109076&event_time="
						+ System.currentTimeMillis() / 1000);
				shut();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The count includes the footer row, so the last index is the footer and is not
				// opened.
				int totalcount = listView.getCount();
				// 最后一项为“显示更多”尾部，不跳转
				if (arg2 == totalcount - 1) {

				}

				else {
					Restaurant restaurant = (Restaurant) arg0
							.getItemAtPosition(arg2);
					Intent intent = new Intent(NearActivity.this,
							ResDetailActivity.class);
					intent.putExtra("resdata", restaurant);
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Fires only when scrolling stops with the final row, the footer, in view.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!loading) {
							// The offset moves before the post; for example, the second page is
							// requested with s = 10.
							s = s + 10;
							listFooterProgressbar.setVisibility(View.VISIBLE);
							listFooterTextView.setText("加载中");
							if (tHandler != null) {
								tHandler.post(runnable2);
							}
							loading = true;
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/*
	 * 当美食种类信息，排序条件，搜索范围条件改变时 ，刷新和重新获取数据
	 */
	void shut() {
		// While the first load is still pending, shut does nothing. This also absorbs the
		// selection callbacks that follow the initial setSelection calls.
		if (!isFirstOn) {
			if (tHandler != null) {
				tHandler.post(runnable); // 重新加入
			}
			// runnable only ever sets isLastData to true, so it is reset here before each reload.
			isLastData = false;
			setStatus(Cons.SHOW_START);
			progressText.setText("正在加载数据");
		}
	}

	/**
	 * 餐厅更多数据获取和拼接（runnable）
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			try {
				// 当价格区间或类型非空时，排序方式弃用
				if (average_expense == null && res_style == null) {
					if (isorder_score) {
						order = "score";
					}
				} else {
					order = null;
				}
				System.out.println("run2" + res_style);
				list2 = nearImpl.getResByGps(context, cityCode, lat, log, s, l,
						dis, vouch, dishId, distanceId, order,
						average_expense, res_style);
				// The new page is handed to case 3, which appends it to the list the adapter holds
				// before the notify makes it visible.
				int nearSize = list2.size();
				// 当获取餐厅数目<10时 ，isLastData=true，用以更改和去掉显示更多
				if (nearSize < 10) {
					isLastData = true;
				} else {
					isLastData = false;
				}
				handler.obtainMessage(3, list2).sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
				// Sends message 3 with no page, so the footer is reset and loading cleared without
				// appending anything.
				handler.sendEmptyMessage(3);
			}
		}
	};

	/**
	 * 当前屏幕状态设置
	 * 
	 * @param i
	 *            进度条=111;搜索结果为空 333,列表展示=555,显示错误=444
	 */
	void setStatus(int i) {
		// Shows exactly one of the progress, list, no-data and error views, chosen by the Cons
		// constant; any other value changes nothing.
		switch (i) {
		case Cons.SHOW_START:
			progress.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			error.setVisibility(View.GONE);
			break;
		case Cons.SHOW_NODATA:
			progress.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			// The toast appears each time the no-data state is shown, reloads included.
			Toast.makeText(NearActivity.this, "暂无相关数据", Toast.LENGTH_SHORT)
					.show();

			break;
		case Cons.SHOW_ERROR:
			progress.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			error.setVisibility(View.VISIBLE);
			break;
		case Cons.SHOW_SUCCESS:
			progress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			error.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 设置spinner可用于点击状态
	 * 
	 * @param i
	 *            1为不可点击，2为可点击
	 */
	void setSpinner(int i) {
		// Values other than 1 and 2 leave the spinners as they are.
		switch (i) {
		case 1:

			spinner1.setClickable(false);
			spinner2.setClickable(false);
			spinner3.setClickable(false);
			break;
		case 2:

			spinner1.setClickable(true);
			spinner2.setClickable(true);
			spinner3.setClickable(true);
			break;
		}

	}

	/**
	 * 判断是否安装Google地图客户端
	 * 
	 * @return
	 */
	protected boolean checkGoogleMap() {
		// Scans every installed package for the Google Maps package name, counting it only when
		// its versionName is non-null.
		boolean isInstallGMap = false;
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (p.versionName != null
					&& "com.google.android.apps.maps".equals(p.packageName)) {
				isInstallGMap = true;
				break;
			}
		}

		return isInstallGMap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued UI messages so none reach the destroyed views; quitting the looper ends the
		// worker thread.
		handler.removeCallbacksAndMessages(null);
		if (tHandler != null) {
			tHandler.getLooper().quit();
		}
		// The static filters outlive this instance, so they are reset here to let the next opening
		// start from the defaults.
		average_2 = null;
		res_style = null;
		disName = null;
		mostNear = null;
		isorder_score = false;
		h = -1;
		h3 = -1;
	}
}
