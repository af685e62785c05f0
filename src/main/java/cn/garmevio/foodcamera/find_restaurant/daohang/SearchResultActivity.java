/*
 * Shows a paged list of restaurants that match search filters taken from the launching intent,
 * with spinners for cuisine and sort order and a link for choosing another area. initView reads
 * the intent extras and builds the spinners, then onCreate posts runnable to a background
 * HandlerThread. runnable and runnablere fetch pages through SearchImpl.getFilterRestaurant and
 * report to the UI-thread handler with message codes: 1 for a first page, 2 for a following page
 * and 3 for no data. The filter fields (areaId, dishId, order, vouch, discount, offset) are shared
 * between the UI thread and the background thread. A spinner change, a return from the area dialog
 * or the retry button sets them and posts runnable again, while scrolling to the footer advances
 * offset by ten and posts runnablere.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.ResAdd;
import cn.garmevio.foodcamera.find_restaurant.bean.Area;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 搜索结果行列表类
 */
public class SearchResultActivity extends Activity
{
  private static final String TAG = "SearchResultActivity";
  /**
   * Rows of the current result. Each first-page fetch replaces it, and later pages extend it in
   * place, so the adapter built in message 1 sees the appended rows after notifyDataSetChanged.
   */
  private ArrayList<Restaurant> list;
  /**
   * Rows of the latest following page, appended to list when message 2 is handled.
   */
  private ArrayList<Restaurant> list2;
  private ArrayList<Dish> listDish;
  private ListView listView;
  private String areaId;
  private String dish;
  private String cityCode;
  /**
   * Row offset of the next request: 0 for a fresh search, then stepped by 10 per page to match
   * pageSize.
   */
  private int offset;
  private String pageSize;
  private String cityName;
  private String discount = "";
  private String vouch = "";
  /**
   * Static, so it can be set before this activity starts; onDestroy resets it. It decides whether
   * the filter bar search_3p is shown.
   */
  public static boolean isshow3p = false;
  private String order = "";
  private ProgressDialog dialog;
  private Spinner spinner2;
  private Spinner spinner3;
  private LinearLayout search_3p;
  private ArrayList<Area> listArea;
  private LinearLayout progress;

  private String selectFook;
  private SearchImpl searchImpl;
  private String dishId;
  /**
   * loading blocks a second page request while one is running, and ismore is true while the footer
   * row is attached and more pages may exist.
   */
  private boolean loading = false;
  private boolean ismore = false;
  private LinearLayout error;
  private LinearLayout noData;
  private Button tautology;
  private Button setBtn;
  LinearLayout viewMore;
  private ProgressBar listFooterProgressbar;
  private TextView listFooterTextView;
  /**
   * Stays false until a first page has been shown, so spinner selection events fired while the
   * spinners are being set up do not start a search.
   */
  private boolean isClick;
  private boolean isClickFooter;
  private String[] temp1;
  private String allarea;
  private int selectint;
  private Button addres;
  private String key;
  private SearchResultListAdapter searchListAdapter;
  private TextView titleTextView;
  private TextView more_area;
  private AdapterView.OnItemSelectedListener spinnerItemSelectedListener2;
  private AdapterView.OnItemSelectedListener spinnerItemSelectedListener3;
  private boolean ispepsi = false;
  private String ispepsiFlag = "no";
  private ImageView pepsix;
  private String setmytitle;
  private String mesg = "nothing";
  private String tempTitleArea = null;
  private String tempTitleDish = null;
  private String tempCondition = null;
  private Handler tHandler;
  private String topTitle;
  private String locationId;
  private String titleName;

  /**
   * Must run after setContentView, because it looks up the views, and it needs intent extras,
   * because getExtras() is dereferenced directly. It fills the filter fields that runnable later
   * sends, and it loads the cuisine list through SearchImpl on the calling thread.
   */
  public void initView()
  {
	isClick = false;
	isClickFooter = false;
	titleTextView = (TextView) findViewById(R.id.show_title);
	titleTextView.setText("餐厅列表");
	error = (LinearLayout) findViewById(R.id.error);
	error.setVisibility(View.GONE);
	tautology = (Button) findViewById(R.id.tautology);
	setBtn = (Button) findViewById(R.id.setnet);
	noData = (LinearLayout) findViewById(R.id.ErrorMessagelay);
	addres = (Button) findViewById(R.id.addres);
	progress = (LinearLayout) findViewById(R.id.progressbar);
	more_area = (TextView) findViewById(R.id.result_more_area);
	search_3p = (LinearLayout) findViewById(R.id.search_3priner);
	spinner2 = (Spinner) findViewById(R.id.dish_spinner);
	spinner3 = (Spinner) findViewById(R.id.sort_spinner);
	listView = (ListView) findViewById(R.id.listview);
	pepsix = (ImageView) findViewById(R.id.pepsix);
	listView.setDivider(null);
	listView.setDividerHeight(0);
	if (isshow3p)
	  search_3p.setVisibility(View.VISIBLE);
	else
	  search_3p.setVisibility(View.GONE);

	key = getIntent().getExtras().getString("hotsearchkeyword");//获得关键字
	ispepsiFlag = getIntent().getExtras().getString("ispepsires", ispepsiFlag);
	topTitle = getIntent().getExtras().getString("activity_top_title");//区域或直接输入的名称
	setmytitle = getIntent().getExtras().getString("");
	if (setmytitle != null && !setmytitle.equals(""))
	{
	  titleTextView.setText(setmytitle);
	}
	addres.setOnClickListener(new OnClickListener()
	{

	  @Override
	  public void onClick(View arg0)
	  {
		Intent it = new Intent(SearchResultActivity.this, ResAdd.class);
		if (setmytitle != null && !setmytitle.equals(""))
		{
		  it.putExtra("name", setmytitle);
		}
		startActivity(it);
	  }
	});
	allarea = getIntent().getExtras().getString("showallarea");//全部地区
	selectint = getIntent().getExtras().getInt("Selected");
	selectFook = getIntent().getExtras().getString("SlFood");
	System.out.println("---5555--" + selectFook);
	selectFook = getIntent().getExtras().getString("searchdishid");

	// Picks the cuisine whose label in temp2 equals the searchdishid extra; the same index in
	// temp3 gives the dishId sent with the search, so a match at index 2 sends temp3[2].
	if (selectFook != null && !selectFook.equals(""))
	{
	  for (int i = 0; i < temp2.length; i++)
	  {
		if (temp2[i].equals(selectFook))
		{
		  spinner2.setSelection(i);
		  dishId = temp3[i];
		}
	  }
	}
	// Only the showallarea value "noforme" lets topTitle replace the default all-areas label.
	if (allarea != null)
	{
	  if (allarea.equals("noforme"))
	  {
		areaUnrestricted = true;
	  }
	}
	if (topTitle != null && areaUnrestricted)
	{
	  more_area.setText(topTitle);
	}
	else
	{
	  more_area.setText("全部地区");
	}
	// The marker value turns on ispepsi mode, which hides the filter bar even when isshow3p is set
	// and is passed on to every search.
	if (ispepsiFlag.equals("#ispepsi_poco_xw#"))
	{
	  ispepsi = true;
	  search_3p.setVisibility(View.GONE);
	  pepsix.setVisibility(View.VISIBLE);
	}
	else
	{
	  ispepsi = false;
	}
	// A missing MES extra gives null here; "nothing" is used only if the lookup throws.
	try
	{
	  mesg = getIntent().getExtras().getString("MES");
	}
	catch (Exception e)
	{
	  mesg = "nothing";
	}
	cityName = getIntent().getExtras().getString("cityname");//城市名称
	locationId = getIntent().getExtras().getString("circleCode");//circle大区域id
	areaId = getIntent().getExtras().getString("area_code");//小区域id

	// A circleCode takes precedence over area_code, so the larger area is searched when both are
	// given.
	if (locationId != null)
	{
	  areaId = locationId;
	}
	// Falls back to a fixed default code when no city has been stored.
	cityCode = getSharedPreferences("gpscitycode", MODE_PRIVATE).getString("citycode", "000000");
	offset = 0;
	// The page size is sent as a string, and the paging code below steps offset by the same 10.
	pageSize = "10";// 设置的显示数据条数
	searchImpl = new SearchImpl(this);
	try
	{
	  listDish = searchImpl.getDishs(cityCode, "food", this);
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}

	// If getDishs failed and listDish is null, this block throws on its first line and spinner2 is
	// left without an adapter.
	try
	{
	  temp1 = new String[listDish.size() + 1];
	  temp1[0] = "全部菜系";
	  for (int i = 0; i < listDish.size(); i++)
	  {
		temp1[i + 1] = listDish.get(i).getName();
	  }
	  ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner, temp2);
	  adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spinner2.setAdapter(adapter2);
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
	// Repeats the match now that spinner2 has an adapter, so the selection lands on a real item.
	if (selectFook != null && !selectFook.equals(""))
	{
	  for (int i = 0; i < temp2.length; i++)
	  {
		if (temp2[i].equals(selectFook))
		{
		  spinner2.setSelection(i);
		}
	  }
	}
	try
	{
	  ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.spinner, temp4);
	  adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  spinner3.setAdapter(adapter3);
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}

	// The footer is inflated once and reused; message 1 attaches or detaches this same view.
	viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
	listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
	listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);

  }

  /**
   * Set only from the showallarea extra in initView.
   */
  boolean areaUnrestricted = false;
  /**
   * Labels shown by the cuisine spinner. Position i here pairs with temp3[i], and position 0 means
   * no cuisine filter.
   */
  private String[] temp2 =
	{"菜系", "粤菜", "潮汕菜", "港式风味", "客家菜", "湘菜", "北京菜", "上海菜", "江浙菜", "赣菜", "湖北菜", "清真菜", "西北菜", "山西菜", "鲁菜", "云南菜", "豫菜", "徽菜", "傣家菜", "海南菜", "贵州菜", "广西菜", "东北菜", "台湾菜", "川菜", "官府菜", "闽菜", "天津菜", "农家菜", "苏帮菜", "茶馆", "其他中餐", "异国风味", "西餐", "东南亚菜", "中东菜", "法国菜", "韩国菜", "日本料理", "德国菜", "葡国菜", "爱尔兰", "印度菜", "新加坡菜", "巴西菜", "墨西哥菜", "俄国菜", "意大利菜", "拉美菜", "英美菜", "地中海菜", "酒吧KTV", "咖啡", "酒吧", "休闲娱乐", "餐吧", "简餐", "简餐", "茶餐厅", "粥粉面", "甜品", "特色风味", "小吃", "炖品", "烧烤", "特色美食", "糕点水果", "糕点", "水果", "冷饮", "综合类", "火锅", "自助餐", "中西合璧", "酒店、宾馆", "海鲜", "私房菜"};
  private String[] temp3 =
	{"", "101001", "101002", "101003", "101004", "101005", "101006", "101007", "101008", "101009", "101010", "101011",
	"101012", "101013", "101014", "101015", "101016", "101017", "101018", "101019", "101020", "101021", "101022", "101023",
	"101024", "101025", "101026", "101027", "101028", "101030", "101031", "101029", "102", "102001", "102002", "102003",
	"102004", "102005", "102006", "102007", "102008", "102009", "102010", "102011", "102012", "102013", "102014", "102015",
	"102016", "102017", "102018", "103", "103001", "103002", "103003", "103004", "104", "104001", "104002", "104003",
	"104004", "105", "105001", "105002", "105003", "105004", "106", "106001", "106002", "106003", "107", "107001", "107002",
	"107003", "107004", "107005", "107006"};
  /**
   * Sort spinner labels; spinnerItemSelectedListener3 decodes positions 0 to 3.
   */
  private String temp4[] =
	{"默认排序 ", "POCO加盟餐厅", "优惠券餐厅 ", "按价格排序"};

  @Override
  protected void onCreate(Bundle icicle)
  {
	// Must come before setContentView, as requestWindowFeature requires.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(icicle);
	setContentView(R.layout.search_result);
	doSearchQuery();
	// initView runs after setContentView and before the listeners below, which use the views it
	// looks up.
	initView();

	Button back = (Button) findViewById(R.id.back);
	back.setOnClickListener(new Button.OnClickListener()
	{
	  public void onClick(View v)
	  {
		finish();
	  }
	});
	// Searches run on this background looper, and handler brings the results back to the UI
	// thread; onDestroy quits the thread.
	HandlerThread thread = new HandlerThread("SearchResultActivity");
	thread.start();
	tHandler = new Handler(thread.getLooper());
	tHandler.post(runnable);

	more_area.setOnClickListener(new OnClickListener()
	{
	  //更多区域
	  @Override
	  public void onClick(View arg0)
	  {
		Intent intent = new Intent(SearchResultActivity.this, SearchResultMoreAreaDlog.class);
		Bundle bundle = new Bundle();
		bundle.putString("citycode", cityCode);
		bundle.putString("cityname", cityName);

		intent.putExtras(bundle);
		startActivity(intent);
	  }
	});
	/**
	 * 进入手机设置界面
	 */
	setBtn.setOnClickListener(new OnClickListener()
	{

	  @Override
	  public void onClick(View v)
	  {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
	  }
	});
	/**
	 * 重新加载数据
	 */
	tautology.setOnClickListener(new OnClickListener()
	{

	  @Override
	  public void onClick(View v)
	  {
		// Retry re-enables the spinners that the connection-error message disabled, then starts
		// over with the current filters and offset.
		spinner2.setClickable(true);
		spinner3.setClickable(true);
		progress.setVisibility(View.VISIBLE);
		error.setVisibility(View.GONE);

		tHandler.post(runnable);
	  }
	});

	spinnerItemSelectedListener2 = new AdapterView.OnItemSelectedListener()
	{
	  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	  {
		// Every cuisine change restarts at the first page, even while isClick is false, but the
		// search only runs once isClick is set.
		offset = 0;
		tempTitleDish = null;
		if (isClick)
		{
		  isClickFooter = true;
		  // Position 0 is the all-cuisines entry, so dishId is cleared rather than sent as
		  // temp3[0].
		  if (position == 0)
		  {
			dishId = null;
			tempTitleDish = "全部菜系";
		  }
		  else
		  {
			dishId = temp3[position];
		  }

		  setMyTitle();
		}
	  }

	  public void onNothingSelected(AdapterView<?> parent)
	  {
	  }
	};
	spinnerItemSelectedListener3 = new AdapterView.OnItemSelectedListener()
	{
	  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	  {
		offset = 0;
		if (isClick)
		{
		  isClickFooter = true;
		  // Each position sets vouch, discount and order together, so no flag from an earlier
		  // choice survives. For example, position 2 sends vouch 0, discount 1 and no order, and
		  // position 3 sends both flags as 0 with order average.
		  switch (position)
		  {
			case 0:
			  order = null;
			  vouch = "0";
			  discount = "0";
			  tempCondition = "默认排序";
			  break;
			case 1:
			  order = null;
			  discount = "0";
			  vouch = "1";
			  tempCondition = "POCO加盟餐厅";
			  break;
			case 2:
			  order = null;
			  vouch = "0";
			  discount = "1";
			  tempCondition = "优惠券餐厅优先";
			  break;
			case 3:
			  order = null;
			  vouch = "0";
			  discount = "0";
			  order = "average";
			  tempCondition = "按价格排序";
			  break;

		  }
		  setMyTitle();
		}
	  }
	  public void onNothingSelected(AdapterView<?> parent)
	  {
	  }
	};
	spinner2.setOnItemSelectedListener(spinnerItemSelectedListener2);
	spinner3.setOnItemSelectedListener(spinnerItemSelectedListener3);

	listView.setOnScrollListener(new OnScrollListener()
	{
	  @Override
	  public void onScrollStateChanged(AbsListView view, int scrollState)
	  {
		switch (scrollState)
		{
		  case OnScrollListener.SCROLL_STATE_FLING:
			break;

		  case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;

		  case OnScrollListener.SCROLL_STATE_IDLE:// 静止才加载
			// Loads only when scrolling stops with the last row (the footer) visible and no
			// request pending. After the first 10 rows, offset becomes 10 and runnablere asks for
			// rows 10 to 19.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && !loading)
			{
			  //判断加载更多的条件
			  if (ismore)
			  {
				isClickFooter = true;
				offset = offset + 10;
				tHandler.post(runnablere);
				listFooterProgressbar.setVisibility(View.VISIBLE);
				listFooterTextView.setText("加载中...");
				loading = true;
			  }

			}
			break;
		}
	  }

	  @Override
	  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	  {
	  }
	});
	listView.setOnItemClickListener(new OnItemClickListener()
	{
	  @Override
	  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	  {
		int count = listView.getCount();
		// When ismore is true the last row is the footer, so a tap on it opens nothing.
		if (arg2 == count - 1 && ismore)
		{

		}
		else
		{
		  Restaurant res = (Restaurant) arg0.getItemAtPosition(arg2);
		  Intent intent = new Intent(SearchResultActivity.this, ResDetailActivity.class);
		  intent.putExtra("resdata", res);
		  startActivity(intent);
		}
	  }
	});
  }

  /**
   * Reruns the first-page search with the current filters; the title itself is not changed here.
   */
  public void setMyTitle()
  {
	tHandler.post(runnable);
  }

  private void doSearchQuery()
  {
	String key = getIntent().getStringExtra("query");
  }
  /**
   * Returns true if an installed package has the Google Maps package name and a version name;
   * packages without a version name are skipped.
   */
  protected boolean checkGoogleMap()
  {
	boolean bFlag = false;
	final PackageManager packageManager = getPackageManager();
	List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	for (int i = 0; i < pinfo.size(); i++)
	{
	  final PackageInfo p = pinfo.get(i);
	  if (p.versionName == null)
	  {
		continue;
	  }
	  if ("com.google.android.apps.maps".equals(p.packageName))
	  {
		bFlag = true;
		break;
	  }
	}

	return bFlag;
  }

  /**
   * Created on the UI thread while the activity is built, so messages from the background
   * runnables are handled there and may touch views.
   */
  Handler handler = new Handler()
  {
	@Override
	public void handleMessage(Message msg)
	{
	  switch (msg.what)
	  {
		case 1:
		  noData.setVisibility(View.GONE);
		  isClick = true;
		  spinner2.setClickable(true);
		  spinner3.setClickable(true);

		  if (dialog != null)
		  {
			dialog.dismiss();
		  }
		  // An empty first page is passed on as message 3, which shows the no-data view.
		  if (list.size() > 0)
		  {
			searchListAdapter = new SearchResultListAdapter(SearchResultActivity.this, list, handler);

			// Any footer from an earlier search is removed first so that a reload never adds it
			// twice; it is re-added only when the page is full.
			if (ismore)
			{
			  listView.removeFooterView(viewMore);
			  ismore = false;
			}
			if (list.size() >= 10)
			{
			  // Added before setAdapter, since some platform versions accept footers only before
			  // an adapter is set.
			  listView.addFooterView(viewMore);
			  ismore = true;
			}
			else
			{
			  if (ismore)
			  {
				listView.removeFooterView(viewMore);
				ismore = false;
			  }

			}
			listView.setAdapter(searchListAdapter);

			progress.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			handler.sendEmptyMessage(3);
			System.out.println("list==0");
		  }
		  loading = false;
		  break;
		case 2:
		  noData.setVisibility(View.GONE);
		  // A short page, such as 7 rows with a page size of 10, is taken as the last one, so the
		  // footer is dropped. A full page keeps the footer and resets its text for the next
		  // request.
		  if (list2.size() < 10)
		  {
			// 最后一页：仍显示取到的数据，并移除“更多”
			list.addAll(list2);
			listView.removeFooterView(viewMore);
			ismore = false;
		  }
		  else
		  {

			list.addAll(list2);
			listFooterProgressbar.setVisibility(View.GONE);
			listFooterTextView.setText("显示更多");
			ismore = true;
		  }
		  loading = false;
		  searchListAdapter.notifyDataSetChanged();

		  break;
		case 3:

		  listView.setVisibility(View.GONE);
		  noData.setVisibility(View.VISIBLE);
		  progress.setVisibility(View.GONE);
		  break;
		// Disables the spinners so that no new filter search starts until retry re-enables them.
		case Cons.CONN_ERROR:
		  spinner2.setClickable(false);
		  spinner3.setClickable(false);
		  if (dialog != null)
		  {
			dialog.dismiss();
		  }
		  progress.setVisibility(View.GONE);
		  listView.setVisibility(View.GONE);
		  error.setVisibility(View.VISIBLE);
		  break;
	  }
	}
  };
  /**
   * First-page search on the background thread; it replaces list and then reports through handler.
   */
  Runnable runnable = new Runnable()
  {

	@Override
	public void run()
	{
	  try
	  {
		// The keyword is cleared for good unless Cons.isKeys is set, so later searches from this
		// screen also run without it.
		if (!Cons.isKeys)
		{
		  key = null;
		}
		list = searchImpl.getFilterRestaurant(key, areaId, dish, cityCode, offset, pageSize, discount, vouch, order, locationId, dishId, ispepsi, mesg);

		// A null result hides the list, while an empty list goes to message 1.
		if (list != null)
		  handler.sendEmptyMessage(1);
		else
		{
		  if (dialog != null)
		  {
			dialog.dismiss();
		  }
		  // Views belong to the UI thread, so the list is hidden there.
		  handler.post(new Runnable()
		  {
			public void run()
			{
			  listView.setVisibility(View.GONE);
			}
		  });
		  Toast.makeText(SearchResultActivity.this, "搜索结果为空", Toast.LENGTH_SHORT).show();
		}
	  }
	  catch (Exception e)
	  {
		System.out.println("异常》》》》》》》");
		e.printStackTrace();
		// Any failure in the fetch shows the no-data view rather than the connection-error view.
		handler.sendEmptyMessage(3);
		Toast.makeText(SearchResultActivity.this, "暂时没有相关数据", Toast.LENGTH_SHORT).show();

	  }

	}
  };
  /**
   * Following-page search. It uses the offset already advanced by the scroll listener, and list
   * stays unchanged until message 2 appends list2.
   */
  Runnable runnablere = new Runnable()
  {

	@Override
	public void run()
	{
	  try
	  {
		if (!Cons.isKeys)
		{
		  key = null;
		}
		list2 = searchImpl.getFilterRestaurant(key, areaId, dish, cityCode, offset, pageSize, discount, vouch, order, locationId, dishId, ispepsi, mesg);
		// Both a null page and a thrown error are routed to pageFailed on the UI thread.
		if (list2 != null)
		  handler.sendEmptyMessage(2);
		else
		  handler.post(pageFailed);

	  }
	  catch (Exception e)
	  {
		e.printStackTrace();
		Toast.makeText(SearchResultActivity.this, "暂时没有相关数据", Toast.LENGTH_SHORT).show();
		handler.post(pageFailed);
	  }

	}
  };

  /**
   * A next page that did not come: the rows shown stay, the offset steps back and the footer can
   * ask for the page again.
   */
  Runnable pageFailed = new Runnable()
  {

	@Override
	public void run()
	{
	  // A failed request for offset 20 returns it to 10, so the next scroll adds 10 again and asks
	  // for the same page.
	  offset = offset - 10;
	  loading = false;
	  listFooterProgressbar.setVisibility(View.GONE);
	  listFooterTextView.setText("显示更多");
	}
  };

  @Override
  protected void onResume()
  {// 从dlog返回
	super.onResume();
	// The area dialog reports its choice through static fields. isfresh is cleared so that the
	// choice triggers only one reload, which starts from the first page.
	if (SearchResultMoreAreaDlog.isfresh)
	{
	  areaId = SearchResultMoreAreaDlog.area_id;
	  more_area.setText(SearchResultMoreAreaDlog.area_name);
	  SearchResultMoreAreaDlog.isfresh = false;
	  offset = 0;
	  tHandler.post(runnable);
	}

  }
  @Override
  protected void onDestroy()
  {
	super.onDestroy();
	// Ends the background looper thread, and tasks still queued on it are dropped.
	tHandler.getLooper().quit();
	// Static flags are reset so that the next instance starts from their defaults.
	isshow3p = false;
	Cons.isKeys = false;
	Cons.isonleyKey = false;

  }
}
