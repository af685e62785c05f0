/*
 * Shows a puzzle image picker: a top bar with a back button and title, a four-column grid of one
 * folder's images sorted newest first, a control bar with the selected count and a start button,
 * and a horizontal strip of selected thumbnails along the bottom. The selection lives in static
 * lists on CacheImages: the choose list holds selected paths, and the cache list holds
 * single-entry maps from path to thumbnail bitmap. The constructor builds the views and then
 * rebuilds the strip from the choose list. setAdapter fills the grid, addToChoose appends to the
 * strip and the choose list, each strip item's close button removes itself, and the start button
 * hands the chosen paths to CacheImages.mOnSelectPicsListener.
 */
package my.PickImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A RelativeLayout that builds its whole view tree in code; there is no XML layout behind it.
 */
public class PuzzleImageLayout extends RelativeLayout {
	public static final String TAG = "@___PicImages.DirsListLayout";
	/**
	 * These ids let siblings point at each other in BELOW and ABOVE rules, and the shared
	 * mOnClickListener uses them to tell its two buttons apart; the count labels use the literal
	 * ids 375 and 376 instead.
	 */
	private static final int ID_TOP_TITLE_FLAYOUT=11;
	private static final int ID_SCROLLVIEW=12;
	private static final int ID_CONTROLBAR=13;
	private static final int ID_BTN_BACK_GALLERY = 14;
	private static final int ID_BTN_PUZZLE=15;
	/**
	 * Paths of the current folder's image files; each setAdapter call clears and refills it.
	 */
	private List<String> imageItemList;
	
	private GridView mGridViewImage;
	private LinearLayout mLineImageGroup;
	private TextView mTxtInfo;
	private TextView mTxtPickInfo;
	private HorizontalScrollView mScrollViewShow;
	private ImageView mBtnStartPuzzle;
	/**
	 * Posts the scroll runnable so that it runs after the current call returns, not inside it.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Static, so every instance shares this one filter; listFiles uses it to decide which files
	 * reach the grid.
	 */
	private static final ImageFilter imageFilter = new ImageFilter();
	private ImageAdapter adapter;
	private ImageView mImgTitleBarBg = null;
	private ImageView mImgBtnBack = null;
	/**
	 * This one params object is passed to every strip item's addView, so all items share it; the
	 * margins are set to 8 before each add.
	 */
	private LinearLayout.LayoutParams mLineWW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	public PuzzleImageLayout(Context context) {
		super(context);
		initLayout(context);
	}

	/**
	 * Views are built top to bottom, and setPuzzleImagesOnce is called last because it needs
	 * mTxtPickInfo and mLineImageGroup to exist already.
	 */
	private void initLayout(Context context) {
		imageItemList = new ArrayList<String>();
		// The background bitmap is tiled in both directions rather than stretched.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.imagelayout_puzzle_background);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        drawable.setDither(true);
        setBackgroundDrawable(drawable);
        
        // The top bar is pinned to the top-left and gets an id so the grid can sit BELOW it.
        RelativeLayout.LayoutParams mRelativeParams=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mRelativeParams.addRule(ALIGN_PARENT_TOP);
		mRelativeParams.addRule(ALIGN_PARENT_LEFT);
		FrameLayout topBarFlayout = new FrameLayout(context);
		addView(topBarFlayout,mRelativeParams);
		topBarFlayout.setId(ID_TOP_TITLE_FLAYOUT);
		FrameLayout.LayoutParams frameParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity=Gravity.LEFT;
		mImgTitleBarBg=new ImageView(context);
		mImgTitleBarBg.setScaleType(ScaleType.FIT_XY);
		BitmapDrawable bmDrawable=new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.frame_topbar_bk));
		bmDrawable.setTileModeX(TileMode.REPEAT);
		mImgTitleBarBg.setBackgroundDrawable(bmDrawable);
		topBarFlayout.addView(mImgTitleBarBg,frameParams);
		
		FrameLayout.LayoutParams frameParams1=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams1.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		frameParams1.leftMargin = Utils.getRealPixel2(10);
		mImgBtnBack=new ImageView(context);
		mImgBtnBack.setImageResource(R.drawable.topbackxml);
		topBarFlayout.addView(mImgBtnBack,frameParams1);
		mImgBtnBack.setId(ID_BTN_BACK_GALLERY);
		mImgBtnBack.setOnClickListener(mOnClickListener);
		
		FrameLayout.LayoutParams frameParams2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams2.gravity=Gravity.CENTER;
		mTxtInfo=new TextView(context);
		mTxtInfo.setTextColor(Color.rgb(0x8b, 0x10, 0x01));
		mTxtInfo.setTextSize(17);
		mTxtInfo.getPaint().setFakeBoldText(true);
		mTxtInfo.setText("选择相片");
		topBarFlayout.addView(mTxtInfo,frameParams2);
		
		
		// The grid fills the space between the top bar and the control bar; ABOVE names a view
		// added later, which works because RelativeLayout resolves rules when it measures, not
		// when addView is called.
		RelativeLayout.LayoutParams mRelativeParams1=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mRelativeParams1.addRule(BELOW, ID_TOP_TITLE_FLAYOUT);
		mRelativeParams1.addRule(ABOVE, ID_CONTROLBAR);
		mGridViewImage=new GridView(context);
		mGridViewImage.setBackgroundColor(0xFFFFFFFF);
		mGridViewImage.setNumColumns(4);
		mGridViewImage.setVerticalSpacing(Utils.getRealPixel2(2));
		mGridViewImage.setHorizontalSpacing(Utils.getRealPixel2(2));
		mGridViewImage.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mGridViewImage, mRelativeParams1);

		
		// The thumbnail strip is pinned to the bottom; the control bar is placed above it by id
		// with a 15-unit gap.
		RelativeLayout.LayoutParams mRelativeParams2=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mRelativeParams2.addRule(ALIGN_PARENT_BOTTOM);
		mScrollViewShow=new HorizontalScrollView(context);
		mScrollViewShow.setHorizontalScrollBarEnabled(false);
		addView(mScrollViewShow,mRelativeParams2);
		mScrollViewShow.setId(ID_SCROLLVIEW);
		
		RelativeLayout.LayoutParams mRelativeParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, Utils.getRealPixel2(130));
		mLineImageGroup = new LinearLayout(context);
		mLineImageGroup.setOrientation(LinearLayout.HORIZONTAL);
		mScrollViewShow.addView(mLineImageGroup, mRelativeParams3);
		
		RelativeLayout.LayoutParams mRelativeParams4 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mRelativeParams4.addRule(ABOVE, ID_SCROLLVIEW);
		mRelativeParams4.bottomMargin = Utils.getRealPixel2(15);
		RelativeLayout mControlBar=new RelativeLayout(context);
		mControlBar.setBackgroundResource(R.drawable.beauty_pick_puzzel_bk);
		addView(mControlBar,mRelativeParams4);
		mControlBar.setId(ID_CONTROLBAR);
		
		RelativeLayout.LayoutParams mRelativeParams5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mRelativeParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRelativeParams5.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeParams5.leftMargin = Utils.getRealPixel2(18);
		// These three labels form one line reading "selected N (max 8)", chained left to right by
		// RIGHT_OF on ids 375 and 376; only the middle one changes.
		TextView mTxtPickInfoLeft=new TextView(context);
		mTxtPickInfoLeft.setText("当前选中 ");
		mTxtPickInfoLeft.setTextColor(0xff000000);
		mTxtPickInfoLeft.setTextSize(18);
		mControlBar.addView(mTxtPickInfoLeft,mRelativeParams5);
		mTxtPickInfoLeft.setId(375);
		
		RelativeLayout.LayoutParams mRelativeParams6=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mRelativeParams6.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeParams6.addRule(RelativeLayout.RIGHT_OF, 375);
		mTxtPickInfo=new TextView(context);
		// This starting value is overwritten by refreshPickInfo when setPuzzleImagesOnce runs at
		// the end of initLayout.
		mTxtPickInfo.setText(String.valueOf(CacheImages.getSize()));
		mTxtPickInfo.setTextColor(Color.rgb(0x8b, 0x10, 0x01));
		mTxtPickInfo.setTextSize(18);
		mControlBar.addView(mTxtPickInfo,mRelativeParams6);
		mTxtPickInfo.setId(376);
		
		RelativeLayout.LayoutParams mRelativeParams7=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mRelativeParams7.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeParams7.addRule(RelativeLayout.RIGHT_OF, 376);
		TextView mTxtPickInfoRight=new TextView(context);
		// The maximum shown here is literal markup; the limit addToChoose enforces comes from
		// CacheImages.MAX_SELECTED_NUM.
		mTxtPickInfoRight.setText(Html.fromHtml("&nbsp;张&nbsp; (最多<FONT color=#8b1001>8</FONT>张)"));
		mTxtPickInfoRight.setTextColor(0xff000000);
		mTxtPickInfoRight.setTextSize(18);
		mControlBar.addView(mTxtPickInfoRight,mRelativeParams7);
		
		RelativeLayout.LayoutParams mRelativeParams8=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,Utils.getRealPixel2(60));
		mRelativeParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeParams8.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeParams8.rightMargin = Utils.getRealPixel2(16);
		// A fixed-height holder for the start button: the image and its label are both centred in
		// it, so the text sits over the image.
		RelativeLayout rl = new RelativeLayout(context);
		mControlBar.addView(rl,mRelativeParams8);
		
		RelativeLayout.LayoutParams mRelativeParams9=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mRelativeParams9.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBtnStartPuzzle=new ImageView(context);
		mBtnStartPuzzle.setImageResource(R.drawable.beauty_start_puzzle_btn);
		mBtnStartPuzzle.setScaleType(ScaleType.CENTER_INSIDE);
		rl.addView(mBtnStartPuzzle,mRelativeParams9);
		mBtnStartPuzzle.setId(ID_BTN_PUZZLE);
		mBtnStartPuzzle.setOnClickListener(mOnClickListener);
		
		RelativeLayout.LayoutParams mRelativeParams10=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mRelativeParams10.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView mBtnText=new TextView(context);
		mBtnText.setText("开始拼图");
		mBtnText.setTextSize(14);
		mBtnText.setTextColor(0xffffffff);
		rl.addView(mBtnText,mRelativeParams10);
		
		setPuzzleImagesOnce();
	}
	
	/**
	 * Builds a fresh adapter on every call and replaces the grid's adapter, so nothing from the
	 * previous folder stays in the grid.
	 */
	public void setAdapter(String folderUrl) {
		adapter = new ImageAdapter(this.getContext());
		imageItemList.clear();
		File folderFile = new File(folderUrl);
		// listFiles returns null when the path is missing or not a directory; that case leaves the
		// list empty and the grid gets an empty adapter.
		File[] mfiles = folderFile.listFiles(imageFilter);
		if (mfiles != null && mfiles.length > 0) {
			for (int mi = 0; mi < mfiles.length; mi++) {
				File picFile = mfiles[mi];
				imageItemList.add(picFile.getPath());
			}
		}
		// Orders paths by file modification time, newest first. For example, a file modified at
		// 2000 against one at 1000 gives diff 1000, which is positive, so the comparator returns
		// -1 and the newer file comes first; equal times return 0 and keep their listed order.
		Collections.sort(imageItemList, new Comparator<Object>() {
			public int compare(Object object1, Object object2) {
				String str1 = object1.toString();
				String str2 = object2.toString();
				File fileOne = new File(str1);
				File fileTwo = new File(str2);
				long diff = fileOne.lastModified() - fileTwo.lastModified();
				return diff > 0 ? -1 : (diff==0 ? 0:1); // 降序
			}
		});		
		// Only as many entries as this call listed files are taken, and they come from the front
		// of the sorted list, which holds only this folder's paths.
		if(mfiles != null && mfiles.length >0){
			for (int mi = 0; mi < mfiles.length; mi++) {
				adapter.add(new ImageItemInfo(imageItemList.get(mi)));
			}
		}
		mGridViewImage.setAdapter(adapter);
	}
	
	/**
	 * Updates only the grid cells that exist as child views right now, matching each one's
	 * thumbnail path to url without regard to case; rows with no child view are not touched. Every
	 * child is cast to ImageListItemLayout, so the adapter must produce that type.
	 */
	public void refreshLayout(String url,Bitmap bm) {
		int mViewCount = mGridViewImage.getChildCount();
		for (int mi = 0; mi < mViewCount; mi++) {
			ImageListItemLayout itemLayout=(ImageListItemLayout) mGridViewImage.getChildAt(mi);
			if (itemLayout.curItem.getImageThumbnailPath().equalsIgnoreCase(url)) {
				itemLayout.mImgThumbnail.setImageBitmap(bm);
			}
		}
	}
	
	/**
	 * At the limit, a toast is shown and nothing else changes. Nothing checks whether the path is
	 * already chosen, so adding the same path twice puts two entries in the choose list and two
	 * items in the strip.
	 */
	public void addToChoose(String imageThumbnailPath) {
		if(CacheImages.getPuzzleChooseListInstance().size()>=CacheImages.MAX_SELECTED_NUM){
			Toast.makeText(this.getContext(), "当前已经选择了 " + CacheImages.MAX_SELECTED_NUM + " 张图片", 500).show();
		}else{
			Bitmap bm = null;
			// The cache lookup is an exact, case-sensitive key match; a miss crops a 130-unit
			// thumbnail and caches it, and later adds of the same path reuse that bitmap.
			int index = getIndexInCache(imageThumbnailPath);
			if(index!=-1){
				bm = CacheImages.getPuzzleCacheListInstance().get(index).get(imageThumbnailPath);
			}else{
				bm = ImageUtils.cropBitmapThumb(imageThumbnailPath, Utils.getRealPixel2(130), Utils.getRealPixel2(130));
				HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
				map.put(imageThumbnailPath, bm);
				CacheImages.getPuzzleCacheListInstance().add(map);
			}
			ImgAndBtnItem curItem=new ImgAndBtnItem(getContext(),bm,imageThumbnailPath);
			CacheImages.getPuzzleChooseListInstance().add(imageThumbnailPath);
			refreshPickInfo();
			mLineWW.rightMargin=8;
			mLineWW.leftMargin = 8;
			mLineImageGroup.addView(curItem, mLineWW);
			// Once more than four items are selected, the strip is scrolled toward its end, for
			// example to x = 5 * 100 = 500 for five items; HorizontalScrollView clamps scrollTo to
			// the bounds of its child.
			if(CacheImages.getPuzzleChooseListInstance().size()>4){
				mHandler.post(mScrollView);
			}
		}
	}
	
	/**
	 * Shows the size of the choose list in the middle count label.
	 */
	private void refreshPickInfo(){
		mTxtPickInfo.setText(String.valueOf(CacheImages.getPuzzleChooseListInstance().size()));
	}
	
	/**
	 * Linear search of the cache list that returns the index of the first map holding url as an
	 * exact key, or -1 when none does.
	 */
	public int getIndexInCache(String url){
		int index = -1;
		for (int mi = 0; mi < CacheImages.getPuzzleCacheListInstance().size(); mi++) {
			if (CacheImages.getPuzzleCacheListInstance().get(mi).containsKey(url)) {
				index = mi;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Linear search that matches paths without regard to case and returns the first match, so when
	 * a path appears twice it returns the earlier index; it returns -1 when there is no match.
	 */
	public int getIndexInChoose(String url){
		int index = -1;
		for (int mi = 0; mi < CacheImages.getPuzzleChooseListInstance().size(); mi++) {
			if (CacheImages.getPuzzleChooseListInstance().get(mi).equalsIgnoreCase(url)) {
				index = mi;
				break;
			}
		}
		return index;
	}
	
	/**
	 * One entry in the selection strip: a 130-unit box holding a white 126-unit frame aligned
	 * bottom-right, with 4 units of padding around a 122-unit image, and a close icon at the
	 * top-left corner overlapping the frame.
	 */
	class ImgAndBtnItem extends FrameLayout{
		public String url = null;
		public ImageView mImgPic;
		public ImageView mBtnColose;
		
		/**
		 * Builds the image and close icon without a bitmap, without a url and without a click
		 * handler; setItem fills in the pictures but not the url field.
		 */
		public ImgAndBtnItem(Context context) {
			super(context);
			mImgPic = new ImageView(context);
			mImgPic.setScaleType(ScaleType.CENTER_INSIDE);
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(Utils.getRealPixel2(130),Utils.getRealPixel2(130));
			params.gravity = Gravity.TOP;
			addView(mImgPic,params);
			FrameLayout.LayoutParams params1=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.TOP|Gravity.LEFT;
			mBtnColose = new ImageView(context);
			mBtnColose.setScaleType(ScaleType.CENTER_INSIDE);
			addView(mBtnColose,params1);
		}
		
		public ImgAndBtnItem(Context context,Bitmap bm,String xurl){
			super(context);
			url = xurl;
			FrameLayout.LayoutParams frameParams=new FrameLayout.LayoutParams(Utils.getRealPixel2(130),Utils.getRealPixel2(130));
			frameParams.gravity = Gravity.CENTER;
			RelativeLayout cLayout = new RelativeLayout(context);
			addView(cLayout,frameParams);
			RelativeLayout.LayoutParams relLayoutParams=new RelativeLayout.LayoutParams(Utils.getRealPixel2(126),Utils.getRealPixel2(126));
			FrameLayout frameLayout = new FrameLayout(getContext());
			frameLayout.setBackgroundColor(0xffffffff);
			relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			frameLayout.setPadding(Utils.getRealPixel2(4),Utils.getRealPixel2(4), Utils.getRealPixel2(4), Utils.getRealPixel2(4));
			cLayout.addView(frameLayout,relLayoutParams);
			FrameLayout.LayoutParams frameParams1=new FrameLayout.LayoutParams(Utils.getRealPixel2(122),Utils.getRealPixel2(122));
			mImgPic = new ImageView(context);
			mImgPic.setScaleType(ScaleType.CENTER_INSIDE);
			mImgPic.setImageBitmap(bm);
			frameParams1.gravity = Gravity.CENTER;
			frameLayout.addView(mImgPic,frameParams1);
			RelativeLayout.LayoutParams relLayoutParams1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			relLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mBtnColose = new ImageView(context);
			mBtnColose.setScaleType(ScaleType.CENTER_INSIDE);
			mBtnColose.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
			cLayout.addView(mBtnColose,relLayoutParams1);
			// Removes the first path in the choose list that matches without regard to case, then
			// removes this view and refreshes the count. The bitmap stays in the cache list, and
			// the strip is not scrolled back.
			mBtnColose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int index = getIndexInChoose(url);
					if(index != -1){
						CacheImages.getPuzzleChooseListInstance().remove(index);
					}
					mLineImageGroup.removeView(ImgAndBtnItem.this);
					refreshPickInfo();
				}
			});
		}
		
		/**
		 * Crops a fresh 90-unit thumbnail on every call, without reading or writing the cache
		 * list; the url parameter shadows the field.
		 */
		public void setItem(String url){
			mImgPic.setImageBitmap(ImageUtils.cropBitmapThumb(url, Utils.getRealPixel2(90), Utils.getRealPixel2(90)));
			mBtnColose.setImageResource(R.drawable.imagelayout_btn_puzzle_choose_close);
		}
	}
	
	/**
	 * Called from initLayout to rebuild the strip from the choose list. It never clears
	 * mLineImageGroup, so a second call would append a second copy of every item.
	 */
	public void setPuzzleImagesOnce(){
		refreshPickInfo();
		for(int mi = 0;mi < CacheImages.getPuzzleChooseListInstance().size();mi++){
			Bitmap bm = null;
			// The loop bound comes from getPuzzleChooseListInstance, but each element is read from
			// the field mPuzzleChooseList, so both must refer to the same list.
			String imageThumbnailPath = CacheImages.mPuzzleChooseList.get(mi);
			int index = getIndexInCache(imageThumbnailPath);
			if(index != -1){
				bm = CacheImages.getPuzzleCacheListInstance().get(index).get(imageThumbnailPath);
			}else{
				// A cache miss here crops at 122 units, while addToChoose crops at 130; whichever
				// path fills the cache first decides the bitmap both reuse.
				bm = ImageUtils.cropBitmapThumb(imageThumbnailPath, Utils.getRealPixel2(122), Utils.getRealPixel2(122));
				HashMap<String,Bitmap> map = new HashMap<String,Bitmap>();
				map.put(imageThumbnailPath, bm);
				CacheImages.getPuzzleCacheListInstance().add(map);
			}
			ImgAndBtnItem curItem=new ImgAndBtnItem(getContext(),bm,imageThumbnailPath);
			mLineWW.rightMargin=8;
			mLineWW.leftMargin = 8;
			mLineImageGroup.addView(curItem, mLineWW);
		}
		if(CacheImages.getPuzzleChooseListInstance().size()>4){
			mHandler.post(mScrollView);
		}
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
			case ID_BTN_BACK_GALLERY:
				// When the picker activity is embedded under a parent activity, back is routed to
				// PocoCBeautyMain.main; otherwise the picker activity finishes itself.
				if(PuzzleImageActivity.PickPuzzleAct!=null&&PuzzleImageActivity.PickPuzzleAct.getParent()!=null){
					PocoCBeautyMain.main.onBackPressed();
				}else{
					if(PuzzleImageActivity.PickPuzzleAct!=null) PuzzleImageActivity.PickPuzzleAct.finish();
				}
				break;
			case ID_BTN_PUZZLE:
				// With fewer than Min_SELECTED_NUM paths a toast is shown; with enough paths but
				// no listener set, the click does nothing.
				if(CacheImages.getPuzzleChooseListInstance().size()<CacheImages.Min_SELECTED_NUM){
					Toast.makeText(getContext(), "至少选择2张图片", 500).show();
				}else{
					if(CacheImages.mOnSelectPicsListener != null){
						// The chosen paths are collected before the bitmap cache is cleared and
						// before the listener is called; both activities are finished only when
						// the picker is not embedded in a parent.
						String [] img=CacheImages.getPuzzleImgs();
						if(CacheImages.mPuzzleCacheList!=null) CacheImages.mPuzzleCacheList.clear();
						CacheImages.mOnSelectPicsListener.onSelected(img);
						if(PuzzleImageActivity.PickPuzzleAct!=null&&PuzzleImageActivity.PickPuzzleAct.getParent()==null){
							if(PuzzleImageActivity.PickPuzzleAct!=null) PuzzleImageActivity.PickPuzzleAct.finish();
							if(PickFolderActivity.PickFolderAct!=null) PickFolderActivity.PickFolderAct.finish();
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Scrolls 100 pixels per selected item, measured from the left edge of the strip.
	 */
	private Runnable mScrollView = new Runnable() {
		public void run() {
			mScrollViewShow.scrollTo((CacheImages.getPuzzleChooseListInstance().size()) * 100 , 0);
		}
	};
}
