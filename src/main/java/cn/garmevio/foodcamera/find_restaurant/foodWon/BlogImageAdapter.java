/*
 * Feeds a NavigateGallery with square thumbnails of 250dp, taking each URL from the "imageurl" key
 * of its data map. getView reuses views through a ViewHolder, tags each ImageView with its URL and
 * asks AsyncLoadImageServiceTZ for the bitmap. A cached bitmap is cropped and scaled at once. On a
 * miss, a loading drawable is shown, and the callback later finds the view by its tag in the
 * gallery, so a recycled view now bound to another URL is left alone.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.topic.AsyncLoadImageServiceTZ;

import java.util.List;
import java.util.Map;

public class BlogImageAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, String>> datas;
	private NavigateGallery galleryView;
	private ViewGroup.LayoutParams layoutParams;
	private int width;
	private int itemPosition;
	private AsyncLoadImageServiceTZ asyncImgLoader;
	private LayoutInflater layoutInflater;
	
	public BlogImageAdapter(Context context,List<Map<String, String>> datas,
			NavigateGallery galleryView, int width)
	{
		this.context = context;
		this.datas = datas;
		this.galleryView = galleryView;
		this.width = width;
		layoutInflater = LayoutInflater.from(context);
		asyncImgLoader = new AsyncLoadImageServiceTZ(this.context,false,false);
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		itemPosition = position;
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.blog_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.gallery_item_imageview);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		layoutParams = viewHolder.imageView.getLayoutParams();
		// dip2px rounds, e.g. 250dp at density 1.5 gives 250*1.5+0.5 = 375.5, which truncates to
		// 375px.
		layoutParams.width = dip2px(context, 250);
		layoutParams.height = dip2px(context, 250);
		final String imgUrl = datas.get(position).get("imageurl");
		// The tag is the key that the asynchronous callback uses to find this view again.
		viewHolder.imageView.setTag(imgUrl);

		Bitmap bitmap = asyncImgLoader.loadBitmap(imgUrl, new AsyncLoadImageServiceTZ.ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl)
			{
				// Returns null when the view has been scrolled away or rebound to another URL, so
				// a late result is dropped.
				ImageView imageViewByTag = (ImageView)galleryView.findViewWithTag(imgUrl);
				if (imageViewByTag != null)
				{
					Bitmap bitmap = cropAndScale(imageBitmap);
					if (bitmap != null) {
						imageViewByTag.setScaleType(ImageView.ScaleType.CENTER);
						imageViewByTag.setImageBitmap(bitmap);
					}
				}else {
					System.out.println("imageViewByTag为空");
				}
				
			}
		});
		if (bitmap != null) {
			bitmap = cropAndScale(bitmap);
			if (bitmap != null)
			{
				viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
				viewHolder.imageView.setImageBitmap(bitmap);
			}
		}else {
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.imageView.setImageResource(R.drawable.loading_other);
		}
		
		return convertView;
	}
	
	/**
	 * Crops a square, then scales it to 250dp. If the width exceeds the height by at least 50px,
	 * the square is taken from x=50, and 50+height never passes the width. For example, 400x300
	 * gives a 300x300 square at x=50, while 320x300 falls to the third case and takes 300x300 from
	 * the origin. Tall images are handled the same way along y. At density 2 the 300px square
	 * scales by 500/300, about 1.67.
	 */
	private Bitmap cropAndScale(Bitmap bm)
	{
		Bitmap bitmap;
		if ((bm.getWidth() -50) >= bm.getHeight()) {
			bitmap = Bitmap.createBitmap(bm, 50, 0, bm.getHeight(), bm.getHeight());
		}else if (bm.getHeight() - 50 >= bm.getWidth()) {
			bitmap = Bitmap.createBitmap(bm, 0, 50, bm.getWidth(), bm.getWidth());
		}else if (bm.getWidth() >= bm.getHeight()) {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getHeight(), bm.getHeight());
		}else {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getWidth());
		}
		
		Matrix matrix = new Matrix(); 
		float scaleWidth = (float)BlogImageAdapter.this.dip2px(context, 250) / bitmap.getWidth();
		float scaleHeight = (float)BlogImageAdapter.this.dip2px(context, 250) / bitmap.getHeight();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,false);
	}
	
	static class ViewHolder
	{
		ImageView imageView;
	}
	
	private int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dipValue * scale + 0.5f);
	}
}
