/*
 * Builds the category search screen: a keyword box, four fixed rows, and rows for hot keywords,
 * circles and dishes that are loaded off the UI thread. onCreate reads the city from the
 * "gpscitycode" preferences and starts a thread that fetches hot keys and circles/dishes through
 * SearchImpl, then posts message 1 so handler fills the three layouts on the UI thread. The "more"
 * rows call loadMore, which fetches every circle or dish once, caches the result in a field and
 * posts 2 or 3 to open a list dialog. Each pick builds its Intent with resultIntent plus extras
 * for SearchResultActivity; the area row instead starts SearchResultMoreAreaDlog and lets onResume
 * read its statics.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Circle;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.HotSearchKey;
import cn.garmevio.foodcamera.find_restaurant.bean.List_Circles_Dishs;
import cn.garmevio.foodcamera.find_restaurant.resOrder.hot.Hot_Dish_Food_Adpter;
import cn.garmevio.foodcamera.set.user.LoginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类搜索：关键字、热门搜索、热门商圈、热门菜系、区域，以及百事餐厅、编辑推荐、我喜欢的餐厅。
 * Every choice opens SearchResultActivity with the extras it reads and sets the statics it
 * checks (SearchResultActivity.isshow3p, Cons.isKeys, Cons.isonleyKey); it resets them in its
 * onDestroy.
 */
public class SearchMainActivity extends Activity {

	/**
	 * Sent as the ispepsires extra only by the 百事餐厅 row; resultIntent puts "no" under the same key
	 * for every other result page.
	 */
	private static final String PEPSI = "#ispepsi_poco_xw#";
	private SearchImpl searchImpl;
	private String cityCode;
	private String cityName;
	private EditText searchText;
	private LinearLayout hotKeyLay;
	private LinearLayout circleLay;
	private LinearLayout dishLay;
	private LinearLayout progress;
	/**
	 * hotKeys and circlesDishs are written by the loader thread and read in fillLists only after
	 * message 1 arrives on the UI thread.
	 */
	private List<HotSearchKey> hotKeys;
	private List_Circles_Dishs circlesDishs;
	/**
	 * Cache for loadMore: stays null until the first fetch succeeds, so a failed fetch is retried
	 * on the next tap.
	 */
	private List<Circle> allCircles;
	private List<Dish> allDishs;
	/** 等待区域选择页返回 */
	private boolean waitArea = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		// Falls back to "000000" when no city was saved, and that value goes to every fetch as is.
		cityCode = getSharedPreferences("gpscitycode", MODE_PRIVATE).getString("citycode", "000000");
		cityName = getSharedPreferences("gpscitycode", MODE_PRIVATE).getString("cityname", "");
		searchImpl = new SearchImpl(this);

		TextView title = (TextView) findViewById(R.id.show_title_search_main);
		title.setText("分类搜索[" + cityName + "]");
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchText = (EditText) findViewById(R.id.searchtext);
		Button searchButton = (Button) findViewById(R.id.searchbutton);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and gets the toast
				// instead of a search.
				String key = searchText.getText().toString().trim();
				if (key.equals("")) {
					Toast.makeText(SearchMainActivity.this, "请输入关键词搜索", Toast.LENGTH_SHORT).show();
				} else {
					searchKey(key);
				}
			}
		});
		hotKeyLay = (LinearLayout) findViewById(R.id.search_main_list2);
		circleLay = (LinearLayout) findViewById(R.id.search_main_list3);
		dishLay = (LinearLayout) findViewById(R.id.search_main_list4);
		progress = (LinearLayout) findViewById(R.id.progressbar);

		LinearLayout addition = (LinearLayout) findViewById(R.id.search_main_addition);
		// The true flag shows the pepsi_lg icon; it is the only row added with it.
		addRow(addition, "百事餐厅", true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = resultIntent("百事餐厅");
				i.putExtra("ispepsires", PEPSI);
				startActivity(i);
			}
		});
		addRow(addition, "编辑推荐", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = resultIntent("编辑推荐");
				i.putExtra("MES", "POP_RES");
				startActivity(i);
			}
		});
		addRow(addition, "我喜欢的餐厅", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// user_favor_res.php 以关键字位置传 uid
				String pocoId = getSharedPreferences("POCOer", MODE_PRIVATE).getString("POCOID", "400");
				// The preference default is "400", so a missing POCOID leads to the login dialog
				// and no result page is started.
				if (pocoId.equals("400")) {
					LoginDialog.dialog(SearchMainActivity.this, SearchMainActivity.this);
					return;
				}
				Cons.isKeys = true;
				Intent i = resultIntent("我喜欢的餐厅");
				i.putExtra("hotsearchkeyword", pocoId);
				i.putExtra("MES", "MYLOVERES");
				startActivity(i);
			}
		});
		addRow(addition, "按区域查找", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks that the next onResume should look at the picker's statics; resumes after
				// any other screen leave them alone.
				waitArea = true;
				Intent intent = new Intent(SearchMainActivity.this, SearchResultMoreAreaDlog.class);
				intent.putExtra("citycode", cityCode);
				intent.putExtra("cityname", cityName);
				startActivity(intent);
			}
		});

		// Both fetches must succeed before message 1 is sent; an exception in either posts
		// CONN_ERROR, and the lists stay empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					hotKeys = searchImpl.getHotkey();
					circlesDishs = searchImpl.getCircleAndDish(cityCode);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Cons.CONN_ERROR);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isfresh is set only when an area is picked, so backing out of the picker starts nothing
		// here; clearing both flags keeps a later resume from opening the result page again.
		if (waitArea && SearchResultMoreAreaDlog.isfresh) {
			SearchResultMoreAreaDlog.isfresh = false;
			waitArea = false;
			SearchResultActivity.isshow3p = true;
			Intent i = resultIntent(SearchResultMoreAreaDlog.area_name);
			i.putExtra("area_code", SearchResultMoreAreaDlog.area_id);
			i.putExtra("activity_top_title", SearchResultMoreAreaDlog.area_name);
			// Same "noforme" value searchCircle sends, for both area and circle results.
			i.putExtra("showallarea", "noforme");
			startActivity(i);
		}
	}

	/**
	 * Extras every result page needs; title goes under the "" key, which the result page shows as
	 * its title.
	 */
	private Intent resultIntent(String title) {
		Intent i = new Intent(this, SearchResultActivity.class);
		// Default for every result page; a later putExtra with the same key, as in the 百事餐厅 row,
		// replaces it.
		i.putExtra("ispepsires", "no");
		i.putExtra("cityname", cityName);
		i.putExtra("", title);
		return i;
	}

	/**
	 * Shared by the search button and every hot keyword row, so both set the same statics and
	 * extras.
	 */
	private void searchKey(String key) {
		Cons.isKeys = true;
		SearchResultActivity.isshow3p = true;
		Intent i = resultIntent(key);
		i.putExtra("hotsearchkeyword", key);
		i.putExtra("activity_top_title", key);
		startActivity(i);
	}

	private void searchCircle(Circle circle) {
		SearchResultActivity.isshow3p = true;
		Intent i = resultIntent(circle.getName());
		i.putExtra("circleCode", circle.getKey());
		i.putExtra("activity_top_title", circle.getName());
		i.putExtra("showallarea", "noforme");
		startActivity(i);
	}

	/**
	 * A dish is passed by its label: the result page matches it against its cuisine spinner. A hot
	 * dish (onlyKey) is also searched as a keyword, since it need not be one of the spinner labels.
	 */
	private void searchDish(Dish dish, int position, boolean onlyKey) {
		SearchResultActivity.isshow3p = true;
		Intent i = resultIntent(dish.getName());
		// onlyKey is true for the hot dish rows built in fillLists and false for picks from the
		// full dish dialog.
		if (onlyKey) {
			Cons.isKeys = true;
			Cons.isonleyKey = true;
			i.putExtra("hotsearchkeyword", dish.getName());
		}
		i.putExtra("searchdishid", dish.getName());
		// The index is within whichever list the dish came from, the hot dish list or allDishs, so
		// the same number can mean different dishes.
		i.putExtra("Selected", position);
		startActivity(i);
	}

	private View addRow(LinearLayout parent, String text, boolean pepsi, OnClickListener l) {
		// Inflated against parent but not attached, so the parent's layout params apply; addView
		// then adds it once.
		View row = LayoutInflater.from(this).inflate(R.layout.search_main_item, parent, false);
		((TextView) row.findViewById(R.id.search_main_item_textview)).setText(text);
		row.findViewById(R.id.pepsi_lg).setVisibility(pepsi ? View.VISIBLE : View.GONE);
		row.setOnClickListener(l);
		parent.addView(row);
		return row;
	}

	private void fillLists() {
		for (final HotSearchKey key : hotKeys) {
			addRow(hotKeyLay, key.getKeyword(), false, new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchKey(key.getKeyword());
				}
			});
		}
		// Circles and dishes may be null and are skipped; the "更多商圈" and "更多菜系" rows are appended
		// either way.
		if (circlesDishs.getCircles() != null) {
			for (final Circle circle : circlesDishs.getCircles()) {
				addRow(circleLay, circle.getName(), false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						searchCircle(circle);
					}
				});
			}
		}
		addRow(circleLay, "更多商圈", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore(2);
			}
		});
		if (circlesDishs.getDishs() != null) {
			final List<Dish> dishs = circlesDishs.getDishs();
			for (int i = 0; i < dishs.size(); i++) {
				// Copied into a final local so each listener keeps its own index instead of the
				// loop variable.
				final int position = i;
				addRow(dishLay, dishs.get(i).getName(), false, new OnClickListener() {
					@Override
					public void onClick(View v) {
						searchDish(dishs.get(position), position, true);
					}
				});
			}
		}
		addRow(dishLay, "更多菜系", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore(3);
			}
		});
	}

	/**
	 * 2: all circles of the city (rank 0), 3: all dishes of the city; fetched once, then shown.
	 */
	private void loadMore(final int what) {
		// A cached list skips the network: the message is posted at once and the dialog opens from
		// the field.
		if ((what == 2 && allCircles != null) || (what == 3 && allDishs != null)) {
			handler.sendEmptyMessage(what);
			return;
		}
		// Hidden again by handler, which clears progress on every message, including CONN_ERROR.
		progress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (what == 2) {
						allCircles = searchImpl.getHotCircle(cityCode, 0);
					} else {
						allDishs = searchImpl.getDishs(cityCode, "food", SearchMainActivity.this);
					}
					handler.sendEmptyMessage(what);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Cons.CONN_ERROR);
				}
			}
		}).start();
	}

	private void showCircles() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.search_main_more_area);
		final ListView list = (ListView) dialog.findViewById(R.id.listview);
		View head = LayoutInflater.from(this).inflate(R.layout.findres_seachkey_item_forhead_dlog, list, false);
		((TextView) head.findViewById(R.id.search_main_item_header_textview_other)).setText(cityName + "全部商圈");
		// The header is not selectable but still takes list position 0, which is why clicks
		// subtract getHeaderViewsCount.
		list.addHeaderView(head, null, false);
		List<String> names = new ArrayList<String>();
		for (Circle c : allCircles) {
			names.add(c.getName());
		}
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.findres_seachkey_item_dlog, R.id.res_item_title, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Example: with one header, a tap on the first circle gives position 1, and 1 - 1
				// = 0 picks allCircles.get(0).
				searchCircle(allCircles.get(position - list.getHeaderViewsCount()));
			}
		});
		dialog.show();
	}

	private void showDishs() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.search_main_more_dish);
		final ListView list = (ListView) dialog.findViewById(R.id.dish_listvieiw);
		View head = LayoutInflater.from(this).inflate(R.layout.findres_seachkey_item_forhead, list, false);
		((TextView) head.findViewById(R.id.search_main_item_header_textview)).setText("全部菜系");
		list.addHeaderView(head, null, false);
		list.setAdapter(new Hot_Dish_Food_Adpter(this, allDishs));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Same header offset as in showCircles; p indexes allDishs and is also sent as the
				// Selected extra.
				int p = position - list.getHeaderViewsCount();
				searchDish(allDishs.get(p), p, false);
			}
		});
		dialog.show();
	}

	/**
	 * Built when the activity is created on the main thread, so messages from the loader threads
	 * are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				fillLists();
				break;
			case 2:
				showCircles();
				break;
			case 3:
				showDishs();
				break;
			case Cons.CONN_ERROR:
				Toast.makeText(SearchMainActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
