/*
 * Binds app entries to list rows showing a thumbnail, a name and a description. Rows are recycled
 * through a ViewHolder kept in each row's tag. Thumbnails come from AsyncLoadImageService: a
 * bitmap returned at once is shown immediately; otherwise a placeholder is shown and the callback
 * later sets the image. The callback finds its row by a tag built from URL and position, so a
 * recycled row does not get another row's image. Every bitmap is resized to 98 × 98 px before
 * display.
 */
package cn.garmevio.foodcamera.product_apply;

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
 * 
 * 描述：用于异步加载列表图片.
 * 
 */
public class ProductApplyAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ProductApplyData> datas;
	private Context context;
	private ListView listView;
	/**
	 * Created per adapter; every getView call routes its thumbnail request through it.
	 */
	public AsyncLoadImageService asyncLoadImageService;

	public ProductApplyAdapter(Context context, List<ProductApplyData> datas, ListView listView) {
		this.context = context;
		this.datas = datas;
		this.listView = listView;
		this.layoutInflater = LayoutInflater.from(context);
		asyncLoadImageService = new AsyncLoadImageService(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Item data is not exposed here; the activity's click handler reads its own listDatas
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflates and looks up views only when no recycled row is supplied; later calls reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.apply_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.apply_image);
			holder.name = (TextView) convertView.findViewById(R.id.apply_name);
			holder.info = (TextView) convertView.findViewById(R.id.apply_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取数据
		int mPosition = position;
		String imgUrl = datas.get(position).getThumb();
		String applyName = datas.get(position).getName();
		String applyInfo = datas.get(position).getInfo();

		final String imageTag = imgUrl + position;
		holder.imageView.setTag(imageTag);

		/**
		 * 异步加载图片
		 */
		final Bitmap cacheBitmap = asyncLoadImageService.loadBitmap(imgUrl, new AsyncLoadImageService.ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// Looked up by tag in the ListView, not taken from holder, so the image lands only
				// on the row still showing this position.
				ImageView imageView = (ImageView) listView.findViewWithTag(imageTag);
				if (imageView != null && imageBitmap != null) {
					// 对图片进行压缩
					Bitmap bm = scaleBitmap(imageBitmap);
					if (bm != null) {
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
						imageView.setImageBitmap(bm);
					}
				}
			}
		}, false, true,0,mPosition);

		// Shown at once; on a miss the placeholder shows until the callback replaces it.
		if (cacheBitmap != null) {
			// 对图片进行压缩
			Bitmap bm = scaleBitmap(cacheBitmap);
			if (bm != null) {
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
				holder.imageView.setImageBitmap(bm);
			}
		} else {
			// 当图片为空时，显示默认图片
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			holder.imageView.setImageResource(R.drawable.loading_other);
		}


		holder.name.setText(applyName);
		holder.info.setText(applyInfo);

		return convertView;
	}

	/**
	 * 图片进行压缩，生成 98 X 98 px
	 */
	private Bitmap scaleBitmap(Bitmap bm) {
		Matrix matrix = new Matrix();

		// Width and height are scaled independently, so aspect ratio is not kept: a 196 × 49
		// bitmap gets factors 0.5 and 2.0 and ends up 98 × 98.
		float scaleWidth = (float) 98 / bm.getWidth(); // 计算宽度的比例
		float scaleHeight = (float) 98 / bm.getHeight(); // 计算高度的比例

		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
	}

	class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView info;
	}

}
