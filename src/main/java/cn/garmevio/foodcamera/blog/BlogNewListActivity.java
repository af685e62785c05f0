/*
 * Lists the newest blog posts for the city code saved in shared preferences, loading them in pages
 * on worker threads. onCreate builds the pull-to-refresh list and footer and starts the first load
 * at once; each worker reports through the handler, which runs the matching finish, none or error
 * step on the UI thread. Load-more pages by the time of the last row. Each load-more request
 * carries the value of moreGeneration, which refresh raises, and the handler drops replies whose
 * value no longer matches, so rows fetched for an earlier list are never appended to a newer one.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.blog.util.ListViewUtil;
import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.adapter.BlogListAdapter;
import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.service.BlogNewService;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogNewListActivity extends Activity {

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
	
	private LayoutInflater layoutInflater;
	
	/**ListView为空布局*/
	private LinearLayout errorLayout;
	
	/**是否正在加载*/
	private boolean isLoadingMore = false;
	/**加载提示*/
	private LinearLayout loading;
	
	/**微餐厅列表*/
	private BlogRefreshListView listView;
	/**数据适配器*/
	private BlogListAdapter adapter;
	/**加载更多布局*/
	private View listFooter;
	/**
	 * onMore reads the last element, so this must be non-empty once paging starts; paging
	 * listeners are attached only after a non-empty first load.
	 */
	private List<Blog> data;
	/**加载更多结果所属的列表代次*/
	private int moreGeneration = 0;
	/**
	 * Obtained from getInstance with the city code saved under the gpscitycode preferences.
	 */
	private BlogNewService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_list);
		layoutInflater = getLayoutInflater();
		/**初始化service*/
		service = BlogNewService.getInstance(getSharedPreferences("gpscitycode",
				Context.MODE_PRIVATE).getString("citycode", ""));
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
		/*添加footer*/
		listView.getRefreshableView().addFooterView(listFooter);
		
		errorLayout.setOnClickListener(onClickListener);
		// Loading starts at once here, with no wait for a location.
		onInit();
	}
	
	/**
	 * Fetches the first page on a worker; a non-empty result is stored before MSG_INIT_FINISH is
	 * sent, null and empty lead to MSG_INIT_NONE, and any exception to MSG_INIT_ERROR.
	 */
	private void onInit() {
		QLog.log("onInit");
		//获取数据
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Blog> temp = service.getDataWithCache(BlogNewListActivity.this);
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
		
		adapter = new BlogListAdapter(this, data, listView.getRefreshableView(), true);
		listView.getRefreshableView().setAdapter(adapter);
		
		//刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				BlogNewListActivity.this.onRefresh();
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
		// Raised first so load-more replies already in flight are ignored; the flag is cleared so
		// paging can run while the refresh is pending.
		moreGeneration++;
		isLoadingMore = false;
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Blog> temp = service.getDataWithCache(BlogNewListActivity.this,0);
					if(temp != null && temp.isEmpty() == false) {
						// The new list rides in msg.obj and is assigned to data on the UI thread,
						// so this worker never writes the field.
						Message msg = handler.obtainMessage();
						msg.what = MSG_REFRESH_FINISH;
						msg.obj = temp;
						handler.sendMessage(msg);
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
		// Raised again so a load-more started between the refresh request and this reply, against
		// the old list, is also discarded.
		moreGeneration++;
		isLoadingMore = false;
		// A new adapter is built over the list the handler just assigned.
		adapter = new BlogListAdapter(this, data, listView.getRefreshableView(), true);
		listView.getRefreshableView().setAdapter(adapter);
		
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
		// The last row's time is the paging value rather than a row count.
		final long ltime = data.get(data.size()-1).getTime();
		// Captured with the request and echoed back in arg1. Example: a request made at generation
		// 2, then one refresh raises the counter to 4, so the reply carrying 2 is dropped.
		final int generation = moreGeneration;
		new Thread(new Runnable() {
			public void run() {
				try {
					// This local list shadows the field; the field is not touched on this thread.
					List<Blog> data = service.getData(BlogNewListActivity.this, ltime);
					if(data != null && data.isEmpty() == false) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_MORE_FINISH;
						msg.arg1 = generation;
						msg.obj = data;
						handler.sendMessage(msg);
					}else {
						handler.obtainMessage(MSG_MORE_NONE, generation, 0).sendToTarget();
					}
				}catch (Exception e) {
					QLog.log("error");
					handler.obtainMessage(MSG_MORE_ERROR, generation, 0).sendToTarget();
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
	private void onMoreNone() {
		QLog.log("onMoreNone");
		// Leaving the flag true stops further paging until a refresh clears it; the footer stays
		// in place.
		isLoadingMore = true;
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
			HashMap<String, SoftReference<Bitmap>> imageCache = adapter.asyncLoadImageService.imageCache;
			Bitmap bitmap = null;
			// Recycles each bitmap still reachable from the cache; entries already cleared by the
			// garbage collector give null and are skipped.
			for(Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache.entrySet()) {
				SoftReference<Bitmap> softReference  = bitmaps.getValue();
				bitmap = softReference.get();
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			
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
				// The field is replaced before onRefreshFinish builds the adapter from it.
				data = (List<Blog>) msg.obj;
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
				// A reply from before a refresh is dropped without touching data or isLoadingMore.
				if(msg.arg1 == moreGeneration) {
					onMoreFinish((List<Blog>) msg.obj);
				}
				break;
			case MSG_MORE_NONE:
				if(msg.arg1 == moreGeneration) {
					onMoreNone();
				}
				break;
			case MSG_MORE_ERROR:
				if(msg.arg1 == moreGeneration) {
					onMoreError();
				}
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
				// A retry repeats the first load with the same service instance.
				onInit();
				break;

			default:
				break;
			}
		}
	};
}
