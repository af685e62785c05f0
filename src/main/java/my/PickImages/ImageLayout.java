/*
 * Builds a picture-picking screen in code: a title bar whose back arrow finishes
 * PickImageActivity.PickImageAct, above a GridView that setAdapter fills from one folder. Each
 * ImageItemInfo carries a select number, which is its 1-based position in the shared static list
 * CacheImages.mChoosePathList, or 0 when the path is absent. setAdapter and addToChoose both
 * derive that number through indexInChoose, so the badges follow the shared list. refreshLayout
 * pushes a loaded bitmap into the visible cells and expects every grid child to be an
 * ImageListItemLayout.
 */
package my.PickImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picture grid of one folder for the single-pick and multi-pick modes: a title bar with a back
 * button over a 4-column grid, newest pictures first. Taps are handled by ImageListItemLayout.
 */
public class ImageLayout extends RelativeLayout {
	/**
	 * The bar's id is what the grid's BELOW rule refers to, so the grid starts under the bar.
	 */
	private static final int ID_TOP_TITLE_FLAYOUT = 11;
	private static final int ID_BTN_BACK = 14;

	private GridView mGridViewImage;
	private ImageAdapter adapter;
	/**
	 * Static and shared by every instance; it decides which files of the folder listFiles returns.
	 */
	private static final ImageFilter imageFilter = new ImageFilter();

	public ImageLayout(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(ALIGN_PARENT_TOP);
		FrameLayout topBar = new FrameLayout(context);
		addView(topBar, rl);
		topBar.setId(ID_TOP_TITLE_FLAYOUT);

		ImageView titleBg = new ImageView(context);
		titleBg.setScaleType(ScaleType.FIT_XY);
		BitmapDrawable bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.frame_topbar_bk));
		// The bar bitmap repeats horizontally, so it spans any screen width without stretching its
		// pattern.
		bd.setTileModeX(TileMode.REPEAT);
		titleBg.setBackgroundDrawable(bd);
		topBar.addView(titleBg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		fl.leftMargin = Utils.getRealPixel2(10);
		ImageView back = new ImageView(context);
		back.setImageResource(R.drawable.topbackxml);
		topBar.addView(back, fl);
		back.setId(ID_BTN_BACK);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is reached through a static field; when that field is null the tap
				// does nothing.
				if (PickImageActivity.PickImageAct != null) {
					PickImageActivity.PickImageAct.finish();
				}
			}
		});

		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER;
		TextView title = new TextView(context);
		title.setTextColor(Color.rgb(0x8b, 0x10, 0x01));
		title.setTextSize(17);
		title.getPaint().setFakeBoldText(true);
		title.setText("选择相片");
		topBar.addView(title, fl);

		rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The grid fills the rest of the screen below the bar.
		rl.addRule(BELOW, ID_TOP_TITLE_FLAYOUT);
		mGridViewImage = new GridView(context);
		mGridViewImage.setBackgroundColor(0xFFFFFFFF);
		mGridViewImage.setNumColumns(4);
		mGridViewImage.setVerticalSpacing(Utils.getRealPixel2(2));
		mGridViewImage.setHorizontalSpacing(Utils.getRealPixel2(2));
		mGridViewImage.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mGridViewImage, rl);
	}

	/**
	 * Lists the folder's pictures, newest first. A missing or unreadable folder gives an empty
	 * grid.
	 */
	public void setAdapter(String folderUrl) {
		// A new adapter on each call, so calling again with another folder replaces the old list
		// instead of appending to it.
		adapter = new ImageAdapter(getContext());
		File[] files = new File(folderUrl).listFiles(imageFilter);
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// Sorts by modification time, newest first: a file changed at 2000 ms sorts
					// before one at 1000 ms, because diff is positive and -1 is returned.
					// Returning only the sign, rather than casting the long difference to int,
					// keeps large gaps from overflowing.
					long diff = f1.lastModified() - f2.lastModified();
					return diff > 0 ? -1 : (diff == 0 ? 0 : 1);
				}
			});
			for (File f : files) {
				ImageItemInfo item = new ImageItemInfo(f.getPath());
				// indexInChoose gives -1 for an unchosen path, so its number is 0; a path second
				// in the choice list gets 2.
				item.setSelectNum(indexInChoose(f.getPath()) + 1);
				adapter.add(item);
			}
		}
		mGridViewImage.setAdapter(adapter);
	}

	/**
	 * Only the cells on screen exist, so only those showing url get the bitmap.
	 */
	public void refreshLayout(String url, Bitmap bm) {
		int count = mGridViewImage.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageListItemLayout cell = (ImageListItemLayout) mGridViewImage.getChildAt(i);
			// Paths are matched without case, as in indexInChoose, so url must equal the item's
			// thumbnail path apart from case.
			if (cell.curItem.getImageThumbnailPath().equalsIgnoreCase(url)) {
				cell.mImgThumbnail.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Multi-pick: a tap adds the picture to CacheImages.mChoosePathList, up to
	 * CacheImages.MAX_SELECTED_NUM, or takes it out again; the badges show the order of the choice.
	 */
	public void addToChoose(ImageItemInfo item) {
		// Makes sure the shared list exists before it is changed below.
		if (CacheImages.mChoosePathList == null) {
			CacheImages.mChoosePathList = new ArrayList<String>();
		}
		String path = item.getImageThumbnailPath();
		// A tap on an already chosen picture removes it. The limit check applies only to adding,
		// so removal still works at the maximum.
		if (indexInChoose(path) != -1) {
			CacheImages.removeItemByStr(path);
		} else if (CacheImages.getSize() >= CacheImages.getMaxSelectNum()) {
			Toast.makeText(getContext(), "当前已经选择了 " + CacheImages.getMaxSelectNum() + " 张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			CacheImages.addItemByStr(path);
		}
		if (adapter != null) {
			// Every item is renumbered, not just the tapped one, because a removal shifts the
			// positions of the paths after it. With A, B and C chosen, removing A turns B from 2
			// to 1 and C from 3 to 2.
			for (int i = 0; i < adapter.getCount(); i++) {
				ImageItemInfo info = adapter.getItem(i);
				info.setSelectNum(indexInChoose(info.getImageThumbnailPath()) + 1);
			}
			// Redraws the visible cells with the new numbers.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the 0-based position of path in the shared choice list, compared without case, or -1
	 * when the list is null or lacks the path. With duplicates, the first match wins.
	 */
	private int indexInChoose(String path) {
		List<String> list = CacheImages.mChoosePathList;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equalsIgnoreCase(path)) {
					return i;
				}
			}
		}
		return -1;
	}
}
