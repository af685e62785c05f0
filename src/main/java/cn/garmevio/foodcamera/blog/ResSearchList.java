/*
 * Searches Res4Blog items as the user types and hands the chosen item back to the activity that
 * started this screen. Each text change calls onRefresh, which bumps generation, builds a new
 * search service from the stored city code and the query, and fetches the first page on a worker
 * thread. The worker posts a message tagged with that generation, and handler drops any reply from
 * an earlier query. onRefreshFinish installs the list and sets up paging on scroll through onMore,
 * and isLoadingMore keeps at most one page request running per query. A tapped item, or any result
 * returned from ResAdd, is passed back through setResult under the "res" extra.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.adapter.Res4BlogAdapter;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.service.Res4BlogSearchService;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResSearchList extends Activity {

	private LayoutInflater layoutInflater;
	private View listFooter;
	private ListView listView;
	private LinearLayout loading;
	private EditText input;
	private LinearLayout noneLayout;

	private Res4BlogSearchService service;
	private Res4BlogAdapter adapter;
	
	/**
	 * True while a page request is in flight, and also after a "no more" reply; the scroll
	 * listener only pages while this is false.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Incremented once per query and sent in each message's arg1, so a reply is handled only if no
	 * newer search has started since.
	 */
	private int generation = 0;
	
	/**
	 * Replaced whole when a first page arrives and appended to by later pages; its size is the
	 * offset of the next page request.
	 */
	private List<Res4Blog> data = new ArrayList<Res4Blog>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blog_res_search);

		layoutInflater = getLayoutInflater();
		Constant.WIFI_CONNECT = QUtil.isWifi(this);

		// 找到ui
		listFooter = layoutInflater.inflate(R.layout.blog_footer, null);
		listView = (ListView) findViewById(R.id.res_list);
		input = (EditText) findViewById(R.id.res_seach_input);
		loading = (LinearLayout) findViewById(R.id.layout_load);
		noneLayout = (LinearLayout) findViewById(R.id.res_search_none);

		// 初始化
		loading.setVisibility(View.GONE);
		noneLayout.setVisibility(View.GONE);
		listView.setDividerHeight(0);

		// 监听
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit starts a new search, including one that empties the box; searches
				// already running are not stopped, but their replies are ignored.
				onRefresh(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.res_search_addres).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ResSearchList.this, ResAdd.class)
						.putExtra("from", ResAdd.FROM_SEND_BLOG)
						.putExtra("name", input.getText().toString()), 0);
			}
		});


	}

	private void onRefresh(String str) {

		QLog.log("onRefresh");

		// Block paging until this query's first page is shown; onRefreshFinish clears the flag so
		// a new query can page again after an earlier "no more" result blocked it.
		isLoadingMore = true;
		final int gen = ++generation;
		
		// The city code comes from the "gpscitycode" preferences and falls back to an empty string
		// when none is stored.
		service = new Res4BlogSearchService(getSharedPreferences("gpscitycode", Activity.MODE_PRIVATE).getString("citycode", ""), str);
		// Captured so the worker uses the service for this query even if a later keystroke
		// replaces the field.
		final Res4BlogSearchService current = service;

		loading.setVisibility(View.VISIBLE);
		noneLayout.setVisibility(View.GONE);


		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Res4Blog> temp = current.getData(0);
					if (temp == null || temp.isEmpty()) {
						handler.obtainMessage(MSG_REFRESH_NONE, gen, 0).sendToTarget();
					}
					else {
						// The list travels with the message and is swapped in on the UI thread
						// before onRefreshFinish runs.
						handler.obtainMessage(MSG_REFRESH_FINISH, gen, 0, temp).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_REFRESH_ERROR, gen, 0).sendToTarget();
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any returned intent is forwarded as this screen's result and the screen closes; a null
		// intent leaves the search open.
		if(data != null){
			setResult(0, new Intent().putExtra("res", data.getSerializableExtra("res")));
			finish();
		}
	}


	private void onRefreshFinish() {
		
		QLog.log("onRefreshFinish");

		listView.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);

		// For example, 5 results remove the footer, while 8 results add it if it is not already
		// there.
		if (data.size() >= 8) {
			QLog.log("aaa");
			if (listView.getFooterViewsCount() == 0) {
				// Clearing the adapter before adding the footer lets addFooterView work on Android
				// versions that reject footers added after an adapter is set.
				listView.setAdapter(null);
				listView.addFooterView(listFooter);
			}
		} else {
			QLog.log("BBB");
			listView.removeFooterView(listFooter);
		}

		adapter = new Res4BlogAdapter(ResSearchList.this, data);
		listView.setAdapter(adapter);
		// Clearing the flag here lets a new query page again after an earlier query hit the end of
		// its results.
		isLoadingMore = false;

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// totalItemCount includes the footer, so this fires once the footer or last row is
				// visible; a short list that fits on screen also meets the check.
				if (!isLoadingMore && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					onMore();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A position past the data is the footer row, which is not selectable.
				if (position >= data.size()) {
					return;
				}
				// Res4Blog must be Serializable for this cast to succeed.
				setResult(0, new Intent().putExtra("res", (Serializable)data.get(position)));
				finish();
				
			}
		});
		
	}

	private void onRefreshNone() {
		
		QLog.log("onRefreshNone");

		listView.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		noneLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Same screen state as the empty case, plus a failure toast.
	 */
	private void onRefreshError() {
		
		QLog.log("onRefreshError");

		listView.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		noneLayout.setVisibility(View.VISIBLE);

		Toast.makeText(ResSearchList.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	private void onMore() {
		
		QLog.log("onMore");
		
		// Set before the thread starts, so further scroll events do not queue a second request for
		// the same page.
		isLoadingMore = true;
		final int gen = generation;
		final Res4BlogSearchService current = service;
		// With 8 items loaded, the next request asks the service for offset 8.
		final int offset = data.size();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Res4Blog> temp = current.getData(offset);
					if (temp == null || temp.isEmpty()) {
						handler.obtainMessage(MSG_MORE_NONE, gen, 0).sendToTarget();
					} else {
						Message msg = handler.obtainMessage();
						msg.what = MSG_MORE_FINISH;
						msg.arg1 = gen;
						msg.obj = temp;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					QLog.log("error");
					handler.obtainMessage(MSG_MORE_ERROR, gen, 0).sendToTarget();
				}
			}
		}).start();
	}

	private void onMoreFinish(List<Res4Blog> more) {
		
		QLog.log("onMoreFinish");
		
		isLoadingMore = false;

		data.addAll(more);

		adapter.notifyDataSetChanged();
	}

	private void onMoreNone() {
		
		QLog.log("onMoreNone");
		
		// The flag stays true, so this query stops paging until onRefreshFinish for a new query
		// clears it.
		isLoadingMore = true;
		listView.removeFooterView(listFooter);
	}

	private void onMoreError() {
		
		QLog.log("onMoreError");
		
		// Cleared so that the next scroll to the end retries the same offset.
		isLoadingMore = false;

		Toast.makeText(ResSearchList.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	private static final int MSG_REFRESH_FINISH = 3;
	private static final int MSG_REFRESH_NONE = 4;
	private static final int MSG_REFRESH_ERROR = 5;
	private static final int MSG_MORE_FINISH = 6;
	private static final int MSG_MORE_NONE = 7;
	private static final int MSG_MORE_ERROR = 8;

	/**
	 * Built on the UI thread as part of the activity, so every list and view change below runs on
	 * the main thread rather than in the workers.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies belonging to an earlier search are dropped.
			if (msg.arg1 != generation) {
				return;
			}
			switch (msg.what) {
			case MSG_REFRESH_FINISH:
				// The worker's list becomes data itself, so later pages are appended to it.
				data = (List<Res4Blog>) msg.obj;
				onRefreshFinish();
				break;
			case MSG_REFRESH_NONE:
				onRefreshNone();
				break;
			case MSG_REFRESH_ERROR:
				onRefreshError();
				break;
			case MSG_MORE_FINISH:
				onMoreFinish((List<Res4Blog>)msg.obj);
				break;
			case MSG_MORE_NONE:
				onMoreNone();
				break;
			case MSG_MORE_ERROR:
				onMoreError();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
