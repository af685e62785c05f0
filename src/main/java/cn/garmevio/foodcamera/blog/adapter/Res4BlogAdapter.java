/*
 * List adapter that shows each Res4Blog of the given list as one blog_res_item row with its title
 * and address.
 */
package cn.garmevio.foodcamera.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;

import java.util.List;

/**
 * Rows of the restaurant pickers: the restaurant's name and address.
 */
public class Res4BlogAdapter extends BaseAdapter {

	private List<Res4Blog> mDatas;
	private LayoutInflater mInflater;

	public Res4BlogAdapter(Context ctx, List<Res4Blog> datas) {
		// The list is kept by reference, so changes to it show after notifyDataSetChanged.
		mDatas = datas;
		mInflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay the same when the list changes.
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// Rows are built once and recycled; each call only sets the two texts.
			v = mInflater.inflate(R.layout.blog_res_item, null);
		}
		Res4Blog item = mDatas.get(position);
		((TextView) v.findViewById(R.id.res_item_title)).setText(item.getTitle());
		((TextView) v.findViewById(R.id.res_item_address)).setText(item.getAddress());
		return v;
	}
}
