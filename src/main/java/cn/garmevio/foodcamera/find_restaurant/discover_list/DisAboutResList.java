/*
 * Shows pages of restaurants related to the static tid, fetched on a background HandlerThread with
 * SearchImpl.getAboutRes and passed to the main thread by message code. Code 1 builds the list
 * from the first page, code 2 appends a later page, and Cons.CONN_ERROR ends a failed load. When
 * scrolling stops on the last row, offset advances by one page and the same runnable is posted
 * again; loading blocks further requests until a reply arrives. tid must be set before the
 * activity starts.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultListAdapter;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DisAboutResList extends Activity {

	SearchResultListAdapter resAdpter;
	private LinearLayout progressLayout;
	private TextView title;
	private ListView listView;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	private boolean loading = false;
	int offset = 0;
	int pageSize = 10;
	private SharedPreferences sp;
	private String cityCode;
	private String cityName;
	private Handler tHandler;
	List<Restaurant> ress;
	List<Restaurant> showress;
	public static String tid;
	private boolean isadd = false;
	LinearLayout viewMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_order_reslist);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		title = (TextView) findViewById(R.id.show_title_hotlist);
		title.setText("餐厅信息");
		progressLayout = (LinearLayout) findViewById(R.id.progressbar);
		sp = getSharedPreferences("gpscitycode", MODE_PRIVATE);
		cityCode = sp.getString("citycode", "123123");
		cityName = sp.getString("cityname", "");
		// Fetches run one at a time on this thread's looper; onDestroy quits it.
		HandlerThread ht = new HandlerThread("  ");
		ht.start();
		tHandler = new Handler(ht.getLooper());
		// The first page is requested before the footer is inflated below; its reply is handled on
		// the main thread only after onCreate returns, by which time viewMore exists.
		tHandler.post(runnable);
		viewMore = (LinearLayout) LayoutInflater.from(DisAboutResList.this)
				.inflate(R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当滑动静止并且最后一项的索引等于ListView的条目总数-1
					// The last row counts the footer when it is attached; with 10 restaurants and
					// no footer, last visible position 9 equals count 10 minus 1.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !loading) {
						// The step matches pageSize, so offset goes 0, 10, 20 as pages are
						// requested.
						offset += 10;
						tHandler.post(runnable);
						listFooterProgressbar.setVisibility(View.VISIBLE);
						listFooterTextView.setText("正在加载...");
						loading = true;
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from count minus footer count upward belong to the footer; lower
				// positions are restaurants.
				if (arg2 < (listView.getCount() - listView.getFooterViewsCount())) {
					Restaurant res = ((Restaurant) arg0
							.getItemAtPosition(arg2));
					Intent detail = new Intent(DisAboutResList.this,
							ResDetailActivity.class);
					detail.putExtra("resdata", res);
					startActivity(detail);
				} else {
					// A tap on the footer opens a detail screen only when exactly one restaurant
					// is shown.
					if (showress.size() == 1) {
						Restaurant res = ((Restaurant) arg0
								.getItemAtPosition(arg2));
						Intent detail = new Intent(DisAboutResList.this,
								ResDetailActivity.class);
						detail.putExtra("resdata", res);
						startActivity(detail);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tHandler.getLooper().quit();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				progressLayout.setVisibility(View.GONE);
				showress = new ArrayList<Restaurant>();
				showress.addAll(ress);
				resAdpter = new SearchResultListAdapter(
						DisAboutResList.this, showress, handler);
				// The footer appears only when the first page is full, so a short first page never
				// triggers paging.
				if (showress.size() >= 10) {
					listView.addFooterView(viewMore);
				}
				listView.setAdapter(resAdpter);
				// From now on the runnable replies with code 2, appending rather than rebuilding
				// the list.
				isadd = true;
				break;
			case 2:
				loading = false;
				showress.addAll(ress);
				resAdpter.notifyDataSetChanged();
				// An empty page removes the footer, which ends paging.
				if (ress.size() > 0) {
					progressLayout.setVisibility(View.GONE);
					listFooterTextView.setText("显示更多");
				} else {
					listView.removeFooterView(viewMore);
				}
				break;
			case Cons.CONN_ERROR:
				loading = false;
				progressLayout.setVisibility(View.GONE);
				// After the first page, a failed load rolls offset back, e.g. from 20 to 10, so
				// the next scroll asks for the same page again.
				if (isadd) {
					offset -= 10;
					listFooterTextView.setText("显示更多");
				}
				break;
			}

		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			try {
				SearchImpl sli = new SearchImpl(DisAboutResList.this);
				// ress is written on the background thread and read by handler on the main thread;
				// the message is sent only after it is assigned.
				ress = sli.getAboutRes(tid, offset + "", pageSize + "");
				if (isadd) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(Cons.CONN_ERROR);
				e.printStackTrace();
			}
		}
	};

}
