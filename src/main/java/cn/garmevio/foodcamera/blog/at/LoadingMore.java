package cn.garmevio.foodcamera.blog.at;

/**
 * Tells the @ screen that JsonParser has read one page of followed users, so it can ask for the
 * next page or save the whole list.
 */
public class LoadingMore {

	public interface OnLoadListener {
		public void loadingmore();
	}

	private static OnLoadListener mListener;

	public static void setOnLoadListener(OnLoadListener listener) {
		mListener = listener;
	}

	/**
	 * Runs the listener once. It is dropped before it runs, so a listener set for one account's
	 * download never answers for another account.
	 */
	public static void loadMore() {
		OnLoadListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.loadingmore();
		}
	}
}
