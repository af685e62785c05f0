/*
 * Feeds the folder list from the public Allitems list: count, item and id all come from it, and
 * each id is simply the row position. getView creates a row or reuses one and fills it through
 * initItem.
 */
package my.PickImages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the folder list; every row is a FolderListItemLayout, which FolderLayout.refreshLayout
 * relies on.
 */
public class FolderAdapter extends BaseAdapter {
	public List<FolderItemInfo> Allitems = new ArrayList<FolderItemInfo>();
	private Context mContext;

	public FolderAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return Allitems.size();
	}

	@Override
	public Object getItem(int position) {
		return Allitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderListItemLayout row;
		if (convertView == null) {
			row = new FolderListItemLayout(mContext);
		} else {
			// Safe to cast only because this adapter never creates any other kind of row.
			row = (FolderListItemLayout) convertView;
		}
		row.initItem(Allitems.get(position));
		return row;
	}
}
