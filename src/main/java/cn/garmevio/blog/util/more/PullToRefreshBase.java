package cn.garmevio.blog.util.more;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view that can be pulled down to refresh: it holds the refreshable view T and tells its
 * OnRefreshListener when the user asks for a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		super(context);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the view that is refreshed; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Called by the subclass when the user has pulled far enough and let go. */
	protected final void onRefreshStarted() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Text under the header title, e.g. the time of the last refresh. */
	public abstract void setLastUpdatedLabel(CharSequence label);

	/** Ends the refreshing state once the new data is shown. */
	public abstract void onRefreshComplete();
}
