/*
 * Shows restaurant rankings in one of two modes, chosen by the "order" extra: without it, a menu
 * whose taps relaunch this activity with the tapped index; with it, a paged list for that ranking.
 * Loads run on a private HandlerThread through runnable, which writes page and messages handler on
 * the main thread. handler appends page to shown, adds or removes the "more" footer and clears
 * loading. offset, loading and ismore are shared by the scroll listener, runnable and handler, and
 * a new page is requested only while no load is pending.
 */
package cn.garmevio.foodcamera.find_restaurant.resOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultListAdapter;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;
import cn.garmevio.foodcamera.find_restaurant.resOrder.hot.Hot_Dish_Food_Adpter;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐厅排行：日榜、周榜、月榜、全城最热。
 * Without the extra "order" it shows the four rankings (res_order_main); a tap starts this screen
 * again with "order" set, which lists that ranking's restaurants (res_order_hotlist), 10 a page;
 * 全城最热 is one list of the restaurants with the most check-ins over the last 7 days.
 */
public class ResOrderMainActivity extends Activity {

	/**
	 * The index into this array is the "order" extra, the Dish id in the menu and the switch case
	 * in runnable, so reordering it changes which query each entry runs.
	 */
	private static final String[] ORDERS = { "日榜", "周榜", "月榜", "全城最热" };
	private static final int HOT = 3;
	/**
	 * Sent as the limit and used as the step for offset; a reply shorter than this ends paging.
	 */
	private static final int PAGE = 10;
	private int order;
	private String cityCode;
	private ListView listView;
	private LinearLayout progress;
	private LinearLayout viewMore;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	/**
	 * Every row loaded so far, backing the adapter; it is appended to only in handler, on the main
	 * thread.
	 */
	private List<Restaurant> shown = new ArrayList<Restaurant>();
	private List<Restaurant> page;
	private SearchResultListAdapter adapter;
	private Handler tHandler;
	private int offset = 0;
	/**
	 * Set before each post and cleared first thing in handler, so a scroll cannot queue a second
	 * request while one is open.
	 */
	private boolean loading = false;
	private boolean ismore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		order = getIntent().getIntExtra("order", -1);
		if (order < 0) {
			showOrders();
			return;
		}
		setContentView(R.layout.res_order_hotlist);
		((TextView) findViewById(R.id.show_title_hotlist)).setText(ORDERS[order]);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cityCode = getSharedPreferences("gpscitycode", MODE_PRIVATE).getString("citycode", "000000");
		progress = (LinearLayout) findViewById(R.id.progressbar);
		((TextView) findViewById(R.id.progress_text_reslist)).setText("正在获取数据...");
		// Inflated without a parent and attached only when the first page is full, so it can be
		// removed once paging ends.
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		adapter = new SearchResultListAdapter(this, shown, handler);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past shown.size() are the footer and open nothing; with 10 rows,
				// position 10 is the footer.
				if (position < shown.size()) {
					Intent detail = new Intent(ResOrderMainActivity.this, ResDetailActivity.class);
					detail.putExtra("resdata", (Restaurant) parent.getItemAtPosition(position));
					startActivity(detail);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A next page is asked for only when scrolling stops on the last row, the footer
				// while ismore holds; with 10 rows plus footer, getCount() is 11 and the last
				// visible position must be 10.
				if (scrollState == SCROLL_STATE_IDLE && ismore && !loading
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					offset += PAGE;
					listFooterProgressbar.setVisibility(View.VISIBLE);
					listFooterTextView.setText("正在加载...");
					loading = true;
					tHandler.post(runnable);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		HandlerThread ht = new HandlerThread("ResOrderMainActivity");
		ht.start();
		tHandler = new Handler(ht.getLooper());
		loading = true;
		tHandler.post(runnable);
	}

	@Override
	protected void onDestroy() {
		if (tHandler != null) {
			tHandler.getLooper().quit();
		}
		super.onDestroy();
	}

	private void showOrders() {
		setContentView(R.layout.res_order_main);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<Dish> orders = new ArrayList<Dish>();
		for (int i = 0; i < ORDERS.length; i++) {
			Dish d = new Dish();
			d.setId((long) i);
			d.setName(ORDERS[i]);
			orders.add(d);
		}
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(new Hot_Dish_Food_Adpter(this, orders));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens a new instance with the tapped position as its ranking index; the menu
				// stays underneath.
				startActivity(new Intent(ResOrderMainActivity.this, ResOrderMainActivity.class).putExtra("order", position));
			}
		});
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				SearchImpl impl = new SearchImpl(ResOrderMainActivity.this);
				String s = String.valueOf(offset);
				String l = String.valueOf(PAGE);
				switch (order) {
				case 0:
					page = impl.getDayRes(cityCode, s, l);
					break;
				case 1:
					page = impl.getWeekRes(cityCode, s, l);
					break;
				case 2:
					page = impl.getMomRes(cityCode, s, l);
					break;
				default:
					long now = System.currentTimeMillis() / 1000;
					// Seven days back from now in Unix seconds, a fixed count of "20" and no
					// offset; e.g. now 1000000 gives a start of 395200 (1000000 − 604800).
					page = impl.getOnHereHotRes(String.valueOf(now - 7 * 24 * 3600), String.valueOf(now), cityCode, "20");
					break;
				}
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(Cons.CONN_ERROR);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			switch (msg.what) {
			case 1:
				boolean first = offset == 0;
				shown.addAll(page);
				progress.setVisibility(View.GONE);
				// An empty first answer only shows a toast; the adapter is never set, so the list
				// stays blank.
				if (first && shown.isEmpty()) {
					Toast.makeText(ResOrderMainActivity.this, "暂时没有相关数据", Toast.LENGTH_SHORT).show();
					break;
				}
				// 满一页才可能还有下一页；全城最热只有一页
				boolean more = order != HOT && page.size() >= PAGE;
				// The footer goes in before setAdapter, since older ListView versions accept
				// footers only before an adapter is set; e.g. 10 rows add it, 7 do not.
				if (first) {
					if (more) {
						listView.addFooterView(viewMore);
					}
					listView.setAdapter(adapter);
				} else {
					if (!more) {
						listView.removeFooterView(viewMore);
					}
					adapter.notifyDataSetChanged();
				}
				ismore = more;
				listFooterProgressbar.setVisibility(View.GONE);
				listFooterTextView.setText("显示更多");
				break;
			case Cons.CONN_ERROR:
				Toast.makeText(ResOrderMainActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				if (offset == 0) {
					progress.setVisibility(View.GONE);
				} else {
					// Undoes the advance so the next scroll retries the failed page; e.g. a failed
					// load at 20 puts offset back to 10, and the retry asks for 20 again.
					offset -= PAGE;
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("显示更多");
				}
				break;
			}
		}
	};
}
