package cn.garmevio.blog.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

/**
 * The common look of the blog lists: the rows draw their own divider line and the screen's
 * background shows through.
 */
public class ListViewUtil {

	public static void init(ListView listView) {
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
}
