/*
 * Turns a list of FreshContentData into rows that show a title on the first row only, a body text
 * and an image loaded in the background. Each getView call reuses a recycled row through
 * ViewHolder, nudges a shared text size according to static flags in DiscoverContentActivity, and
 * binds the row's text and image. Images arrive either straight from AsyncLoadImageService or
 * later through its callback. Either way they are scaled by dealBitmap to fit the width given to
 * the constructor.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.net.AsyncLoadImageService;

import java.util.List;

/**
 * @说明 发现内容适配器
 */
public class DiscoverContentAdapter extends BaseAdapter {
	private List<FreshContentData> listDatas;
	private Context context;
	private LayoutInflater layoutInflater;
	private ListView listView;
	/**
	 * width scales images in dealBitmap. height picks the text-size limits: 1000 or more allows a
	 * larger range.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Kept across getView calls, so each row bound while a flag is set moves the size one step
	 * further until it reaches its limit.
	 */
	private int textSize = 14;
	public AsyncLoadImageService asyncLoadImageService;

	/**
	 * 创建一个DiscoverContentAdapter对象
	 * 
	 * @param context
	 * @param listDatas
	 * @param listView
	 * @param width
	 * @param height
	 */
	public DiscoverContentAdapter(Context context,
			List<FreshContentData> listDatas, ListView listView, int width,
			int height) {
		this.context = context;
		this.listDatas = listDatas;
		this.listView = listView;
		this.width = width;
		this.height = height;
		layoutInflater = LayoutInflater.from(context);
		asyncLoadImageService = new AsyncLoadImageService(context);

	}

	/**
	 * @说明 获取列表内容长度
	 */
	public int getCount() {
		return listDatas.size();
	}

	/**
	 * @说明 根据条目索引方法
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * @说明 获取条目id方法
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * @说明 获取条目视图方法
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.discover_content_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.content_imageview);
			viewHolder.text1 = (TextView) convertView
					.findViewById(R.id.content_title);
			viewHolder.text2 = (TextView) convertView
					.findViewById(R.id.content_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With upFlag set and height 1200, three row bindings take the size from 14 to 17, where
		// it stops. Below height 1000 it stops at 15. With downFlag set it shrinks to 11 below
		// height 1000, or to 13 otherwise.
		if (DiscoverContentActivity.upFlag) {
			if (height >= 1000) {
				if (textSize < 17) {
					textSize++;
				}
			} else {
				if (textSize < 15) {
					textSize++;
				}
			}
			viewHolder.text2.setTextSize(textSize);
		} else if (DiscoverContentActivity.downFlag) {
			if (height < 1000) {
				if (textSize > 11) {
					textSize--;
				}
			} else {
				if (textSize > 13) {
					textSize--;
				}
			}
			viewHolder.text2.setTextSize(textSize);
		}

		// Row views are recycled, so rows other than the first must hide the title explicitly.
		if (position == 0) {
			viewHolder.text1.setText(listDatas.get(0).getTitle());
			viewHolder.text1.setVisibility(View.VISIBLE);
		} else {
			viewHolder.text1.setVisibility(View.GONE);
		}

		final String imgUrl = listDatas.get(position).getImage();
		String content = listDatas.get(position).getContent();
		viewHolder.text2.setText(content);
		// The URL plus position marks which row this image view shows now. If the view is recycled
		// before loading finishes, findViewWithTag no longer finds this tag and the late bitmap is
		// dropped.
		final String imageTag = imgUrl + position;
		viewHolder.imageView.setTag(imageTag);

		Bitmap bitmap = asyncLoadImageService.loadBitmap(imgUrl,
				new AsyncLoadImageService.ImageCallback() {

					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView iv = (ImageView) listView
								.findViewWithTag(imageTag);
						if (iv != null && imageBitmap != null) {
							Bitmap bm = dealBitmap(imageBitmap);
							if (bm != null) {
								iv.setScaleType(ImageView.ScaleType.CENTER);
								iv.setImageBitmap(bm);
							}
						}
					}
				}, false, false, 0, position);
		// A null result shows the placeholder until the callback supplies the image.
		if (bitmap != null) {
			Bitmap bitmap2 = dealBitmap(bitmap);
			if (bitmap2 != null) {
				viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
				viewHolder.imageView.setImageBitmap(bitmap2);
			}
		} else {
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			viewHolder.imageView.setImageResource(R.drawable.loading_other);
		}
		return convertView;
	}

	/**
	 * 图片缩放方法
	 * 
	 * @param bm
	 * @return
	 */
	private Bitmap dealBitmap(Bitmap bm) {
		Matrix matrix = new Matrix();
		float scaleWidht = 1.0f, scaleHeight = 1.0f;
		// Shrinks only images wider than width minus 30, using one factor on both axes to keep the
		// proportions. For example, with width 720 a 1380-pixel-wide image scales by 690/1380 =
		// 0.5.
		if (width - 30 < bm.getWidth()) {
			scaleWidht = ((float) (width - 30)) / bm.getWidth();
			scaleHeight = ((float) (width - 30)) / bm.getWidth();
		}
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, false);
	}

	/**
	 * @说明 条目缓存对象类
	 */
	static class ViewHolder {
		TextView text1;
		TextView text2;
		ImageView imageView;
	}

}
