/*
 * Shows the images of one folder for multi-selection from a GIF source, with the grid and the
 * choice list handled by ImageLayout. It takes over the shared loader callback when created. Each
 * finished thumbnail load refreshes the grid and is appended to a shared icon cache capped at 500
 * entries. The static PickImageAct lets grid cells reach addToChoose.
 */
package my.PickImages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.at.AsynImage;
import cn.garmevio.foodcamera.blog.at.AsyncImageQueue;

public class PickImageActivity extends Activity implements AsynImage.ImageLoaderCallback {
	public static PickImageActivity PickImageAct = null;
	
	public AsyncImageQueue mQueue;
	private ImageLayout mImageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PickImageAct = this;
		
		// The current activity is set to PUZZLE here, then to GIF once the layout is built;
		// onRestart sets GIF again.
		CacheImages.setCurActivity(CacheImages.PUZZLE);  		 	
		CacheImages.getImageIconsInstance(); 
        CacheImages.getCurQueue();  
        CacheImages.getAsynImageLoaderInstance().setImgLoaderCallback(this);
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
	
        // Precondition: the activity is started with extras holding "folder_url", as
        // PickFolderActivity.listFolder supplies.
        Bundle bundle = getIntent().getExtras();
		  
  	    mImageLayout = new ImageLayout(this);
  	    mImageLayout.setBackgroundResource(R.layout.photofactory_bk);
  	    this.setContentView(mImageLayout);
  	    
  	    mQueue = new AsyncImageQueue();
  	    CacheImages.setCurActivity(CacheImages.GIF);
  	    mImageLayout.setAdapter(bundle.getString("folder_url"));
	}
	
	public void refreshUi(String strUrl, Bitmap bm)
	{
		mImageLayout.refreshLayout(strUrl, bm);
	}
	@Override 
    protected void onDestroy() { 
        super.onDestroy();
        // Clears the static only while it still points here, so a newer instance is not lost.
        if(PickImageAct == this)
        	PickImageAct = null; 
		CacheImages.clearAllThumbIcons();
    } 
	@Override
	protected void onRestart()
	{
		super.onRestart();
		CacheImages.setCurActivity(CacheImages.GIF);
	}
	
	public void addToChoose(ImageItemInfo curItem)
	{
		// Called from grid cell taps while this screen is open.
		mImageLayout.addToChoose(curItem);
	}
	@Override
	public void onImageLoadingStarted(String imgUrl) {
	}

	@Override
	public void onImageLoadingEnded(String imgUrl, Bitmap bitmap) {
		refreshUi(imgUrl, bitmap);
		CacheImages.mImageIconsCache.add(new ImgAndPath(imgUrl, bitmap));
		// Oldest-first eviction: adding a 501st entry removes index 0, which keeps the list at
		// 500.
		if(CacheImages.mImageIconsCache.size() > 500)
			CacheImages.mImageIconsCache.remove(0);
	}

	@Override
	public void onImageLoadingFailed(String imgUrl, Throwable exception) {
	}
}
