/*
 * Binds each Restaurant of the shared list to a search_result_item row and keeps each row's
 * looked-up views in a ViewHolderItem stored in its tag, so recycled rows skip findViewById.
 * getView truncates long titles, shows the join, pepsi and discount icons from the restaurant's
 * flags, maps star text to a drawable through starRes, and shows distance only when the context's
 * class name contains "NearActivity".
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.List;

/**
 * 餐厅列表行：店名、星级、人均、菜系、商圈、加盟/百事/优惠图标，附近列表里另显示距离。
 * The list is held by reference: callers append to it and call notifyDataSetChanged. Rows take no
 * clicks of their own; the callers' OnItemClickListener casts getItemAtPosition to Restaurant.
 */
public class SearchResultListAdapter extends BaseAdapter {

	private Context context;
	private List<Restaurant> restaurants;

	/**
	 * Filled once when a row is inflated and kept with setTag; reused rows get it back through
	 * getTag.
	 */
	public final class ViewHolderItem {
		public TextView title;
		public ImageView image;
		public TextView average;
		public TextView dish;
		public TextView circle;
		public ImageView join;
		public ImageView pepsi;
		public ImageView discount;
		public TextView distance;
	}

	/**
	 * handler is the caller's UI handler; the rows post nothing to it.
	 */
	public SearchResultListAdapter(Context context, List<Restaurant> restaurants, Handler handler) {
		this.context = context;
		this.restaurants = restaurants;
	}

	@Override
	public int getCount() {
		return restaurants.size();
	}

	@Override
	public Object getItem(int position) {
		return restaurants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow a restaurant when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holder;
		if (convertView == null) {
			holder = new ViewHolderItem();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			TextPaint tp = holder.title.getPaint();
			// Set once per inflated row; recycled rows keep the bold paint.
			tp.setFakeBoldText(true);
			holder.image = (ImageView) convertView.findViewById(R.id.star);
			holder.average = (TextView) convertView.findViewById(R.id.average);
			holder.dish = (TextView) convertView.findViewById(R.id.dish);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			holder.join = (ImageView) convertView.findViewById(R.id.join);
			holder.pepsi = (ImageView) convertView.findViewById(R.id.pepsi);
			holder.discount = (ImageView) convertView.findViewById(R.id.discount);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		Restaurant res = restaurants.get(position);
		// 店名超过18个字截断
		String title = res.getTitle() == null ? "" : res.getTitle();
		// Example: a 20-character title shows its first 18 characters plus "...", 21 characters in
		// all.
		if (title.length() > 18) {
			holder.title.setText(title.substring(0, 18) + "...");
		} else {
			holder.title.setText(title);
		}
		// vouch and pepsi stay null when the reply leaves them out
		holder.join.setVisibility(Integer.valueOf(1).equals(res.getVouch()) ? View.VISIBLE : View.GONE);
		holder.pepsi.setVisibility(Integer.valueOf(1).equals(res.getPepsi()) ? View.VISIBLE : View.GONE);
		holder.discount.setVisibility(res.getDiscount() == 1 ? View.VISIBLE : View.GONE);
		holder.image.setImageResource(starRes(res.getStar()));
		holder.average.setText("人均：" + res.getAverage());
		holder.dish.setText(res.getDish());
		holder.circle.setText(res.getArea());
		// 只有附近餐厅列表显示距离
		if (context.getClass().toString().contains("NearActivity")) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(res.getDistance() + "米");
		} else {
			holder.distance.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Star text 1 to 5 picks x1..x5; anything else, empty or not a whole number included, shows x0.
	 */
	private static int starRes(String star) {
		// Indexes 1 to 5 match the star count; x0 at index 0 is reached only through the fallback
		// below.
		int[] stars = { R.drawable.x0, R.drawable.x1, R.drawable.x2, R.drawable.x3, R.drawable.x4, R.drawable.x5 };
		try {
			// Example: " 3 " trims to 3 and shows x3, "6" fails the range check and shows x0, and
			// a null star throws inside the try and also shows x0.
			int n = Integer.parseInt(star.trim());
			if (n >= 1 && n <= 5) {
				return stars[n];
			}
		} catch (Exception e) {
		}
		return R.drawable.x0;
	}
}
