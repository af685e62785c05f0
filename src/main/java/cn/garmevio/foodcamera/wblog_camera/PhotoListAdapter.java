/*
 * Adapter over image file paths that shows a square thumbnail for each path. Every getView decodes
 * the file again, with no cache. A file that cannot be decoded or is too small shows an empty
 * cell.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import my.PickImages.ImageUtils;

/**
 * 相册下方已选图片的缩略图列表，点击由PhotoActivity处理（移除）。
 */
public class PhotoListAdapter extends BaseAdapter {

	/** 小于此边长的图片视为无效 */
	private static final int MIN_SIDE = 20;

	private Context mContext;
	private List<String> mList;
	private int mThumbSize;

	public PhotoListAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
		// 60dp in pixels, used both for the cell size and for the size of the decoded thumbnail.
		mThumbSize = CameraMain.dip2px(context, 60);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mThumbSize, mThumbSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		// A null bitmap leaves the cell empty, including when the cell is recycled.
		imageView.setImageBitmap(path2Bitmap(mList.get(position)));
		return imageView;
	}

	/**
	 * 解码为缩略图；文件无法解码或边长小于20时返回null
	 */
	public Bitmap path2Bitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the size without loading pixels. An unreadable file leaves outWidth at -1,
		// which fails the check below, as does a 15x400 image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth < MIN_SIDE || opts.outHeight < MIN_SIDE) {
			return null;
		}
		return ImageUtils.cropBitmapThumb(path, mThumbSize, mThumbSize);
	}
}
