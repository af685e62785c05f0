/*
 * Screen that hosts an AtLayout built from the intent's per-service on flags and tokens, and wires
 * its back and ok buttons to cancel and commit. It starts an AsynImageLoader and the ImagesUtils
 * save thread on create. As the loader's callback, it refreshes the layout with each loaded image
 * and appends it to the CacheAtUsers head-icon cache. On destroy it stops both threads and
 * notifies the CacheAtUsers listener.
 */
package cn.garmevio.foodcamera.blog.at;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Utils;

import my.PickImages.ImgAndPath;

public class AtActivity extends Activity implements
		AsynImage.ImageLoaderCallback {
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the live instance only between the
	 * two.
	 */
	public static AtActivity mAtAct;

	public static final String EXTRA_POCO_ID = "pocoId";
	public static final String EXTRA_QQ_TOKEN = "qqToken";
	public static final String EXTRA_RENREN_TOKEN = "renrenToken";
	public static final String EXTRA_QQ_SECRET = "qqSecret";
	public static final String EXTRA_SINA_TOKEN = "sinaToken";
	public static final String EXTRA_IS_RENREN_ON = "isRenrenOn";
	public static final String EXTRA_IS_POCO_ON = "isPocoOn";
	public static final String EXTRA_IS_SINA_ON = "isSinaOn";
	public static final String EXTRA_IS_QQ_ON = "isQqOn";

	/*
	 * 异步加载器
	 */
	public AsynImageLoader mAsynImageLoader;

	public final static String TAG = "@___WeiboTimeLine.AtActivity";

	private AtLayout mAtLayout;

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				mAtLayout.onCancel();
				break;
			case R.id.ok:
				mAtLayout.onCommit();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.init(this);
		mAtAct = this;
		// Cache and save-thread setup runs before super.onCreate.
		CacheAtUsers.getUserHeadIconsInstance();// 初始化缓存
		/** 开启保存图片线程 **/
		ImagesUtils.startSaveThread();

		super.onCreate(savedInstanceState);

		if (mAsynImageLoader == null) {
			mAsynImageLoader = new AsynImageLoader();
			// start must precede any loadImage call, which does nothing on a thread that is not
			// alive.
			mAsynImageLoader.start();
			mAsynImageLoader.setImgLoaderCallback(this);
		}

		Intent intent = getIntent();
		mAtLayout = new AtLayout(this, intent.getBooleanExtra(EXTRA_IS_POCO_ON,
				false), intent.getStringExtra(EXTRA_POCO_ID), intent
				.getBooleanExtra(EXTRA_IS_SINA_ON, false),
				intent.getStringExtra(EXTRA_SINA_TOKEN), intent
						.getBooleanExtra(EXTRA_IS_QQ_ON, false), intent
						.getStringExtra(EXTRA_QQ_TOKEN),
				intent.getStringExtra(EXTRA_QQ_SECRET), intent
						.getBooleanExtra(EXTRA_IS_RENREN_ON, false),
				intent.getStringExtra(EXTRA_RENREN_TOKEN));
		setContentView(R.layout.blog_at);

		FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
		layout.addView(mAtLayout);

		findViewById(R.id.back).setOnClickListener(onClick);
		findViewById(R.id.ok).setOnClickListener(onClick);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAtLayout.onCancel();
		}
		// The back key cancels the layout and still falls through to the default key handling.
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 刷新Ui
	 */
	public void refreshUi(String url, Bitmap bm) {
		mAtLayout.refreshLayout(url, bm);
	}

	@Override
	protected void onDestroy() {
		if (mAsynImageLoader != null) {
			mAsynImageLoader.quit();
		}
		/** 关闭线程 **/
		ImagesUtils.shutSaveThread();
		mAtLayout.clearTxtOverLay();
		mAtAct = null;
		if (CacheAtUsers.mOnSelectAtNumListener != null)
			CacheAtUsers.mOnSelectAtNumListener.callBack();
		super.onDestroy();
	}

	public void addToChoose(AtItemInfo curItem) {
		mAtLayout.addToChoose(curItem);
	}

	@Override
	protected void onRestart() {
		/*
		 * 重新设置图片加载回调
		 */
		mAsynImageLoader.setImgLoaderCallback(this);
		// Runs after setting the callback again, which is needed because it is a static field in
		// AsynImageLoader that any loader's quit clears.
		super.onRestart();
	}

	@Override
	public void onImageLoadingStarted(String imgUrl) {
	}

	@Override
	public void onImageLoadingEnded(String imgUrl, Bitmap mBitmap) {
		refreshUi(imgUrl, mBitmap);
		/*
		 * 把图片缓存到内存中
		 */
		CacheAtUsers.mUserHeadIconsCache.add(new ImgAndPath(imgUrl, mBitmap));
		// Bounded at 500 by dropping the oldest: the 501st image added removes index 0.
		if (CacheAtUsers.mUserHeadIconsCache.size() > 500) {
			CacheAtUsers.mUserHeadIconsCache.remove(0);
		}
	}

	@Override
	public void onImageLoadingFailed(String imgUrl, Throwable exception) {
	}
}
