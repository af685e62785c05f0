/*
 * Shows one folder's images for the puzzle flow, with the grid and selection handled by
 * PuzzleImageLayout, which receives only image paths. Like PickImageActivity, it claims the shared
 * loader callback and caches loaded thumbnails up to 500 entries. Unlike it, this screen keeps the
 * current-screen mark at PUZZLE and shuts the shared loader when destroyed.
 */
package my.PickImages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.at.AsynImage;

public class PuzzleImageActivity extends Activity implements AsynImage.ImageLoaderCallback{
    
	public static PuzzleImageActivity PickPuzzleAct = null;
	private PuzzleImageLayout mImageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		PickPuzzleAct = this;
		
		CacheImages.setCurActivity(CacheImages.PUZZLE);  		 	
		CacheImages.getImageIconsInstance(); 
        CacheImages.getCurQueue();  
        CacheImages.getAsynImageLoaderInstance().setImgLoaderCallback(this);
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
	    Bundle mBundle = getIntent().getExtras();
	    
	    mImageLayout = new PuzzleImageLayout(this);
	    mImageLayout.setBackgroundResource(R.layout.photofactory_bk);
  	    this.setContentView(mImageLayout);
  	    
		// Missing extras leave the grid empty until setCurFolderUrl supplies a folder.
		if(mBundle != null)
  	    {
	  	    mImageLayout.setAdapter(mBundle.getString("folder_url"));
  	    }
	}
	
	public void setCurFolderUrl(String url)
	{
  	    // Rebuilds the grid for another folder without restarting the activity.
  	    mImageLayout.setAdapter(url);
	}
	
	public void refreshUi(String strUrl, Bitmap bm)
	{
		mImageLayout.refreshLayout(strUrl, bm);
	}
	@Override 
    protected void onDestroy() { 
        super.onDestroy();  
        // Shuts the shared loader and clears the thumbnail caches when this screen goes away.
        if(CacheImages.mAsynImageLoader != null)
        	CacheImages.shutAsynImageLoader();
		CacheImages.clearAllThumbIcons();
		if(PickPuzzleAct == this)
			PickPuzzleAct = null;
    }
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Restores the PUZZLE mark, which the other picker screens change while this one is
		// stopped.
		CacheImages.setCurActivity(CacheImages.PUZZLE);
	}
	
	public void addToChoose(ImageItemInfo curItem)
	{
		mImageLayout.addToChoose(curItem.getImageThumbnailPath());
	}
	@Override
	public void onImageLoadingStarted(String imgUrl) {
	}

	@Override
	public void onImageLoadingEnded(String imgUrl, Bitmap bitmap) {
		refreshUi(imgUrl, bitmap); 
		CacheImages.mImageIconsCache.add(new ImgAndPath(imgUrl, bitmap));
		// The same 500-entry cap as the other picker, evicting the oldest entry first.
		if(CacheImages.mImageIconsCache.size() > 500)
			CacheImages.mImageIconsCache.remove(0);
	}

	@Override
	public void onImageLoadingFailed(String imgUrl, Throwable exception) {
	}
}
