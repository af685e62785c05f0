/*
 * Lists a city's areas in an ExpandableListView, loading the top-level areas on a background
 * thread at start and each group's sub-areas on its first expand. The loader threads post to
 * handler: message 1 replaces areas, message 2 stores a sub-area list in subAreas under its
 * parent's key, and both notify the adapter, which reads the two fields only on the UI thread. A
 * group with next <= 0 and every child row end the screen through pick, which writes the static
 * result fields before finish.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择区域：列出城市的区域，有子区域（next>0）的展开后再取子区域。
 * Started with the extras citycode and cityname. The pick goes back through the statics: area_id,
 * area_name and isfresh=true, which the caller reads and clears in onResume. Backing out leaves
 * them untouched. The first row, 全部地区, stands for the whole city (its key is the city code).
 */
public class SearchResultMoreAreaDlog extends Activity {

	/**
	 * Static so the values outlive this activity and the caller can read them after finish; only
	 * pick sets isfresh to true.
	 */
	public static boolean isfresh = false;
	public static String area_id = "";
	public static String area_name = "";

	private String cityCode;
	private ExpandableListView listView;
	private LinearLayout progress;
	/**
	 * Starts empty so the adapter reports zero groups until message 1 arrives.
	 */
	private List<Area> areas = new ArrayList<Area>();
	/** 子区域，按父区域 key 存放；第一项是父区域本身（"全部…"）。 */
	private HashMap<String, List<Area>> subAreas = new HashMap<String, List<Area>>();
	private AreaAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_more_area);
		Bundle bundle = getIntent().getExtras();
		cityCode = bundle.getString("citycode");
		String cityName = bundle.getString("cityname");
		TextView title = (TextView) findViewById(R.id.show_title);
		// Example: cityName "X" gives the title "X 选择区域"; a null or empty name gives just "选择区域".
		title.setText(cityName == null || cityName.equals("") ? "选择区域" : cityName + " 选择区域");
		progress = (LinearLayout) findViewById(R.id.progressbar);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ExpandableListView) findViewById(R.id.expand_listview);
		adapter = new AreaAdapter();
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				final Area area = areas.get(groupPosition);
				// Returning true consumes the click, so a group without sub-areas never expands
				// and picks itself instead.
				if (area.getNext() <= 0) {
					pick(area);
					return true;
				}
				// 第一次展开时取子区域
				if (!subAreas.containsKey(area.getKey())) {
					progress.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ArrayList<Area> subs = new SearchImpl(SearchResultMoreAreaDlog.this).getSubArea(cityCode, area.getKey());
								Area all = new Area();
								all.setKey(area.getKey());
								all.setName("全部" + area.getName());
								// The added first child carries the parent's key and name prefixed
								// with 全部, so picking it returns the parent area itself.
								subs.add(0, all);
								// Key and list travel together in one Object[] so the handler can
								// store them without the thread touching subAreas.
								handler.obtainMessage(2, new Object[] { area.getKey(), subs }).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(Cons.CONN_ERROR);
							}
						}
					}).start();
				}
				// false lets the list expand at once; its children appear when message 2 notifies
				// the adapter.
				return false;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Resolved through the same children lookup the adapter draws from, so the picked
				// Area matches the tapped row.
				pick(adapter.getChild(groupPosition, childPosition));
				return true;
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<Area> list = new SearchImpl(SearchResultMoreAreaDlog.this).getArea(cityCode, SearchResultMoreAreaDlog.this);
					Area all = new Area();
					// The first row carries the city code as its key, so picking it hands the
					// whole city to the caller.
					all.setKey(cityCode);
					all.setName("全部地区");
					list.add(0, all);
					handler.obtainMessage(1, list).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Cons.CONN_ERROR);
				}
			}
		}).start();
	}

	private void pick(Area area) {
		area_id = area.getKey();
		area_name = area.getName();
		isfresh = true;
		finish();
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared on every message, including CONN_ERROR, so a failed sub-area fetch does not
			// leave the spinner up.
			progress.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				// Only the group list is replaced; sub-area lists already stored in subAreas stay
				// under their keys.
				areas = (List<Area>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Object[] o = (Object[]) msg.obj;
				subAreas.put((String) o[0], (List<Area>) o[1]);
				adapter.notifyDataSetChanged();
				break;
			case Cons.CONN_ERROR:
				Toast.makeText(SearchResultMoreAreaDlog.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private class AreaAdapter extends BaseExpandableListAdapter {

		private List<Area> children(int groupPosition) {
			// Looked up by the group's key, so a group whose sub-areas are not yet loaded gets a
			// fresh empty list and a child count of 0.
			List<Area> subs = subAreas.get(areas.get(groupPosition).getKey());
			return subs == null ? new ArrayList<Area>() : subs;
		}

		@Override
		public int getGroupCount() {
			return areas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children(groupPosition).size();
		}

		@Override
		public Area getGroup(int groupPosition) {
			return areas.get(groupPosition);
		}

		@Override
		public Area getChild(int groupPosition, int childPosition) {
			return children(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return row(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition).getName(), convertView, parent);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return row(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition).getName(), convertView, parent);
		}

		/**
		 * Both row layouts are platform layouts with an android.R.id.text1 TextView; only its text
		 * is set, on new and recycled views alike.
		 */
		private View row(int layout, String text, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResultMoreAreaDlog.this).inflate(layout, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must be true for onChildClick to fire on child rows.
			return true;
		}
	}
}
