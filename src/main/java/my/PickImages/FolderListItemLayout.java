/*
 * Builds one folder row in code: a thumbnail, then a vertical pair of texts for the name and the
 * picture count. initItem rebinds the row to a FolderItemInfo each time the adapter reuses it, and
 * the click listener opens whichever folder curItem holds at that moment. A thumbnail missing from
 * the folder icon cache is queued on the shared loader.
 */
package my.PickImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.blog.at.AsynImageInfo;

/**
 * One folder row: thumbnail, folder name and picture count. A tap opens the folder through
 * PickFolderActivity.listFolder.
 */
public class FolderListItemLayout extends LinearLayout {
	public ImageThumb mImgThumbnail;
	/**
	 * Set by initItem; public so that code holding the row can see which folder it shows.
	 */
	public FolderItemInfo curItem;
	private TextView mTxtName;
	private TextView mTxtNum;

	public FolderListItemLayout(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Utils.getRealPixel2(10), Utils.getRealPixel2(6), Utils.getRealPixel2(10), Utils.getRealPixel2(6));

		mImgThumbnail = new ImageThumb(context);
		addView(mImgThumbnail, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils.getRealPixel2(20);
		addView(texts, lp);

		mTxtName = new TextView(context);
		mTxtName.setTextColor(Color.rgb(139, 16, 1));
		mTxtName.setTextSize(17);
		texts.addView(mTxtName);

		mTxtNum = new TextView(context);
		mTxtNum.setTextColor(0xff808080);
		mTxtNum.setTextSize(14);
		texts.addView(mTxtNum);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row has no folder before its first initItem, and the picker activity reference
				// may be null.
				if (curItem != null && PickFolderActivity.PickFolderAct != null) {
					PickFolderActivity.PickFolderAct.listFolder(curItem.getFloderPath());
				}
			}
		});
	}

	/**
	 * Rows are reused: the thumbnail comes from the folder icon cache, or is queued for the loader
	 * and arrives later through FolderLayout.refreshLayout.
	 */
	public void initItem(FolderItemInfo item) {
		curItem = item;
		mTxtName.setText(item.getFloderName());
		setTextNum(item.getFloderContainNum());
		Bitmap bm = CacheImages.getFolderCacheImg(item.getFloderThumbnailPath());
		// Called even with null, so a reused row drops the previous folder's picture while the new
		// one loads.
		mImgThumbnail.setImageBitmap(bm);
		if (bm == null) {
			CacheImages.getCurQueue().addItem(new AsynImageInfo(item.getFloderThumbnailPath()));
			// The path is queued first, and then the loader is started so it works through the
			// queue.
			CacheImages.getAsynImageLoaderInstance().loadImage(AsynImageLoader.MSG_RUN_SDCARD);
		}
	}

	public void setTextNum(int num) {
		// For example 12 pictures shows "(12)".
		mTxtNum.setText("(" + num + ")");
	}
}
