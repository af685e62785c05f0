/*
 * Shows restaurants near the user's location in a list that loads more as it is scrolled to the
 * end. Loading runs as a chain. onLocate waits on a worker thread until Cons.GPS_LAT_DATA is set,
 * then handler builds a Res4BlogNearbyService from the coordinates. onInit fetches the first batch
 * and onMore appends later ones, each on its own thread. Workers report only through handler, so
 * view and list changes happen on the main thread. The service and list are also kept in static
 * fields, so a later instance skips locating and fetching.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.adapter.Res4BlogAdapter;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.service.Res4BlogNearbyService;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

import java.util.List;

public class ResNearbyList extends Activity {

	/**
	 * These are the codes the worker threads send to handler; each kind of load has a FINISH, NONE
	 * and ERROR code.
	 */
	private static final int MSG_INIT_FINISH = 0;
	private static final int MSG_INIT_NONE = 1;
	private static final int MSG_INIT_ERROR = 2;
	private static final int MSG_REFRESH_FINISH = 3;
	private static final int MSG_REFRESH_NONE = 4;
	private static final int MSG_REFRESH_ERROR = 5;
	private static final int MSG_MORE_FINISH = 6;
	private static final int MSG_MORE_NONE = 7;
	private static final int MSG_MORE_ERROR = 8;
	private static final int MSG_LOCATE_FINISH = 9;
	
	/**
	 * These are shared by all instances for the life of the process. data then refers to the same
	 * list object as DATA, so appended batches grow the cache too.
	 */
	private static List<Res4Blog> DATA = null;
	private static Res4BlogNearbyService SERVICE = null;
	
	private LayoutInflater layoutInflater;
	private ListView listView;
	private View listFooter;
	private LinearLayout errorLayout;
	private LinearLayout loading;
	private TextView loadingText;

	private Res4BlogAdapter adapter;
	
	private List<Res4Blog> data;
	
	/**
	 * Prevents onMore from starting a second fetch while one is still running.
	 */
	private boolean isLoadingMore = false;
	private Res4BlogNearbyService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_res_nearby);
		
		/**
		 * 获得WIFI状态
		 */
		layoutInflater = getLayoutInflater();
		Constant.WIFI_CONNECT = QUtil.isWifi(this);
		
		/**
		 * 列表View
		 */
		listFooter = layoutInflater.inflate(R.layout.blog_footer, null);
		listView = (ListView) findViewById(R.id.blog_list);
		errorLayout = (LinearLayout) findViewById(R.id.blog_error_layout);
		loading = (LinearLayout) findViewById(R.id.blog_load);
		loadingText = (TextView) findViewById(R.id.blog_load_text);
		
		listView.setDividerHeight(0);
		listView.addFooterView(listFooter);
		listView.setOnItemClickListener(onItemClick);
		
		/**
		 * OnClick
		 */
		errorLayout.setOnClickListener(onClickListener);

		// A cached list without a cached service, or the reverse, starts over from locating.
		if (DATA == null || SERVICE == null) {
			onLocate();
		} else {
			data = DATA;
			service = SERVICE;
			onInitFinish();
		}

	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.blog_error_layout:
				// A retry starts over from locating, even when a service already exists.
				onLocate();
				break;
			}
			
		}
		
	};
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The footer row sits at position data.size(), so with 10 items a tap on position 10
			// is ignored.
			if(position < data.size()){
				ResTab.saveResRecently(ResNearbyList.this, data.get(position));
			}
			
		}

	};
	
	private void onLocate(){
		QLog.log("onLocate");
		
		loadingText.setText("定位中...");
		
		new Thread(){

			@Override
			public void run() {
				// Polls every 100 ms with no timeout. The thread keeps running until some other
				// code sets Cons.GPS_LAT_DATA, or the screen is closing.
				while(Cons.GPS_LAT_DATA == null){
					if(isFinishing()){
						return;
					}
					SystemClock.sleep(100);
				}
				// Only the latitude is polled. handler reads and parses both coordinates with
				// Double.parseDouble on the main thread when this message arrives.
				handler.sendEmptyMessage(MSG_LOCATE_FINISH);
			}
		
		}.start();
		
	}
	
	private void onLocateFinish(double gpsLat, double gpsLong){
		QLog.log("onLocateFinish");
		
		// The service is tied to these coordinates and is cached in SERVICE, so every later fetch
		// reuses it, including fetches by later instances.
		service = new Res4BlogNearbyService(gpsLat, gpsLong);
		SERVICE = service;
		onInit();
		
	}

	private void onLocateError(){
		QLog.log("onLocateError");
		
		onInitError();
		
	}
	
	private void onInit() {
		QLog.log("onInit");
		
		loadingText.setText("数据加载中...");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The first batch is requested with 0; a null or empty reply takes the NONE
					// path, which shows the retry layout.
					List<Res4Blog> temp = service.getData(0);
					if (temp == null || temp.isEmpty()) {
						handler.sendEmptyMessage(MSG_INIT_NONE);
					} else {
						data = temp;
						DATA = temp;
						handler.sendEmptyMessage(MSG_INIT_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_INIT_ERROR);
				}
			}

		}).start();

	}

	private void onInitFinish() {
		QLog.log("onInitFinish");
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		// The adapter and scroll listener are attached only once the first batch exists, so paging
		// cannot start earlier.
		adapter = new Res4BlogAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This fires when the last visible row is the last row, footer included. For
				// example, first 10 with 5 visible and total 15 gives 15 == 15, which starts
				// onMore.
				if (!isLoadingMore && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					onMore();
				}
			}

		});
	}

	private void onInitNone() {
		QLog.log("onInitNone");
		listView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}

	private void onInitError() {
		QLog.log("onInitError");
		listView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
	
	private void onMore() {
		QLog.log("onMore");
		isLoadingMore = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Passes the number of items already held, so after a first batch of 20 the
					// next request is made with 20.
					List<Res4Blog> temp = service.getData(data.size());
					if (temp == null || temp.isEmpty()) {
						handler.sendEmptyMessage(MSG_MORE_NONE);
					} else {
						// The batch travels in msg.obj so it is appended on the main thread rather
						// than here.
						Message msg = handler.obtainMessage();
						msg.what = MSG_MORE_FINISH;
						msg.obj = temp;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					QLog.log("error");
					handler.sendEmptyMessage(MSG_MORE_ERROR);
				}
			}
		}).start();
	}

	private void onMoreFinish(List<Res4Blog> more) {
		QLog.log("onMoreFinish");
		isLoadingMore = false;
		// Clearing isLoadingMore lets the next scroll to the end fetch another batch.
		data.addAll(more);
		adapter.notifyDataSetChanged();
	}

	private void onMoreNone() {
		QLog.log("onMoreNone");
		// isLoadingMore = true 保证不会再继续调用onMore()
		isLoadingMore = true;
		listView.removeFooterView(listFooter);
		Toast.makeText(ResNearbyList.this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}

	private void onMoreError() {
		QLog.log("onMoreError");
		// Cleared so that reaching the end of the list again retries the request.
		isLoadingMore = false;
		Toast.makeText(ResNearbyList.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_INIT_FINISH:
				onInitFinish();
				break;
			case MSG_INIT_NONE:
				onInitNone();
				break;
			case MSG_INIT_ERROR:
				onInitError();
				break;
			case MSG_REFRESH_FINISH:
				break;
			case MSG_REFRESH_NONE:
				break;
			case MSG_REFRESH_ERROR:
				break;
			case MSG_MORE_FINISH:
				// The cast is unchecked; only the MSG_MORE_FINISH sender puts a List<Res4Blog> in
				// obj.
				onMoreFinish((List<Res4Blog>) msg.obj);
				break;
			case MSG_MORE_NONE:
				onMoreNone();
				break;
			case MSG_MORE_ERROR:
				onMoreError();
				break;
			case MSG_LOCATE_FINISH:
				onLocateFinish(Double.parseDouble(Cons.GPS_LAT_DATA),Double.parseDouble(Cons.GPS_LON_DATA));
				break;
			}

			super.handleMessage(msg);
		};

	};

}
