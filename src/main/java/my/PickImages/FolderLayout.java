/*
 * Builds the folder-picker screen in code. A top bar holds a tiled background, a cancel button and
 * a title, and a hidden "no SD card" message sits centred beneath it. setAdapter adds a ListView
 * below the bar when the folder list is non-empty. It also starts a thread that counts image files
 * per folder and stores each count on its item. refreshLayout is later called with a decoded
 * thumbnail and updates the visible row whose thumbnail path matches.
 */
package my.PickImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.SendBlogActivity;

import java.io.File;
import java.util.List;

public class FolderLayout extends RelativeLayout {

	/**
	 * ID_TOP_TITLE_FLAYOUT is the anchor of the list's RelativeLayout.BELOW rule; ID_BTN_CANCEL is
	 * matched in the click listener.
	 */
	private static final int ID_TOP_TITLE_FLAYOUT = 1;
	private static final int ID_BTN_CANCEL = 11;
	private FolderAdapter adapter;
	private ListView mListViewFloder;
	public TextView mTxtNoSdCard;
	private ImageView mImgTitleBarBg = null;
	private ImageView mImgBtnCancel = null;
	private TextView mTxtInfo;

	public FolderLayout(Context context) {
		super(context);

		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutParams mlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		FrameLayout mFLayoutTopTitle = new FrameLayout(context);
		addView(mFLayoutTopTitle, mlp);
		mFLayoutTopTitle.setId(ID_TOP_TITLE_FLAYOUT);

		// topimg
		FrameLayout.LayoutParams mfLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mfLayoutParams.gravity = Gravity.LEFT;
		mImgTitleBarBg = new ImageView(context);
		mImgTitleBarBg.setScaleType(ImageView.ScaleType.FIT_XY);
		BitmapDrawable bd = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.frame_topbar_bk));
		// Repeats the bar image horizontally to fill the width.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		mImgTitleBarBg.setBackgroundDrawable(bd);
		mFLayoutTopTitle.addView(mImgTitleBarBg, mfLayoutParams);

		// 取消按钮
		FrameLayout.LayoutParams mfLayoutParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mfLayoutParams2.gravity = Gravity.RIGHT | Gravity.CENTER;
		// In raw pixels, not dp.
		mfLayoutParams2.rightMargin = 15;

		mImgBtnCancel = new ImageView(context);
		mImgBtnCancel.setBackgroundResource(R.drawable.beauty_topbar_cancel_btn);
		mImgBtnCancel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mFLayoutTopTitle.addView(mImgBtnCancel, mfLayoutParams2);
		mImgBtnCancel.setId(ID_BTN_CANCEL);
		mImgBtnCancel.setOnClickListener(mOnClickListener);

		// 标题
		FrameLayout.LayoutParams mfLayoutParams3 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mfLayoutParams3.gravity = Gravity.CENTER;

		mTxtInfo = new TextView(context);
		mTxtInfo.setTextColor(Color.rgb(139, 16, 1));
		mTxtInfo.setTextSize(17);
		TextPaint mtPaint = mTxtInfo.getPaint();
		mtPaint.setFakeBoldText(true);
		mTxtInfo.setText("选择相册");

		mFLayoutTopTitle.addView(mTxtInfo, mfLayoutParams3);

		LayoutParams mlayoutParams3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mlayoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTxtNoSdCard = new TextView(context);
		mTxtNoSdCard.setTextColor(0xFF215412);
		mTxtNoSdCard.setTextSize(20);
		mTxtNoSdCard.setText("检测SD卡失败,无法加载文件夹列表");
		// INVISIBLE keeps its space in the layout; outside code shows it through the public field.
		mTxtNoSdCard.setVisibility(View.INVISIBLE);
		addView(mTxtNoSdCard, mlayoutParams3);

	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// When the folder activity exists and a puzzle choice is flagged, it calls
			// mainToSendBlog instead of finishing that activity. The image activity is finished in
			// either case if it exists.
			case ID_BTN_CANCEL:
				Log.i("stone", "pickImage----110 cancel");
				if (PickFolderActivity.PickFolderAct != null) {
					if (SendBlogActivity.HAS_CHOOSE_PUZZLE) {
						PocoCBeautyMain.main.mainToSendBlog(new Object[]{4});
					} else {
						PickFolderActivity.PickFolderAct.finish();
					}
				}
				if (PickImageActivity.PickImageAct != null) {
					PickImageActivity.PickImageAct.finish();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Each call builds a new adapter. The counting thread writes counts onto the items while the
	 * list may already be showing, and a row picks up its count when refreshLayout or a rebind
	 * reads it. A folder whose listFiles returns null or empty keeps its earlier count.
	 */
	public void setAdapter(List<FolderItemInfo> mList) {
		adapter = new FolderAdapter(getContext());
		adapter.Allitems = mList;

		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int mi = 0; mi < adapter.getCount(); mi++) {
					File file = new File(adapter.Allitems.get(mi).getFloderPath());
					File[] mfiles = file.listFiles(imageFilter);
					if (mfiles != null && mfiles.length > 0) {
						adapter.Allitems.get(mi).setFloderContainNum(
								mfiles.length);
					}

				}
			}
		}).start();

		// With an empty list no ListView is created, so refreshLayout later does nothing.
		if (adapter.Allitems.size() > 0) {
			LayoutParams mlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mlayoutParams.addRule(RelativeLayout.BELOW, ID_TOP_TITLE_FLAYOUT);
			mListViewFloder = new ListView(getContext());
			mListViewFloder.setCacheColorHint(0);
			mListViewFloder.setBackgroundColor(Color.WHITE);
			mListViewFloder.setDividerHeight(1);
			mListViewFloder.setDivider(new ColorDrawable(Color.RED));
			mListViewFloder.setFadingEdgeLength(0);
			addView(mListViewFloder, mlayoutParams);
			mListViewFloder.setAdapter(adapter);
		}

	}

	/**
	 * One filter instance is shared by every layout and counting thread.
	 */
	private static final ImageFilter imageFilter = new ImageFilter();

	/**
	 * Only child views currently attached are scanned, so a thumbnail for a scrolled-off folder is
	 * not applied here. Each child must be a FolderListItemLayout, and the first case-insensitive
	 * path match ends the loop.
	 */
	public void refreshLayout(String url, Bitmap bm) {
		if (mListViewFloder != null) {
			int mViewCount = mListViewFloder.getChildCount();
			for (int mi = 0; mi < mViewCount; mi++) {
				FolderListItemLayout row = (FolderListItemLayout) mListViewFloder.getChildAt(mi);
				if (row.curItem.getFloderThumbnailPath()
						.equalsIgnoreCase(url)) {
					row.mImgThumbnail.setImageBitmap(bm);
					// Refreshes the count together with the image, picking up what the counting
					// thread stored.
					row.setTextNum(row.curItem.getFloderContainNum());
					break;
				}
			}
		}

	}
}
