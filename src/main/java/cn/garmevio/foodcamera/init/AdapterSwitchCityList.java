/*
 * Supplies rows for a city-picker list: position 0 shows a header layout with the first city's
 * name, and later positions use item layouts whose background depends on their place in the group.
 * Item ids are simply the positions.
 */
package cn.garmevio.foodcamera.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.City;

import java.util.List;

public class AdapterSwitchCityList extends BaseAdapter{
	private Context context;
	private List<City> list;
	private LayoutInflater myInfater;
	

	public AdapterSwitchCityList(Context context, List<City> list) {
		super();
		this.context = context;
		this.list = list;
		myInfater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is discarded and every row is inflated anew, so a header view is never
		// reused as an item row or the reverse; the holder objects are not kept as view tags.
		convertView = null;
		
		if(position == 0) {			
			//第一项为当前经纬度所在城市名
			String showText = list.get(position).getName();
			convertView = myInfater.inflate(R.layout.switch_city_head, null);
			ViewHolderHead viewHead = new ViewHolderHead();			
			viewHead.title = (TextView) convertView.findViewById(R.id.gpscity);
			viewHead.title.setPadding(10, 0, 0, 0);			
			viewHead.title.setText(showText);
			
		}else {			
			convertView = myInfater.inflate(R.layout.switch_city_item, null);
			ViewHolderItem viewHolderItem = new ViewHolderItem();
			viewHolderItem.content = (TextView) convertView.findViewById(R.id.switchcity);
			viewHolderItem.lay = (LinearLayout) convertView.findViewById(R.id.cityitemlay);
			viewHolderItem.line = (TextView) convertView.findViewById(R.id.cityline);
			
			viewHolderItem.content.setText(list.get(position).getName());
			viewHolderItem.content.setPadding(10, 0, 0, 0);
			
			// Position 1 is checked first, so in a two-city list the only item row gets the top
			// background and a visible divider rather than the bottom style.
			if(position == 1) {
				viewHolderItem.lay.setBackgroundResource(R.drawable.setitemtopbg);
				viewHolderItem.line.setVisibility(View.VISIBLE);
			} else if((list.size() - 1) == position){
				viewHolderItem.lay.setBackgroundResource(R.drawable.setitembuttombg);
				viewHolderItem.line.setVisibility(View.GONE);
			} else {
				viewHolderItem.lay.setBackgroundResource(R.drawable.setitemmidbg);
				viewHolderItem.line.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	public final class ViewHolderItem {
		public TextView content;
		public LinearLayout lay;
		public TextView line;
	}

	public final class ViewHolderHead {
		public TextView title;
	}

}
