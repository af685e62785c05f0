/*
 * Shows each dish's name in a list row, reusing rows through a holder object stored as the row's
 * tag so that reused rows skip the findViewById lookups.
 */
package cn.garmevio.foodcamera.find_restaurant.resOrder.hot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;

import java.util.List;

public class Hot_Dish_Food_Adpter extends BaseAdapter {

	Context context;
	List<Dish> dishs;
	
	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the holder of
	 * the row currently being bound.
	 */
	private CustomLayout cLayout;
	
	public Hot_Dish_Food_Adpter(Context context, List<Dish> dishs) {
		this.context = context;
		this.dishs = dishs;
	}

	@Override
	public int getCount() {
		return dishs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself rather than the Dish, so callers who need the dish
		// must index dishs themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
		     cLayout = new CustomLayout();
			// Inflated without a parent; the row is created only when the list has no recycled
			// view to offer, and its holder is kept in the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.search_main_item, null);
			cLayout.textView =(TextView) convertView.findViewById(R.id.search_main_item_textview);
			cLayout.pepsi_lg = (ImageView)convertView.findViewById(R.id.pepsi_lg);
			convertView.setTag(cLayout);
		} else {
			cLayout = (CustomLayout)convertView.getTag();
		}
		cLayout.textView.setText(dishs.get(position).getName());
		return convertView;
	}
	
	class CustomLayout
	{
		TextView textView;
        ImageView pepsiV;
        ImageView pepsi_lg;
	}

}
