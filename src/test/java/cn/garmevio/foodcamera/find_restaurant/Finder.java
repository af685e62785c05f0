package cn.garmevio.foodcamera.find_restaurant;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.ArrayList;
import java.util.List;

import host.Hub;

import static org.robolectric.Shadows.shadowOf;

/**
 * How the finder tests reach their screens: a user who chose 广州 earlier starts the app and taps
 * the home page's "find restaurant" button; and what a list shows.
 */
public final class Finder {
	private Finder() {
	}

	/** The finder's home page, hosted by the hub. */
	public static Activity open() {
		ActivityGroup hub = Regular.start();
		Hub.click(Hub.page(hub), R.id.find_restaurant);
		return Hub.page(hub);
	}

	/** In the area picker that has just opened, the user picks 越秀区, then its 北京路. */
	public static void pickBeijingRoad() {
		ExpandableListView tree = (ExpandableListView) Hub.next().findViewById(R.id.expand_listview);
		Hub.until(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 2);
		tree.performItemClick(null, 2, 2);                               // 越秀区
		Hub.until(() -> tree.getExpandableListAdapter().getChildrenCount(2) > 0);
		Hub.idle(0);
		tree.performItemClick(null, 4, 0);                               // 北京路
	}

	/** The restaurant names a list shows, in order (its header and footer rows left out). */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Restaurant) {
				titles.add(((Restaurant) row).getTitle());
			}
		}
		return titles;
	}

	/** The row the list shows at this position, scrolled into view as the user would. */
	public static View row(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		Hub.until(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The text of a view in the row the list shows at this position. */
	public static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The user scrolls the list to its last row and lets go. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Hub.idle(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
