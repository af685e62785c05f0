/*
 * Wraps the @ screen's pull-to-refresh list in PullToRefreshBase: the inner list's own refresh
 * callback becomes the base class's listener call, and label and completion calls are passed down
 * to that list.
 */
package cn.garmevio.blog.util;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.garmevio.blog.util.more.PullToRefreshBase;
import cn.garmevio.foodcamera.blog.at.PullToRefreshListView;

/**
 * Pull-to-refresh list of the blog screens. The pulling itself is done by the @ screen's
 * PullToRefreshListView, which is the refreshable view here.
 */
public class BlogRefreshListView extends PullToRefreshBase<ListView> {

	public BlogRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		PullToRefreshListView listView = new PullToRefreshListView(context);
		// A finished pull on the inner list becomes onRefreshStarted, which tells this view's
		// OnRefreshListener.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				onRefreshStarted();
			}
		});
		return listView;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * The cast holds because createRefreshableView builds a PullToRefreshListView, the only view
	 * it ever returns.
	 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		((PullToRefreshListView) getRefreshableView()).setLastUpdated(label);
	}

	@Override
	public void onRefreshComplete() {
		((PullToRefreshListView) getRefreshableView()).onRefreshComplete();
	}
}
