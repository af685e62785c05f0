/*
 * Adapter for a ListView where each row shows two dishes: the first and last FoodInfoData of one
 * FoodResPhotoBean. Each slot gets a title and an image loaded through the shared
 * AsyncLoadImageService with rounded corners at width 300. Tapping an image opens
 * WorkOtherActivity with that entry's blog id, user id and the restaurant id. When the first and
 * last entries share a blog id, the second slot is hidden. Loaded images are matched back to views
 * through the URL stored as the view tag, because rows are recycled while downloads run.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.foodWon.WorkOtherActivity;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;

import java.util.List;

public class ResPhotoAdapter extends BaseAdapter{
	
	private List<FoodResPhotoBean> applist;
	private Context context;
	private AsyncLoadImageService asyncImgLoader;
	private String resid;
	private ListView listview;

	public ResPhotoAdapter(String resid, List<FoodResPhotoBean> list,Context context,AsyncLoadImageService asyncImgLoader, ListView listview){
		this.resid = resid;
		this.applist = list;
		this.context = context;
		this.asyncImgLoader = asyncImgLoader;
		this.listview = listview;
	}
	
	@Override
	public int getCount() {
		return applist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final FoodResPhotoBean app = applist.get(position);
		// Each bean's list must hold at least one entry, or get(0) throws. With a single entry,
		// first and last are the same object.
		final FoodInfoData firstBlog = app.getBean().get(0);//第一条记录
		final FoodInfoData lastBlog = app.getBean().get(app.getBean().size()-1);//最后一条记录

		final CustomView customView ;
		// View-holder pattern: the child views are looked up once and kept in the row's tag for
		// reuse.
		if (convertView == null) 
		{
			customView = new CustomView();
			convertView = LayoutInflater.from(context).inflate( R.layout.food_other_item, null);
			
			customView.name1 = (TextView) convertView.findViewById(R.id.tv01);
			customView.name2 = (TextView) convertView.findViewById(R.id.tv02);
			customView.img1 = (ImageView) convertView.findViewById(R.id.iv01);
			customView.img2 = (ImageView) convertView.findViewById(R.id.iv02);
			
			convertView.setTag(customView);
		} 
		else 
		{
			customView = (CustomView) convertView.getTag();
		}
		customView.name1.setText(firstBlog.getTitle());//第一个菜名
		
		customView.img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WorkOtherActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", firstBlog.getBlogId());
				bundle.putString("userid", firstBlog.getUserId());
				bundle.putString("restautid", resid);
				
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		//绑定操作
		customView.img1.setTag(firstBlog.getImageUrl());
		// The URL is set as the tag before loading, so the callback can find whichever view
		// currently shows this URL. If the row has since been recycled for another URL, the lookup
		// returns null and the bitmap is dropped.
		Bitmap drawUserIcon1 = asyncImgLoader.loadBitmap(firstBlog.getImageUrl(),
				new AsyncLoadImageService.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// The view is looked up again here instead of using customView, because
						// that holder may now belong to a different position.
						ImageView imageViewByTag = (ImageView) listview.findViewWithTag(firstBlog.getImageUrl());
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				}, true, false, 300);
		// null means the bitmap is loading in the background. The placeholder stays until the
		// callback sets the image.
		if (drawUserIcon1 == null) {
			customView.img1.setImageResource(R.drawable.loading_other);
		} else {
			customView.img1.setImageBitmap(drawUserIcon1);
		}

		// The blog ids are compared with equals, so a null blog id on the last entry would throw
		// here.
		if(lastBlog.getBlogId().equals(firstBlog.getBlogId())){//最后一条==第一条，不显示第二条记录
			customView.name2.setVisibility(View.INVISIBLE);
			customView.img2.setVisibility(View.INVISIBLE);
		}else{
			customView.name2.setVisibility(View.VISIBLE);
			customView.img2.setVisibility(View.VISIBLE);
		}
		customView.name2.setText(lastBlog.getTitle());//最后一个菜名
		customView.img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WorkOtherActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", lastBlog.getBlogId());
				bundle.putString("userid", lastBlog.getUserId());
				bundle.putString("restautid", resid);
				
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		//绑定最后一条
		customView.img2.setTag(lastBlog.getImageUrl());
		Bitmap drawUserIcon2 = asyncImgLoader.loadBitmap(lastBlog.getImageUrl(),
				new AsyncLoadImageService.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// Same lookup-by-tag as the first slot, keyed on the last entry's URL.
						ImageView imageViewByTag = (ImageView) listview.findViewWithTag(lastBlog.getImageUrl());
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				}, true, false, 300);
		if (drawUserIcon2 == null) {
			customView.img2.setImageResource(R.drawable.loading_other);
		} else {
			customView.img2.setImageBitmap(drawUserIcon2);
		}
		
		return convertView;
	}

	/**
	 * Holds the row's two title views and two image views; it is stored in the row's tag.
	 */
	class CustomView {
		TextView name1,name2;
		ImageView img1,img2;
	}

}
