package my.PickImages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Cells of a folder's picture grid; every cell is an ImageListItemLayout, which the layouts'
 * refreshLayout relies on.
 */
public class ImageAdapter extends ArrayAdapter<ImageItemInfo> {

	public ImageAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageListItemLayout cell;
		if (convertView == null) {
			cell = new ImageListItemLayout(getContext());
		} else {
			cell = (ImageListItemLayout) convertView;
		}
		cell.initItem(getItem(position));
		return cell;
	}
}
