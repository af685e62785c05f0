/*
 * Lists the folders that hold images known to MediaStore, and opens a picker for the folder the
 * user chooses. onCreate shows a spinner and builds the folder list on a worker thread, newest
 * folder first. It then posts back to the main thread to fill the layout or show a no-storage or
 * no-folders message. Folder icons come from the shared CacheImages loader, which calls back here
 * to refresh the layout and cache each bitmap. listFolder sends a chosen folder to PhotoActivity,
 * PickImageActivity, PuzzleImageActivity or the parent screen, depending on static flags.
 */
package my.PickImages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.SendBlogActivity;
import cn.garmevio.foodcamera.blog.at.AsynImage;
import cn.garmevio.foodcamera.wblog_camera.CameraMain;
import cn.garmevio.foodcamera.wblog_camera.PhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.Puzzles.PuzzlesActivity;

public class PickFolderActivity extends Activity implements AsynImage.ImageLoaderCallback{
	/**
	 * Set in onCreate and cleared in onDestroy; other code, such as the grid cell's click handler,
	 * finishes this activity through it while it is non-null.
	 */
	public static PickFolderActivity PickFolderAct = null;
	public static final String TAG="@___PicImages.PickFolderActivity";
	private FolderLayout mLayout;
	
	private Bundle mFolderBundle = null;
	private Cursor cursor;
	private int picIndex;
    private int floderIndex;
    private Handler mHandler;
    private ProgressDialog mProgressDialog = null;
    private List<FolderItemInfo> mFolderList;
    
    /**
     * Static, so it outlives instances; the thumbnail caches are cleared only when a folder
     * different from the last one is opened.
     */
    private static String lastFolderUrl = "";
    
    /**
     * Static route to finHandler; sending FINISH_MESSAGE_ONE to it finishes this activity.
     */
    public static Handler finishHandler;
	public static final int FINISH_MESSAGE_ONE = 99;
    
    public Handler finHandler = new Handler() 
	{ 
	      @Override 
	      public void handleMessage(Message msg) 
	      {            
	     	  if(msg.what == FINISH_MESSAGE_ONE)
	     		 finish();          
	      } 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// CacheImages is prepared before super.onCreate, so the current-screen mark, the icon
		// cache and the queue are set before any loading starts.
		finishHandler = finHandler;
		PickFolderAct = this;
		CacheImages.setCurActivity(CacheImages.FOLDER);
		CacheImages.getFolderIconsInstance(); 
		CacheImages.getCurQueue();

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
		
      	mLayout = new FolderLayout(this);
  	    mLayout.setBackgroundResource(R.layout.photofactory_bk);
  	    this.setContentView(mLayout);
  	    
  	    // Registers this activity to receive folder icon loads; the child pickers take this over,
  	    // and onRestart takes it back.
  	    CacheImages.getAsynImageLoaderInstance().setImgLoaderCallback(this);
		  
  	    mProgressDialog = new ProgressDialog(this);
  	    mProgressDialog.setMessage("正在加载数据...");
	  	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  	mProgressDialog.show();    
	  	// A main-looper handler, so the worker thread's results touch views only on the UI thread.
	  	mHandler = new Handler(Looper.getMainLooper());
	  	
  	    new Thread(new Runnable() {
	  	   @Override
	  	   public void run() {
	  		   if(ImageUtils.getSdCardStates())
	  		   {
	  			   // The shared choice list is created lazily and kept if it already exists.
	  			   if(CacheImages.mChoosePathList == null)
	  				   CacheImages.mChoosePathList = new ArrayList<>();
	  			   mFolderList = CacheImages.getFolderListInstance();
	  			   // A folder list already filled on an earlier visit is reused without querying
	  			   // MediaStore again.
	  			   if(mFolderList.size() == 0)
	  			   {
	  				   String[] projection = new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
	  				   cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null); 
	  				   if(cursor != null)
	  				   {
	  					   picIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	  					   floderIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	  					   mFolderBundle = new Bundle();
	  					   getColumnData(cursor);
	  					   cursor.close();
	  					   // 按文件夹修改时间从新到旧排序
	  					   Collections.sort(mFolderList,new Comparator<Object>(){
								@Override
								public int compare(Object object1, Object object2) {
									String str1 = ((FolderItemInfo)object1).getFloderPath();
									String str2 = ((FolderItemInfo)object2).getFloderPath();
									File f1 = new File(str1);
									File f2 = new File(str2);
									long diff = f1.lastModified() - f2.lastModified();
									if(diff > 0)
										return -1;
									else if(diff == 0)
										return 0;
									else
										return 1;
								}         
	  					   });
	  				   }
	  			   }
	  		   }
		  	   mHandler.post(new Runnable() {
		  		   @Override
		  		   public void run() {
		  			   if(mProgressDialog != null)
		  				   mProgressDialog.hide();
		  			   // Storage state is checked again here, so a card removed during the scan
		  			   // still shows the no-storage message.
		  			   if(!ImageUtils.getSdCardStates())
		  					mLayout.mTxtNoSdCard.setVisibility(View.VISIBLE);
		  			   else if(mFolderList == null || mFolderList.size() <= 0){
		  				 	mLayout.mTxtNoSdCard.setText("没有检索的图片文件夹.");
		  					mLayout.mTxtNoSdCard.setVisibility(View.VISIBLE);
		  			   }else
		  					mLayout.setAdapter(mFolderList);
		  		   }  
		  	   });
	  	   }
	  	 }).start();
	}
	/**
	 * Collects one FolderItemInfo per distinct parent directory; mFolderBundle works as the set of
	 * directories already seen, each mapped to its first image path.
	 */
	private void getColumnData(Cursor cur) {
		mFolderBundle.clear();
		if (cur.moveToFirst()) {
			picIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			floderIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			do {
                //获取图片的路径
				String picPath = cur.getString(picIndex);           
				
                //获取图片所在的文件夹名
				String floderName = cur.getString(floderIndex);
                //保存该图片的父文件夹的路径并去重
				int lastIndex = picPath.lastIndexOf("/");
                if (lastIndex != -1) {
                    String parentFolderPath = picPath.substring(0, lastIndex);
                    if (!mFolderBundle.containsKey(parentFolderPath)) {                    	
                        // A directory is marked as seen before the filter, so an excluded
                        // directory is tested once and never listed.
                        mFolderBundle.putString(parentFolderPath, picPath);  
                		if(parentFolderPath.indexOf("appdata/adv") == -1 && parentFolderPath.indexOf("appdata/recommend") == -1 && parentFolderPath.indexOf("appdata/temp") == -1)
                		{
	                        FolderItemInfo mItem = new FolderItemInfo();
	                        mItem.setFloderName(floderName);
	                        mItem.setFloderPath(parentFolderPath);
	                        // The first image met in a folder becomes its thumbnail. The query
	                        // sets no sort order, so which image that is depends on MediaStore.
	                        mItem.setFloderThumbnailPath(picPath);
	                        mFolderList.add(mItem);
                		}
                    }
                }
			} while (cur.moveToNext());		
		}
		// Resets the guard that stops listFolder from opening PickImageActivity twice.
		_click = 0;
	}
	
	public void refreshUi(String strUrl, Bitmap bm)
	{
		mLayout.refreshLayout(strUrl, bm);
	}
	public void listFolder(String url)
	{
		// A null url, or the same folder as last time, keeps the cached thumbnails.
		if(url != null && !url.equals(lastFolderUrl))
		{
			lastFolderUrl = url;
			CacheImages.clearAllThumbIcons();
		}
		
		if(CameraMain.cameraFolderFlag){
			Intent mIntent = new Intent();
			mIntent.setClass(this, PhotoActivity.class);
	    	Bundle bundle = new Bundle();
	    	bundle.putString("folder_url", url);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
		}else{
			// Without a parent activity, this screen launches the picker itself; when embedded,
			// the parent's main screen opens the page instead.
			if(this.getParent() == null){
				Intent mIntent = new Intent();
				if(CacheImages.getPickImageFrom() == CacheImages.GIF) //定义来源，用于选择图像或是制作拼图
				{
					// Once _click is set, further taps are ignored until onRestart or a new scan
					// resets it, so a fast double tap starts only one PickImageActivity.
					if(_click == 1)
						return;
					_click = 1;
					PuzzlesActivity.m_selMode = 0;
					mIntent.setClass(this, PickImageActivity.class);
				}else{
					// The puzzle picker opens for any non-GIF source, and this branch has no
					// double-tap guard.
					mIntent.setClass(this, PuzzleImageActivity.class);
				}
		    	Bundle bundle = new Bundle();
		    	bundle.putString("folder_url", url);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
			}else{
				PocoCBeautyMain.main.openPickImagePage(url);
			}
		}
	}
	
	@Override 
    protected void onDestroy() { 
        super.onDestroy();  
        // Dismissing rather than hiding releases the dialog's window along with the activity.
        if(mProgressDialog != null){
        	mProgressDialog.dismiss();
        	mProgressDialog = null;
        }
        if(CacheImages.mAsynImageLoader != null)
        	CacheImages.shutAsynImageLoader();
        this.getParent();
        CacheImages.setBeautify(false);
        CacheImages.clearAllThumbIcons();
        CacheImages.clearAllGifdata();
        PickFolderAct = null;
        // Cleared only while it still holds this instance's handler, so a newer instance's handler
        // is kept.
        if(finishHandler == finHandler)
        	finishHandler = null;
    }  
	/**
	 * Double-tap guard for listFolder: 1 after it launches PickImageActivity, 0 otherwise.
	 */
	int _click = 0;
	@Override
	protected void onRestart()
	{
		// On return from a child picker, resets the guard and reclaims the current-screen mark and
		// the loader callback, both of which the child changed.
		_click = 0;
		CacheImages.setCurActivity(CacheImages.FOLDER);  
		CacheImages.getAsynImageLoaderInstance().setImgLoaderCallback(this);
		super.onRestart();
	}
	@Override
	public void onImageLoadingStarted(String imgUrl) {
		
	}

	@Override
	public void onImageLoadingEnded(String imgUrl, Bitmap bitmap) {
		refreshUi(imgUrl, bitmap);
		CacheImages.mFolderIconsCache.add(new ImgAndPath(imgUrl, bitmap));
	}

	@Override
	public void onImageLoadingFailed(String imgUrl, Throwable exception) {
		if(imgUrl != null && imgUrl.trim().length() > 0){
			File imgFile = new File(imgUrl);
			// A file that no longer exists has its MediaStore row deleted, so later scans do not
			// list the stale image. Null or blank paths are ignored.
			if(!imgFile.exists()){
				String where = MediaStore.Images.Media.DATA + "=?" ;
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { imgUrl });
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean consumed = true;
		// Back while a puzzle choice is pending returns to the send-blog screen and consumes the
		// key, so the default back handling does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK && SendBlogActivity.HAS_CHOOSE_PUZZLE)
		{
			PocoCBeautyMain.main.mainToSendBlog(new Object[] { 4 });
		}else{
			consumed = super.onKeyDown(keyCode,event);
		}
		return consumed;
	}
}
