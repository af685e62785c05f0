/*
 * Adapter for the about screen's list of two fixed text rows, the version line and the
 * description, each shown in one inflated row view.
 */
package cn.garmevio.foodcamera.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

/**
 * 关于页的列表：版本号、软件介绍。
 */
public class AboutListAdatper extends BaseAdapter {

	private Context context;
	private String[] rows;

	public AboutListAdatper(Context context) {
		this.context = context;
		// Rows are read from resources once here, so getCount is always 2.
		rows = new String[] { "版本：" + context.getString(R.string.versionName), context.getString(R.string.about_describe) };
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(int position) {
		return rows[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.about_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text1)).setText(rows[position]);
		return convertView;
	}
}
