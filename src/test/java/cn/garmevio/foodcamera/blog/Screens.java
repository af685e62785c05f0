package cn.garmevio.foodcamera.blog;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the user sees on the blog screens: the first view of a kind inside a view.
 */
final class Screens {
	private Screens() {
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
