/*
 * Shows discovery items for a city and dish in a horizontal gallery, loading them in pages of 24
 * on background threads and applying results on the main thread through one Handler. GetImageData
 * loads the first page, or reloads the current one, and answers with MESSAGE_SUCCESS,
 * MESSAGE_REFRESH, MESSAGE_NULL or MESSAGE_ERROR. getNextDatas appends the following page through
 * MESSAGE_NEXT when the last gallery item is selected. A loadGeneration counter, raised on dish or
 * area changes and copied into each request, lets the handler drop lists from superseded loads. A
 * per-day marker directory under cacheTime decides whether a load first empties the list, marker
 * and image caches.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultMoreAreaDlog;
import cn.garmevio.foodcamera.find_restaurant.foodWon.NavigateOtherGallery;
import cn.garmevio.foodcamera.find_restaurant.foodWon.NewImageService;
import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiscoverListActivity extends Activity {
	private Button mBack;
	private Button mRefresh;
	private TextView mNameText;
	private TextView mArea;
	private NavigateOtherGallery mGallery;
	private Spinner mSpinner;
	private LinearLayout progressLayout;
	private LinearLayout pageLoading;
	private LinearLayout mGalleryLayout;
	private LinearLayout spinnerLayout;
	private LinearLayout noticeLayout;//无数据layout
	/**
	 * Endpoint passed to every getDiscoverDatas call; offset, page size, city and dish travel as
	 * separate arguments.
	 */
	private String path = "http://img-wifi.discover.example/mtmpfile/MobileAPI/FoodSearch/discover_list_ss.php";
	private ArrayList<Dish> listDish;
	/**
	 * Offset of the last page the gallery accepted: 0 for the first page, then 24, 48 and so on as
	 * MESSAGE_NEXT commits pages; dish and area changes reset it to 0.
	 */
	private int dataStart = 0;
	private int dataLength = 24;
	private NewImageService imageService;
	/**
	 * After each first-page or refresh result, discoverDatas and datas point to the same list,
	 * which MESSAGE_NEXT then grows in place.
	 */
	private List<DiscoverData> discoverDatas;
	private List<DiscoverData> datas;//完整的数据集合
	private List<DiscoverData> nextDatas; //每24条数据的数据
	private DiscoverListAdapter refreshAdapter; //更新gallery时的adapter
	private DiscoverListAdapter listAdapter;//初始化和点击时的adapter	
	private String cityCode;
	private String dishId;
	private String cityname;
	private String cityId;
	private File cacheDir;
	private File cacheDirOther;
	private File cacheImage;
	private File cacheTime;
	private SearchImpl searchImpl;
	private SharedPreferences refreshPreferences;
	
	/**
	 * When true, the next GetImageData empties the list, marker and image cache directories before
	 * fetching, and its result arrives as MESSAGE_REFRESH instead of MESSAGE_SUCCESS.
	 */
	private boolean refreshFlag = false;  
	/**
	 * Stays true until the user pages, picks a dish or opens the area picker; while true, an empty
	 * result replaces the screen with the notice layout instead of a toast.
	 */
	private boolean firstFlag = true;
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int MESSAGE_NULL = 3;
	private static final int MESSAGE_NEXT = 4;
	private static final int MESSAGE_REFRESH = 5;
	private String timeString;
	private Handler tHandler;
	/**
	 * Incremented on the main thread before each dish- or area-triggered load; requests copy it,
	 * and the handler ignores success, refresh and next-page messages whose copy no longer
	 * matches.
	 */
	private int loadGeneration = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_list);
		refreshPreferences = getSharedPreferences("refresh", Context.MODE_PRIVATE);
		
		//判断是否是第一次进入该页面
		firstFlag = true;
		
		//初始化控件
		initView(); 	
		//初始化缓存目录
		setCacheTime();
		// Caches go under external storage only when it is mounted and SDUtils reports it usable;
		// otherwise under the app's private cache directory, where cacheDirOther is that directory
		// itself.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable){
			cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera/discoverlist");
			cacheDirOther = new File(Environment.getExternalStorageDirectory(), "foodCamera/");
			cacheImage = new File(Environment.getExternalStorageDirectory(), "foodCamera/discoverimage");
		}else{
			cacheDir = new File(getCacheDir(), "foodCamera/discoverlist");
			cacheDirOther = getCacheDir();
			cacheImage = new File(getCacheDir(), "foodCamera/discoverimage");
		}
		
		mGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The detail screen receives a local path rather than the image URL: the file in
				// cacheDirOther named by the MD5 of the item's top image URL.
				File dFile = new File(cacheDirOther, MD5Utils.toMD5(datas.get(position).getTopImage()));
				Intent intent = new Intent(DiscoverListActivity.this, DiscoverContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imgurl", dFile.toString());
				bundle.putString("cityid", cityId);
				bundle.putString("dishid", datas.get(position).getId());
				bundle.putString("returnurl", datas.get(position).getReturnURL());
				intent.putExtras(bundle);
				DiscoverListActivity.this.startActivity(intent);
			}
		});
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				mNameText.setText(datas.get(position).getTitle());
				
				// Selecting the last item of a list with more than one entry requests the next
				// page; with 24 items loaded that is position 23. The check runs on every
				// selection of that item, and MESSAGE_NEXT keeps only the first page that arrives
				// for a given offset.
				if(datas.size()!=1 && position == datas.size()-1){
					getNextDatas();
					progressLayout.setVisibility(View.VISIBLE);
					pageLoading.setVisibility(View.VISIBLE);
					firstFlag = false;
				} else if(datas.size() == 1){
					Toast.makeText(DiscoverListActivity.this, "该餐厅暂时只有一条数据", Toast.LENGTH_SHORT).show();
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// City code and name come from the "gpscitycode" preferences, defaulting to "000000"; the
		// area picker later changes cityId but not cityCode.
		SharedPreferences sp = getSharedPreferences("gpscitycode", Context.MODE_PRIVATE);
		cityCode = sp.getString("citycode", "000000");
		//默认定位
		cityId = cityCode;
		cityname = sp.getString("cityname", "000000");
		
		imageService = new NewImageService();
		// Without today's marker the cache is from an earlier day, so the first load clears it.
		Time today = new Time();
		today.setToNow();
		// The marker name joins year, zero-based month and day of month with no separators, the
		// same format the handler uses when it creates the marker after a successful load.
		refreshFlag = !new File(cacheTime, today.year + "" + today.month + "" + today.monthDay).exists();
		// This first load carries generation 0 and a null dishId, since no dish has been chosen
		// yet.
		new GetImageData(DiscoverListActivity.this, dataStart, dataLength, cityId, dishId,refreshFlag).start();
		
		//初始化菜式列表
        searchImpl = new SearchImpl(DiscoverListActivity.this);
        try {
        	listDish = searchImpl.getDishsForNear(cityCode, "dish", DiscoverListActivity.this);
        	// Slot 0 holds the "菜系" header, so dish j sits at spinner position j + 1; the spinner
        	// listener subtracts 1 to map back.
        	String[] temp1 = new String[listDish.size() + 1];
            temp1[0] = "菜系";
            for (int j = 0; j < listDish.size(); j++) {
                temp1[j + 1] = listDish.get(j).getName();
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(DiscoverListActivity.this,
                    R.layout.spinner, temp1);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter2);
        } catch (Exception e) {
            e.printStackTrace();
            // When the dish lookup itself throws, only a toast appears; listDish stays null and
            // the spinner listener then leaves dishId unchanged.
            handler.sendEmptyMessage(Cons.CONN_ERROR);
        }
      
        //切换菜式时
        mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				long timestamp = System.currentTimeMillis()/1000;
				// Records an event line with the current Unix time in seconds.
				Tongji.writeStrToFile(DiscoverListActivity.this, "event_id=109098"+"&event_time="+timestamp);
				if(listDish != null){
				// position 0 是"菜系"表头，菜式从 position 1 开始
				if(position > 0){
					//点击切换菜系时，首次进入引导关闭
					firstFlag = false;
					System.out.println("=====spinner selected====");
					System.out.println("菜式id："+listDish.get(position - 1).getId());
					System.out.println("菜式name："+listDish.get(position - 1).getName());
					dishId = listDish.get(position - 1).getId() + "";
					
				} else{
					// Choosing the header sets the filter to the literal "nodish".
					dishId = "nodish";
				}
				}
				
				// Any selection, header included, hides the gallery and restarts at the first page
				// without clearing caches; raising loadGeneration makes the handler ignore
				// responses still in flight from earlier loads.
				mGalleryLayout.setVisibility(View.GONE);
				dataStart = 0;
				dataLength = 24;
				refreshFlag = false;
				loadGeneration++;
				new GetImageData(DiscoverListActivity.this, dataStart, dataLength, cityId, dishId, refreshFlag).start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
       
		//切换城市时
		mArea.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				long timestamp = System.currentTimeMillis()/1000;
				Tongji.writeStrToFile(DiscoverListActivity.this, "event_id=109098"+"&event_time="+timestamp);
				//点击跳转页时，首次进入引导关闭
				firstFlag = false;
				// The picker reports its choice through static fields on SearchResultMoreAreaDlog,
				// which onResume reads when this activity returns to the foreground.
				Intent intent = new Intent(DiscoverListActivity.this, SearchResultMoreAreaDlog.class);
				Bundle bundle = new Bundle();
				bundle.putString("citycode", cityCode);
				bundle.putString("cityname", cityname);
				intent.putExtras(bundle);
	    		startActivity(intent);
				
			}
		});
	}
	
	//初始化控件控件
	private void initView(){
		mBack = (Button)findViewById(R.id.back);
		mRefresh = (Button)findViewById(R.id.discover_refresh_btn);
		mNameText = (TextView)findViewById(R.id.discover_title_text);
		mArea = (TextView)findViewById(R.id.result_more_area);
		mSpinner = (Spinner)findViewById(R.id.discover_city_spinner);
		mGallery = (NavigateOtherGallery)findViewById(R.id.discover_gallery);
		progressLayout = (LinearLayout)findViewById(R.id.progressbar);
		pageLoading = (LinearLayout)findViewById(R.id.pl);
		mGalleryLayout = (LinearLayout)findViewById(R.id.discover_gallery_layout);
		spinnerLayout = (LinearLayout)findViewById(R.id.spinner_layout);
		noticeLayout = (LinearLayout)findViewById(R.id.notice_layout);
		
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRefresh.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				progressLayout.setVisibility(View.VISIBLE);
				pageLoading.setVisibility(View.VISIBLE);
				
				// Reloads the page at the current dataStart with caches emptied first, and the
				// result replaces the whole list via MESSAGE_REFRESH; loadGeneration is not
				// raised, so an in-flight dish or area load still gets applied.
				refreshFlag = true;
				
				imageService = new NewImageService();
				new GetImageData(DiscoverListActivity.this, dataStart, dataLength, cityId, dishId,refreshFlag).start();
			}
		});
	}
	
	//获取数据
	private void getNextDatas(){
		// Captured before the thread starts: the offset one page past the committed dataStart and
		// the current generation, which come back in arg2 and arg1 of MESSAGE_NEXT.
		final int nextStart = dataStart + 24;
		final int generation = loadGeneration;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//设置线程优先级，提高界面响应速度
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				try{
					// The next offset is one page past the current one (0, 24, 48, ...). It is
					// committed on the main thread only when the page arrives. A dish or city
					// change resets it to 0.
					dataLength = 24;
					// City and dish are read from the activity fields when the thread runs, unlike
					// the offset and generation.
					List<DiscoverData> nextDatas = imageService.getDiscoverDatas(DiscoverListActivity.this, path, nextStart, dataLength, cityId, dishId);
					for(DiscoverData data : nextDatas){
						System.out.println("==nextdata title==="+data.title);
					}
					
					// A non-empty page goes to MESSAGE_NEXT; an empty one posts MESSAGE_NULL,
					// which carries no generation and so is handled whatever load is current.
					if(nextDatas!=null && !nextDatas.isEmpty()){
						handler.obtainMessage(MESSAGE_NEXT, generation, nextStart, nextDatas).sendToTarget();
					} else if(nextDatas.isEmpty() ){
						handler.sendEmptyMessage(MESSAGE_NULL);
					}
						
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(MESSAGE_ERROR);
				}
				
			}
		}).start();
		
	}
	/**
	 * Moves the gallery by setting its left margin to the negated offset, keeping the other
	 * margins; the offset assumes 10 pixel spacing and images 20 pixels narrower than the display.
	 */
	private void alignGalleryToLeft(final View parentView, Gallery gallery){			//根据图片尺寸让gallery相对于父view左对齐
		final int discoverWidth = getDisWidth();
		final int imageWidth = discoverWidth - 2 * 10;
		final int imageSpace = 10;
		int offset;			//相对偏移量
		if(discoverWidth <= imageWidth){
			 offset = discoverWidth/2 - imageWidth/2 - imageSpace;
		}else{
			 offset = discoverWidth - imageWidth - 2 * 10;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins( - offset, mlp.topMargin, mlp.rightMargin,mlp.bottomMargin);
	}
	private int getDisWidth(){
		Display disPlay = this.getWindowManager().getDefaultDisplay();
		// Pixel width of the default display, also handed to each DiscoverListAdapter.
		return disPlay.getWidth();
	}
	
	/**
	 * Created with the activity on the main thread, so every view change and every write to datas,
	 * dataStart and the adapters happens there, not on the loader threads.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_SUCCESS:
				// A first-page result is applied only if no dish or area change happened since its
				// request; creating today's marker lets later loads today keep the caches.
				if(msg.arg1 != loadGeneration) break;
				Time t = new Time();
				t.setToNow();
				int yearSuccess = t.year;
				int monthSuccess = t.month;
				int dateSuccess = t.monthDay;
				String str = yearSuccess + "" + monthSuccess + "" + dateSuccess;
				File dirTime = new File(cacheTime, str);
				if(!dirTime.exists()){
					dirTime.mkdirs();
				}
				mSpinner.setClickable(true);
				progressLayout.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				mGalleryLayout.setVisibility(View.VISIBLE);
				noticeLayout.setVisibility(View.GONE);
				spinnerLayout.setVisibility(View.VISIBLE);
				
				datas = discoverDatas = (List<DiscoverData>) msg.obj;
					listAdapter = new DiscoverListAdapter(DiscoverListActivity.this, datas, mGallery, getDisWidth());

				 mGallery.setAdapter(listAdapter);				 
				
				break;
			case Cons.CONN_ERROR:
				Toast.makeText(DiscoverListActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
			// Neither error case carries a generation, and MESSAGE_ERROR leaves the gallery's
			// visibility as it was.
			case MESSAGE_ERROR:
				progressLayout.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				noticeLayout.setVisibility(View.GONE);
				spinnerLayout.setVisibility(View.VISIBLE);
				Toast.makeText(DiscoverListActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NULL:
				// On the first screen an empty result shows only the notice layout; once the user
				// has interacted, the current gallery stays and a toast appears.
				if(firstFlag){
					noticeLayout.setVisibility(View.VISIBLE);
					spinnerLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					mGalleryLayout.setVisibility(View.GONE);
					pageLoading.setVisibility(View.GONE);
				} else{
					noticeLayout.setVisibility(View.GONE);
					spinnerLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
					pageLoading.setVisibility(View.GONE);
					Toast.makeText(DiscoverListActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGE_NEXT:
				progressLayout.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				refreshFlag = false;			
				// Progress is hidden even for a dropped page. A page is accepted only if it is
				// exactly the next one: with dataStart 0, the page for 24 arrives and sets
				// dataStart to 24; a duplicate page for 24 arriving later fails 24 == 48 and is
				// skipped.
				if(msg.arg1 != loadGeneration || msg.arg2 != dataStart + 24) break;
				dataStart = msg.arg2;
				datas.addAll((List<DiscoverData>) msg.obj);
				
				// After a refresh the gallery shows refreshAdapter, so that adapter becomes
				// listAdapter and is the one notified of the appended items.
				if(refreshAdapter!=null && mGallery.getAdapter() == refreshAdapter){
					listAdapter = refreshAdapter;
				}
				listAdapter.notifyDataSetChanged();
				
				break;

			case MESSAGE_REFRESH:
				// Same generation rule as MESSAGE_SUCCESS; the refreshed page replaces the whole
				// list, and today's marker is recreated because the loader deleted the old
				// markers.
				if(msg.arg1 != loadGeneration) break;
				progressLayout.setVisibility(View.GONE);
				pageLoading.setVisibility(View.GONE);
				mGalleryLayout.setVisibility(View.VISIBLE);
				noticeLayout.setVisibility(View.GONE);
				spinnerLayout.setVisibility(View.VISIBLE);
				
				Time tOther = new Time();
				tOther.setToNow();
				int yearOther = tOther.year;
				int monthOther = tOther.month;
				int dateOther = tOther.monthDay;
				String strOther = yearOther + "" + monthOther + "" + dateOther;
				File dirTimeOther = new File(cacheTime, strOther);
				if(!dirTimeOther.exists()){
					dirTimeOther.mkdirs();
				}
				
				datas = discoverDatas = (List<DiscoverData>) msg.obj;
				if(datas!=null){
				refreshAdapter = new DiscoverListAdapter(DiscoverListActivity.this, datas, mGallery, getDisWidth());
				mGallery.setAdapter(refreshAdapter);
				}
				refreshFlag = false;			
				break;
			}			
		}		
	};
	@Override
	protected void onResume() {
		super.onResume();
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		int month = t.month;
		int date = t.monthDay;
		String str = year + "" + month + "" + date;
		File dirTime = new File(cacheTime, str);
		if(!dirTime.exists()){
			// A missing marker for today means a load started from onResume empties the caches
			// first.
			refreshFlag = true;
		}else{
			refreshFlag = false;
		}
		// isfresh is cleared right after use so the chosen area triggers one reload; that reload
		// restarts at page 0 and raises loadGeneration like a dish change.
		if(SearchResultMoreAreaDlog.isfresh){
			cityId = SearchResultMoreAreaDlog.area_id;
			mArea.setText(SearchResultMoreAreaDlog.area_name);
			SearchResultMoreAreaDlog.isfresh = false;
			mGalleryLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			pageLoading.setVisibility(View.VISIBLE);
			dataStart = 0;
			dataLength = 24;
			loadGeneration++;
			new GetImageData(DiscoverListActivity.this, dataStart, dataLength, cityId, dishId, refreshFlag).start();
		}
	}
	/**
	 * Must run before onCreate checks today's marker and before any load, because both read
	 * cacheTime.
	 */
	private void setCacheTime(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && SDUtils.isSDAvailable){
			cacheTime = new File(Environment.getExternalStorageDirectory(), "foodCamera/discover/cacheTime");
		}else{
			cacheTime = new File(getCacheDir(), "foodCamera/discover/cacheTime");
		}
		if(!cacheTime.exists()){
			cacheTime.mkdirs();
		}
	}
	@Override
	protected void onStop() {
		System.out.println("onStop");
		super.onStop();
	}
	/**
	 * Paging and filter values are copied when the thread is created, so later changes to the
	 * activity fields do not affect a running request. Results travel in the message and are
	 * stored in discoverDatas on the main thread, unless a newer dish or area load has started.
	 */
	private class GetImageData extends Thread{
		private Context context;
		private int dataStart, dataLength;
		private String cityID;
		private String dishID;
		private boolean refreshFlag;
		/**
		 * Initialized when the thread object is constructed on the main thread, so it records the
		 * generation current at request time.
		 */
		private int generation = loadGeneration;
		private GetImageData(Context c, int dataStart, int dataLength, String cd,String dish,boolean frag){
			context = c;
			this.dataStart = dataStart;
			this.dataLength = dataLength;
			this.cityID = cd;
			this.dishID = dish;
			this.refreshFlag = frag;
		}
		@Override
		public void run() {
			// Only entries directly inside each directory are deleted; File.delete removes a
			// directory only when it is empty, as the marker directories created by mkdirs are.
			if(refreshFlag){
				File[] files;
				int i = 0;
				if(cacheDir.exists()){
					files = cacheDir.listFiles();
					for(i = 0; i < files.length; i++){
						files[i].delete();
					}
				}
				if(cacheTime.exists()){
					files = cacheTime.listFiles();
					for(i = 0; i < files.length; i++){
						files[i].delete();
					}
				}
				if(cacheImage.exists()){
					files = cacheImage.listFiles();
					for(i = 0; i < files.length; i++){
						files[i].delete();
					}
				}		
				
			}
			try{ 		
				List<DiscoverData> discoverDatas = imageService.getDiscoverDatas(context, path, dataStart, dataLength, cityID, dishID);
				
				// A non-empty list is sent with the generation in arg1, as MESSAGE_REFRESH or
				// MESSAGE_SUCCESS by refreshFlag; an empty list posts MESSAGE_NULL, and an
				// exception from the fetch posts MESSAGE_ERROR.
				if(discoverDatas!=null && !discoverDatas.isEmpty() ){
					if(refreshFlag){
						handler.obtainMessage(MESSAGE_REFRESH, generation, 0, discoverDatas).sendToTarget();
					}else{
						handler.obtainMessage(MESSAGE_SUCCESS, generation, 0, discoverDatas).sendToTarget();
					}
				} else if(discoverDatas.isEmpty() ){
					handler.sendEmptyMessage(MESSAGE_NULL);
				}	
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("==exception==");
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}	
			
		
		}
	}
}
