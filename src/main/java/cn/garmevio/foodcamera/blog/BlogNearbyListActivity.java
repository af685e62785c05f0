/*
 * Lists blog posts near the device once a location is known, loading them in pages on worker
 * threads. onCreate builds the pull-to-refresh list and its footer, then onLocate waits on a
 * background thread for the shared GPS values; the handler turns them into a BlogNearbyService and
 * starts the first load. Each worker reports only by sending a message code, and handleMessage
 * runs the matching finish, none or error step on the UI thread. The data list and the
 * isLoadingMore flag are shared between these steps: init and refresh replace the list, load-more
 * appends to it, and the flag gates scroll-triggered paging.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.blog.util.ListViewUtil;
import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.adapter.BlogListAdapter;
import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.service.BlogNearbyService;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogNearbyListActivity extends Activity {

	/*初始化数据加载消息*/
	private static final int MSG_INIT_FINISH = 0;
	private static final int MSG_INIT_NONE = 1;
	private static final int MSG_INIT_ERROR = 2;
	/*刷新数据加载消息*/
	private static final int MSG_REFRESH_FINISH = 3;
	private static final int MSG_REFRESH_NONE = 4;
	private static final int MSG_REFRESH_ERROR = 5;
	/*加载更多数据消息*/
	private static final int MSG_MORE_FINISH = 6;
	private static final int MSG_MORE_NONE = 7;
	private static final int MSG_MORE_ERROR = 8;
	
	private static final int MSG_LOCATE_FINISH = 9;
	
	private LayoutInflater layoutInflater;
	
	/**ListView为空布局*/
	private LinearLayout errorLayout;
	
	/**是否正在加载*/
	private boolean isLoadingMore = false;
	/**加载提示*/
	private LinearLayout loading;
	
	/**
	 * Status text under the loading indicator; it shows the locating message first and onInit
	 * switches it to the loading message.
	 */
	private TextView loadingText;
	
	/**微餐厅列表*/
	private BlogRefreshListView listView;
	/**数据适配器*/
	private BlogListAdapter adapter;
	/**加载更多布局*/
	private View listFooter;
	/**
	 * Current rows; init and refresh replace the whole list, and load-more appends to it in place,
	 * which is the same list the adapter was built on.
	 */
	private List<Blog> data;
	/**
	 * Null until MSG_LOCATE_FINISH is handled, because the coordinates it is built from are only
	 * known then.
	 */
	private BlogNearbyService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_list);
		layoutInflater = getLayoutInflater();
		/*判断是否处于W—Fi环境*/
		Constant.WIFI_CONNECT = QUtil.isWifi(this);
		/*初始化加载更多布局*/
		listFooter = layoutInflater.inflate(R.layout.blog_footer, null);
		
		/*初始化listview*/
		listView = new BlogRefreshListView(this);
		
		FrameLayout layout = (FrameLayout)findViewById(R.id.blog_list_layout);
		layout.addView(listView);
		
		ListViewUtil.init(listView.getRefreshableView());
		errorLayout = (LinearLayout)findViewById(R.id.blog_error_layout);
		loading = (LinearLayout)findViewById(R.id.blog_load);
		loadingText = (TextView)findViewById(R.id.blog_load_text);
		/*添加footer*/
		listView.getRefreshableView().addFooterView(listFooter);
		
		errorLayout.setOnClickListener(onClickListener);
		// Nothing is fetched until coordinates exist, so every load, including a retry, starts
		// from this wait.
		onLocate();
	}
	
	private void onLocate() {
		QLog.log("onLocate");
		loadingText.setText("定位中...");
		//等待定位
		new Thread(){
			public void run() {
				// Polls every 100 ms and ends once the latitude string is set, or without a message
				// once the screen is closing. Only the latitude is awaited, and the longitude is
				// read later alongside it.
				while (Cons.GPS_LAT_DATA == null) {
					if (isFinishing()) {
						return;
					}
					SystemClock.sleep(100);
				}
				// Posting through the handler moves the rest of the flow to the UI thread, where
				// the coordinate strings are parsed.
				handler.sendEmptyMessage(MSG_LOCATE_FINISH);
			}
		}.start();
	}
	
	private void onLocateFinish(double gpsLat, double gpsLong) {
		QLog.log("onLocateFinish");
		// A new service is built on each located start, so a retry from the error layout uses the
		// coordinates read at that moment.
		service = new BlogNearbyService(gpsLat,gpsLong);
		onInit();
	}
	
	/**定位失败*/
	private void onLocateError() {
		QLog.log("onLocateError");
		onInitError();
	}

	/**
	 * Fetches the first page on a worker thread through the cached path; a non-empty result is
	 * stored in data before MSG_INIT_FINISH is sent so the handler can read it, null and empty
	 * both lead to MSG_INIT_NONE, and any exception leads to MSG_INIT_ERROR.
	 */
	private void onInit() {
		QLog.log("onInit");
		loadingText.setText("数据加载中...");
		//获取数据
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Blog> temp = service.getDataWithCache(BlogNearbyListActivity.this);
					if(temp != null && temp.isEmpty() == false) {
						data = temp;
						handler.sendEmptyMessage(MSG_INIT_FINISH);
					}else {
						handler.sendEmptyMessage(MSG_INIT_NONE);
					}
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_INIT_ERROR);
				}
			}
		}).start();
	}
	
	/**初始化数据加载成功*/
	@SuppressWarnings("deprecation")
	private void onInitFinish() {
		QLog.log("onInitFinish");
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		
		// The adapter wraps the same list object that onMoreFinish later appends to.
		adapter = new BlogListAdapter(this, data, listView.getRefreshableView(), true);
		listView.getRefreshableView().setAdapter(adapter);
		
		//刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				BlogNearbyListActivity.this.onRefresh();
			}
		});
		//下拉加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, 
					int visibleItemCount, int totalItemCount) {
				//加载更多数据
				if (!isLoadingMore && (firstVisibleItem + visibleItemCount) == totalItemCount) {
					onMore();
				}
			}
		});
	}
	
	/**数据为空*/
	private void onInitNone() {
		QLog.log("onInitNone");
		// Clears the service cache before showing the error layout, which the user can tap to
		// restart from location.
		service.cleanCache();
		listView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}
	
	/**加载数据失败*/
	private void onInitError() {
		QLog.log("onInitError");
		service.cleanCache();
		listView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
	
	private void onRefresh() {
		QLog.log("onRefresh");
		// Clearing the flag lets paging resume after a refresh, even if an earlier empty page had
		// stopped it.
		isLoadingMore = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Passes 0 where onMore passes the current row count, so the list is fetched
					// again from its start.
					List<Blog> temp = service.getDataWithCache(BlogNearbyListActivity.this,0);
					if(temp != null && temp.isEmpty() == false) {
						data = temp;
						handler.sendEmptyMessage(MSG_REFRESH_FINISH);
					}else {
						handler.sendEmptyMessage(MSG_REFRESH_NONE);
					}
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_REFRESH_ERROR);
				}
			}
		}).start();
	}
	
	/**刷新数据成功*/
	@SuppressWarnings("deprecation")
	private void onRefreshFinish() {
		QLog.log("onRefreshFinish");
		// A new adapter is built over the replaced list rather than notifying the old one.
		adapter = new BlogListAdapter(this, data, listView.getRefreshableView(), true);
		listView.getRefreshableView().setAdapter(adapter);
		
		// Ends the pull indicator; the none and error paths call it too, so every refresh outcome
		// stops it.
		listView.onRefreshComplete();
	}
	
	/**数据为空*/
	private void onRefreshNone() {
		QLog.log("onRefreshNone");
		listView.onRefreshComplete();
		
		Toast.makeText(this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}
	
	/**加载数据失败*/
	private void onRefreshError() {
		QLog.log("onRefreshError");
		listView.onRefreshComplete();
		Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
	
	/**加载更多*/
	private void onMore() {
		QLog.log("onMore");
		isLoadingMore = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Uses the current row count as the paging value: with 20 rows loaded, the
					// request passes 20.
					List<Blog> temp = service.getData(BlogNearbyListActivity.this,data.size());
					if(temp != null && temp.isEmpty() == false) {
						// The new rows travel in msg.obj and are appended on the UI thread, not on
						// this worker.
						Message msg = handler.obtainMessage();
						msg.what = MSG_MORE_FINISH;
						msg.obj = temp;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(MSG_MORE_NONE);
					}
				}catch (Exception e) {
					QLog.log("error");
					handler.sendEmptyMessage(MSG_MORE_ERROR);
				}
			}
		}).start();
	}
	
	/**加载更多数据成功*/
	private void onMoreFinish(List<Blog> more) {
		QLog.log("onMoreFinish");
		isLoadingMore = false;
		// Appends in place to the list the adapter holds, then notifyDataSetChanged redraws it.
		data.addAll(more);
		adapter.notifyDataSetChanged();
	}
	
	/**加载更多数据为空*/
	@SuppressWarnings("deprecation")
	private void onMoreNone() {
		QLog.log("onMoreNone");
		// Leaving the flag true stops the scroll listener from asking for more; only onRefresh
		// clears it.
		isLoadingMore = true;
		listView.getRefreshableView().removeFooterView(listFooter);
		
		Toast.makeText(this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}
	
	/**加载更多数据加载失败*/
	private void onMoreError() {
		QLog.log("onMoreError");
		// Clearing the flag lets the next scroll to the bottom request the same page again.
		isLoadingMore = false;
		Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter stays null if the first load never succeeded, so there are no image caches to
		// release.
		if(adapter != null) {
			// Recycles each bitmap still reachable from the adapter's image cache; entries already
			// cleared by the garbage collector give null and are skipped.
			HashMap<String, SoftReference<Bitmap>> imageCache = adapter.asyncLoadImageService.imageCache;
			Bitmap bitmap = null;
			for(Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache.entrySet()) {
				SoftReference<Bitmap> softReference  = bitmaps.getValue();
				bitmap = softReference.get();
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			
			// Same pass over the user icon cache.
			imageCache = adapter.asyncLoadUserIconService.imageCache;
			for(Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache.entrySet()) {
				SoftReference<Bitmap> softReference = bitmaps.getValue();
				bitmap = softReference.get();
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Every worker thread reports here, so all view changes happen on the UI thread through these
	 * cases.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/*定位*/
			case MSG_LOCATE_FINISH:
				onLocateFinish(Double.parseDouble(Cons.GPS_LAT_DATA), Double.parseDouble(Cons.GPS_LON_DATA));
				break;
			/*初始化数据加载*/
			case MSG_INIT_FINISH:
				onInitFinish();
				break;
			case MSG_INIT_NONE:
				onInitNone();
				break;
			case MSG_INIT_ERROR:
				onInitError();
				break;
			/*刷新数据加载*/
			case MSG_REFRESH_FINISH:
				onRefreshFinish();
				break;
			case MSG_REFRESH_NONE:
				onRefreshNone();
				break;
			case MSG_REFRESH_ERROR:
				onRefreshError();
				break;
			/*加载更多数据*/	
			case MSG_MORE_FINISH:
				// Unchecked cast; onMore only puts a List<Blog> into msg.obj for this code.
				onMoreFinish((List<Blog>) msg.obj);
				break;
			case MSG_MORE_NONE:
				onMoreNone();
				break;
			case MSG_MORE_ERROR:
				onMoreError();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			/*加载数据失败布局*/
			case R.id.blog_error_layout:
				// A retry restarts from the location wait, not only the data load.
				onLocate();
				break;

			default:
				break;
			}
		}
	};
}
