/*
 * Binds a list of per-day post groups to list rows. Each row shows the day's year-month and day of
 * month, plus a weekday label that getWeekB computes from the date text. Each row also holds a
 * GridView whose GVadapter lays that day's posts side by side, one column per post, in a container
 * sized to a fixed width per post. Post images come from the shared AsyncLoadImageService, whose
 * callback finds the target ImageView by its URL tag in the outer ListView. Tapping a post hands
 * it to BlogItem through a static field and then starts that activity.
 */
package cn.garmevio.foodcamera.set.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.BlogItem;
import cn.garmevio.foodcamera.blog.util.TextViewHtmlUtil;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;
import cn.garmevio.foodcamera.init.Screen;

import java.util.List;

/*
 * 适配器
 */
public class UserInfoListAdapter extends BaseAdapter {
	private List<BlogTimeBean> indexPPs;
	private Context context;
	private AsyncLoadImageService asyncImgLoader;
	/**
	 * The outer ListView, which GVadapter's image callbacks search for the ImageView tagged with a
	 * loaded URL.
	 */
	private ListView listview;

	public UserInfoListAdapter(List<BlogTimeBean> indexPPs, Context context,
			AsyncLoadImageService asyncImgLoader, ListView listview) {
		this.indexPPs = indexPPs;
		this.context = context;
		this.asyncImgLoader = asyncImgLoader;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return indexPPs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holds one row's views in the row's tag, so a recycled convertView is rebound without calling
	 * findViewById again.
	 */
	class CustomView {
		TextView ztname;
		TextView ztday;
		TextView ztweek;
		LinearLayout showlay;
		GridView gv;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BlogTimeBean dayBlogs = indexPPs.get(position);
		CustomView customView;
		// A null convertView means no row can be recycled, so the layout is inflated once and its
		// views are cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			customView = new CustomView();
			convertView =LayoutInflater.from(context).inflate(R.layout.userinfolist_item, null);
			
			customView.ztname = (TextView)convertView .findViewById(R.id.ztname);
			customView.ztday = (TextView) convertView.findViewById(R.id.ztday);
			customView.ztweek = (TextView)convertView .findViewById(R.id.ztweek);
			customView.showlay=(LinearLayout) convertView.findViewById(R.id.llPlayback);
			customView.gv=(GridView)convertView.findViewById(R.id.gv);
			convertView.setTag(customView);
		} else {
			customView = (CustomView) convertView.getTag();
		}
		// getDate must hold at least ten characters in year-month-day form, with the year at 0-3,
		// the month at 5-6 and the day at 8-9; a shorter string throws
		// StringIndexOutOfBoundsException here.
		String s=dayBlogs.getDate().substring(0, 10);
		
		String temp=getWeekB(s);
		customView.ztname.setText(dayBlogs.getDate().substring(0, 7));
		customView.ztweek.setText(temp+"\n"+dayBlogs.getDate().substring(0, 7));
		customView.ztday.setText(dayBlogs.getDate().substring(8, 10));
		customView.gv.getLayoutParams();
		// One column per post keeps the whole day on a single grid row; the grid's visible width
		// comes from showlay below.
		customView.gv.setNumColumns(dayBlogs.getBlogs().size());
		Screen sr=new Screen(context);
		 // The width is Screen.dip2px(120) times the post count, so a day with 3 posts gets three
		 // times the single-post width; the params are set back so the new width takes effect.
		 ViewGroup.LayoutParams lp = customView.showlay.getLayoutParams();  
		 lp.width=sr.dip2px(120)*dayBlogs.getBlogs().size();
		 customView.showlay.setLayoutParams(lp);
		 // A fresh GVadapter is attached on every bind, so a recycled row never keeps the previous
		 // day's posts.
		 customView.gv.setAdapter(new GVadapter(dayBlogs.getBlogs(), ""));

		return convertView;
	}
	
	/**
	 * Returns a three-letter weekday using a form of Zeller's congruence. iT is the century (the
	 * first two digits) and iY the year within it. January and February count as months 13 and 14
	 * of the previous year.
	 */
	private String getWeekB(String date) {
		int iY, iM, iD, iW, iT, off;  
		String show="";
		iT = Integer.parseInt(date.substring(0, 2)); //获取世纪  
		iY = Integer.parseInt(date.substring(2, 4)); //获取年份后两位  
		iM = Integer.parseInt(date.substring(5, 7)); //获取月份  
		iD = Integer.parseInt(date.substring(8, 10)); //获取日  
		off= Integer.parseInt(date.substring(2, 4)); //获取年份后两位  
		if (iM == 1) {  
			iM = 13;  
			iY += -1;  
		} 
		else if (iM == 2) {  
			iM = 14;  
			iY += -1;  
		}  

		// Zeller's congruence, 0 = Sunday
		iW = (iY + iY / 4 + iT / 4 - iT * 2 + 26 * (iM + 1) / 10 + iD - 1) % 7;  
		String code = "";
		if (off < 10)
			code = "0" + off;
		else
			code = off + "";
		// Java's % keeps the dividend's sign, so iW lies between -6 and 6. Adding 7 to zero or a
		// negative maps it into 1..7: for example -1 becomes 6 (SAT) and 0 becomes 7 (SUN), in
		// line with 0 = Sunday.
		if (iW <= 0)
			iW += 7;
		switch (iW) {
		case 1:
			show="MON";
			break;
		case 2:
			show="TUE";
			break;
		case 3:
			show="WED";
			break;
		case 4:
			show="THU";
			break;
		case 5:
			show="FRI";
			break;
		case 6:
			show="SAT";
			break;
		case 7:
			show="SUN";
			break;
		default:
			show="SUN";
			break;
		}
		return show;
	}
	/**
	 * Adapter for one day's posts inside a row's GridView; it reuses the outer adapter's context,
	 * image loader and ListView.
	 */
	class GVadapter extends BaseAdapter {
		List<BlogData> blogs;
		String type;

     public GVadapter(List<BlogData> blogs, String type) {
			this.blogs = blogs;
			this.type = type;
		}

		class CustomView {
			ImageView faceimg;
			TextView facetext;
			TextView str;
		}

		@Override
		public int getCount() {
			return blogs.size();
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
			final BlogData blog = blogs.get(position);
			// The holder is created only for a fresh cell; the block below then reads it back from
			// the tag in both cases and rebinds every field.
			if (convertView == null) {
				CustomView customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.userinfogridview_item, null);
				customView.str = (TextView) convertView.findViewById(R.id.str);
				customView.faceimg = (ImageView) convertView.findViewById(R.id.faceimg);
				 customView.facetext = (TextView) convertView.findViewById(R.id.facetext);
				convertView.setTag(customView);
			}
			{
				CustomView customView = (CustomView) convertView.getTag();
				customView.facetext.setText(blog.getContent());
				TextViewHtmlUtil.cleanAnchor(customView.facetext);
				// An empty image URL makes a text-only cell, with the text shown and the image
				// hidden; any other URL shows the image and hides the text.
				if (blog.getImageUrl().equals("")) {
					customView.faceimg.setImageResource(R.drawable.onlytext);
					
					// Text longer than 10 characters is cut to its first 10 plus "...", so a
					// 15-character text becomes 13 characters; the cut applies to the text as it
					// stands after cleanAnchor.
					if (customView.facetext.getText().toString()!=null&&customView.facetext.getText().toString().length()>10) {
						customView.facetext.setText(customView.facetext.getText().toString().substring(0, 10)+"...");
					}else{
						customView.facetext.setText(customView.facetext.getText().toString());
					}
					customView.facetext.setVisibility(View.VISIBLE);
					customView.faceimg.setVisibility(View.GONE);
					
				}else{
					// The URL tag lets the callback find this view later; once the cell is
					// recycled for another URL the lookup no longer matches, so a late bitmap is
					// not applied there.
					customView.faceimg.setTag(blog.getImageUrl());
					Bitmap drawUserIcon2 = asyncImgLoader.loadBitmap(blog.getImageUrl(),
							new AsyncLoadImageService.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) listview
											.findViewWithTag(blog.getImageUrl());
									if (imageViewByTag != null) {
										imageViewByTag.setImageBitmap(imageBitmap);
									}
								}
							}, true, false, 200);
					// A non-null return is a bitmap that is already available and is shown at
					// once; on null the cell waits for the callback.
					if (drawUserIcon2 != null) {
						customView.faceimg.setImageBitmap(drawUserIcon2);
					}
					customView.facetext.setVisibility(View.GONE);
					customView.faceimg.setVisibility(View.VISIBLE);
				}
				// Both views open the same post, so a tap works whichever one is visible; the post
				// reaches BlogItem through the static BlogItem.blog field set just before the
				// start.
				customView.facetext.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BlogItem.blog = blog;
						context.startActivity(new Intent(context,BlogItem.class));
					}
				});
				customView.faceimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BlogItem.blog = blog;
						context.startActivity(new Intent(context,BlogItem.class));
					}
				});
				
				
			}

			return convertView;
		}
	}
	
	

	
}
