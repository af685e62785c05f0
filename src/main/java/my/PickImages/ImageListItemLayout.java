/*
 * Builds one cell of an image grid: a fixed-size thumbnail with a selection-count badge, bound to
 * an ImageItemInfo by initItem. On a thumbnail cache miss, initItem queues the path on the shared
 * CacheImages queue and starts the async loader. The bitmap then reaches the cell through the
 * hosting activity's loader callback, not through this view. A tap checks the file's pixel size,
 * then hands the item to PickImageActivity, PuzzleImageActivity or the one-shot CacheImages
 * listener, depending on the pick source and the beautify flag.
 */
package my.PickImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.blog.at.AsynImageInfo;

public class ImageListItemLayout extends LinearLayout 
{
	private static final int ID_IMG_THUMBNAIL = 11;
	
	public ImageThumb mImgThumbnail;
	public ImageAndText mImgAndTxtSelect;
	/**
	 * Item currently bound; it is replaced on each initItem call and read by the click handler at
	 * tap time, so a reused cell acts on its newest item.
	 */
	public ImageItemInfo curItem;
	
	public ImageListItemLayout(Context context) {
		super(context);
		initLayout(context);
	}
	private void initLayout(Context context) {
		LinearLayout.LayoutParams mLineParams = null;
		FrameLayout leftFLayout;
		FrameLayout.LayoutParams mFrameParams = null;
		
		// The outer frame is a little larger than the 114-unit thumbnail, which is centred inside
		// it.
		mLineParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(118), Utils.getRealPixel2(118));
		leftFLayout = new FrameLayout(context);
		addView(leftFLayout, mLineParams);
		mFrameParams = new FrameLayout.LayoutParams(Utils.getRealPixel2(114), Utils.getRealPixel2(114));
		mFrameParams.gravity = Gravity.CENTER;
		mImgThumbnail = new ImageThumb(context);
		mImgThumbnail.setId(ID_IMG_THUMBNAIL);
		mImgThumbnail.setPadding(0, 0, 0, 0);
		leftFLayout.addView(mImgThumbnail, mFrameParams);

		
		mFrameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mFrameParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mImgAndTxtSelect = new ImageAndText(context, R.drawable.imagelayout_select_bg, "29");
		mImgAndTxtSelect.setPadding(0, 0, Utils.getRealPixel2(18), Utils.getRealPixel2(8));
		// Hidden until initItem sees a select count above zero.
		mImgAndTxtSelect.setVisibility(View.INVISIBLE);
		leftFLayout.addView(mImgAndTxtSelect, mFrameParams);
	}
	
	public void initItem(ImageItemInfo item)
	{
		this.curItem = item;
		// Cleared first so a reused cell does not show the previous item's picture while the new
		// one loads.
		mImgThumbnail.setImageBitmap(null);
		Bitmap bm = CacheImages.getImageCacheImg(this.curItem.getImageThumbnailPath());
		if (bm != null){
			mImgThumbnail.setImageBitmap(bm);			
		}else{
			mImgThumbnail.setImageBitmap(null);
			// On a miss the path is queued and the loader runs in its SD card mode; the cell stays
			// blank until the activity's onImageLoadingEnded passes the bitmap to the layout.
			CacheImages.getCurQueue().addItem(new AsynImageInfo(this.curItem.getImageThumbnailPath()));
			CacheImages.getAsynImageLoaderInstance().loadImage(AsynImageLoader.MSG_RUN_SDCARD);
		}
		// A zero or negative count hides the badge, so a deselected item clears any badge left
		// from an earlier binding.
		if(curItem.getSelectNum() > 0)
		{
			mImgAndTxtSelect.setVisibility(View.VISIBLE);
			mImgAndTxtSelect.setStrOfText(curItem.getSelectNum());
		}else{
			mImgAndTxtSelect.setVisibility(View.INVISIBLE);
		}
		
		// Replaces the listener from any earlier binding; the handler reads curItem when tapped.
		mImgThumbnail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
		        // The bounds-only decode fills outWidth and outHeight without allocating pixels,
		        // and an unreadable file leaves them below the 20-pixel minimum checked next.
		        options.inJustDecodeBounds = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				BitmapFactory.decodeFile(curItem.getImageThumbnailPath(),options);
		        options.inJustDecodeBounds = false;
				if(options == null || options.outWidth < 20 || options.outHeight < 20)
					Toast.makeText(getContext(),"无效图片或是尺寸不对",200).show();
				else if(CacheImages.getPickImageFrom() == CacheImages.GIF)
				{
					// In beautify mode one tap delivers only this path, clears the listener so it
					// fires once, and closes both picker screens.
					if (CacheImages.getBeautify()){
						if(CacheImages.mOnSelectPicsListener != null){
							String[] imgArray = new String[1];
							imgArray[0] = curItem.getImageThumbnailPath();
							CacheImages.mOnSelectPicsListener.onSelected(imgArray);
							CacheImages.mOnSelectPicsListener = null;
							if(PickFolderActivity.PickFolderAct != null)
								PickFolderActivity.PickFolderAct.finish();
							if(PickImageActivity.PickImageAct != null)
		                    	PickImageActivity.PickImageAct.finish();
						}
					}else{
						// Otherwise the item joins the multi-pick selection of the open
						// PickImageActivity, if there is one.
						if(PickImageActivity.PickImageAct != null)
	                    	PickImageActivity.PickImageAct.addToChoose(curItem);
					}
				}
                else
                {
                	// Any non-GIF source sends the item to the puzzle picker instead.
                	if(PuzzleImageActivity.PickPuzzleAct != null)
                		PuzzleImageActivity.PickPuzzleAct.addToChoose(curItem);
                }
			}});
	}
}
