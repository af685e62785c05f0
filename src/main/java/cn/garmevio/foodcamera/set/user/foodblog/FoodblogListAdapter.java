/*
 * Binds FoodBlog items to list rows that show each title and an image loaded through
 * AsyncLoadImageService, with a placeholder until the bitmap arrives. It holds the caller's list
 * itself, so items appended there show up after notifyDataSetChanged. Tapping a row hands the blog
 * id and title, plus FoodblogActivity.uid, to WebViewActivity through its static fields and then
 * starts it.
 */
package cn.garmevio.foodcamera.set.user.foodblog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;

import java.util.List;

public class FoodblogListAdapter extends BaseAdapter {
	List<FoodBlog> blogs;
	private Context context;
	private AsyncLoadImageService asyncImgLoader;
	private ListView listview;

	class CustomView {
		TextView userNameText;
		TextView userLoactionText; // 位置
		ImageView userIconView;
		Button setFollowButton; // 设置关注按钮
	}

	public FoodblogListAdapter(List<FoodBlog> blogs, Context context,
			AsyncLoadImageService asyncImgLoader, ListView listview) {
		this.blogs = blogs;
		this.context = context;
		this.asyncImgLoader = asyncImgLoader;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return blogs == null ? 0 : blogs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FoodBlog b = blogs.get(position);
		CustomView cv;
		if (convertView == null) {
			cv = new CustomView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommenditem, null);
			cv.userNameText = (TextView) convertView
					.findViewById(R.id.follow_userName);
			cv.userIconView = (ImageView) convertView
					.findViewById(R.id.follow_userIcon);
			cv.userLoactionText = (TextView) convertView
					.findViewById(R.id.follow_userLocation);
			cv.setFollowButton = (Button) convertView
					.findViewById(R.id.set_follow_button);
			convertView.setTag(cv);
		} else {
			cv = (CustomView) convertView.getTag();
		}
		// The listener is replaced on every bind so it captures this position's item; otherwise a
		// recycled row would open the item it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.bid = b.getId();
				WebViewActivity.aid = FoodblogActivity.uid;
				WebViewActivity.blogtitle=b.getTitle();
				context.startActivity(new Intent(context,
						WebViewActivity.class));
			}
		});
		cv.userNameText.setText(b.getTitle());

		// The URL tag lets the callback find this view in the ListView; once the row is recycled
		// for another URL the lookup no longer matches, so a late bitmap does not land on the
		// wrong row.
		cv.userIconView.setTag(b.getImageurl());
		Bitmap drawUserIcon2 = asyncImgLoader.loadBitmap(b.getImageurl(),
				new AsyncLoadImageService.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listview
								.findViewWithTag(b.getImageurl());
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				}, true, false, 300);
		// A null result means the bitmap is not ready yet; setting the placeholder also clears
		// whatever image a recycled row showed before.
		if (drawUserIcon2 == null) {
			cv.userIconView.setImageResource(R.drawable.poco);

		} else {
			cv.userIconView.setImageBitmap(drawUserIcon2);
		}

		return convertView;
	}
}
