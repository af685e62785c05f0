/*
 * Always shows 8 slots, whatever the list length, with the list mapped in reverse order.
 * Thumbnails are cached by path. The notifyDataSetChanged override removes cached thumbnails for
 * paths no longer in the list before refreshing.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import my.PickImages.ImageUtils;

/**
 * 相机拼图列表：固定8个位置，从下往上填。位置p放list的第7-p张，8-p大于list长度时为空位（显示添加图标）。
 */
public class PuzzleAdapter extends BaseAdapter {

	public static final int SLOT_COUNT = 8;

	private Context mContext;
	private List<String> mList;
	private HashMap<String, Bitmap> mThumbs = new HashMap<String, Bitmap>();

	public PuzzleAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return SLOT_COUNT;
	}

	/**
	 * 返回该位置的图片路径，空位返回null
	 */
	@Override
	public Object getItem(int position) {
		// With 3 paths, positions 0 to 4 are empty (8-p > 3), and positions 5, 6 and 7 show
		// indices 2, 1 and 0. With more than 8 paths, only indices 0 to 7 appear.
		if (SLOT_COUNT - position > mList.size()) {
			return null;
		}
		return mList.get(SLOT_COUNT - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.puzzle_list_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.add_puzzle_imgView);
		ImageView flag = (ImageView) convertView.findViewById(R.id.add_puzzle_flag_imgView);
		String path = (String) getItem(position);
		if (path == null) {
			// Clears any picture left in a recycled row.
			img.setImageBitmap(null);
			flag.setVisibility(View.VISIBLE);
		} else {
			img.setImageBitmap(getThumb(path));
			flag.setVisibility(View.GONE);
		}
		return convertView;
	}

	private Bitmap getThumb(String path) {
		Bitmap bmp = mThumbs.get(path);
		if (bmp == null) {
			// Each path is decoded once and then served from mThumbs.
			int size = CameraMain.dip2px(mContext, 60);
			bmp = ImageUtils.cropBitmapThumb(path, size, size);
			mThumbs.put(path, bmp);
		}
		return bmp;
	}

	/**
	 * 丢弃已从列表移除的图片的缩略图
	 */
	@Override
	public void notifyDataSetChanged() {
		// Call this after removing a path so its thumbnail is dropped; the bitmaps are not
		// recycled.
		Iterator<String> it = mThumbs.keySet().iterator();
		while (it.hasNext()) {
			if (!mList.contains(it.next())) {
				it.remove();
			}
		}
		super.notifyDataSetChanged();
	}
}
