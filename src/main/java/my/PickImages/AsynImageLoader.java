/*
 * Loads square thumbnails on a background HandlerThread and delivers each result on the main
 * thread. A caller sends MSG_RUN_SDCARD through loadImage. The loader thread takes the next item
 * from the queue that CacheImages.getCurQueue picks and posts it back to itself as
 * MSG_DOWNLOAD_SDCARD with a LoaderInfo. It then decodes a bitmap and posts MSG_DOWNLOAD_ENDED or
 * MSG_DOWNLOAD_FAILED to the UI handler, which forwards the result to the static callback. The
 * loader handler only exists after onLooperPrepared runs, so loadImage blocks until then. After
 * quit, mLoaderHandler is null and late results are dropped.
 */
package my.PickImages;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.blog.at.AsynImage;
import cn.garmevio.foodcamera.blog.at.AsynImageInfo;

public class AsynImageLoader extends HandlerThread implements AsynImage {
	
	/**
	 * These codes go in message.what on the loader handler. mLoadCallback handles only
	 * MSG_DOWNLOAD_SDCARD and MSG_RUN_SDCARD; every other code reaches its default branch.
	 */
	public static final int MSG_DOWNLOAD_SDCARD = 11; // 加载SD卡图片
	public static final int MSG_DOWNLOAD_HTTP = 13;
	protected static final int MSG_DOWNLOAD_HTTP_TWO = 16;
	public static final int MSG_RUN_SDCARD = 12; // 从队列取出下一张SD卡图片
	public static final int MSG_RUN_HTTP = 14;
	public static final int MSG_RUN_HTTP_TWO = 15;
	
	/**
	 * These codes go to the UI handler. The loader callback posts only FAILED and ENDED.
	 */
	private static final int MSG_DOWNLOAD_STARTED = 1; // 开始下载
	private static final int MSG_DOWNLOAD_FAILED = 2; // 下载失败
	private static final int MSG_DOWNLOAD_ENDED = 4; // 加载完成

	/**
	 * The field is static, so every instance shares it and the last setter wins; quit on any
	 * instance clears it.
	 */
	private static AsynImage.ImageLoaderCallback imgLoaderCallback = null; // 回调接口

	private static final String THREAD_NAME = AsynImageLoader.class
			.getSimpleName();
	private Handler mLoaderHandler; // 加载线程Handler
	private Handler mUiHandler; // UI线程Handler
	/**
	 * Recomputed before every decode and touched only on the loader thread.
	 */
	private int mCurImageWH;

	public AsynImageLoader() {
		super(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);

		// Bound to the main looper, so the callbacks in mUiCallback run on the main thread.
		mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);
	}

	public void setImgLoaderCallback(AsynImage.ImageLoaderCallback handler) {
		imgLoaderCallback = handler;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		// 创建加载线程的Handler
		synchronized (this){
			mLoaderHandler = new Handler(Looper.myLooper(), mLoadCallback);
	
			// notifyAll
			notifyAll();
		}
	}

	@Override
	public boolean quit() {

		if (mLoaderHandler != null) {
			mLoaderHandler.removeMessages(MSG_DOWNLOAD_SDCARD);
			mLoaderHandler.removeMessages(MSG_DOWNLOAD_HTTP);
			mLoaderHandler = null;
			imgLoaderCallback = null;
		}
		return super.quit();
	}

	@Override
	public void loadImage(int whichNetOrSdcard) {
		if (!this.isAlive()) {
			return;
		}
		// 等待线程开始
		synchronized (this) {
			while (isAlive() && mLoaderHandler == null) {
				try {
					wait();
				} catch (InterruptedException e) {

				}
			}
		}
		if (mLoaderHandler != null) {
			final Message message = mLoaderHandler.obtainMessage();
			message.what = whichNetOrSdcard;
			mLoaderHandler.sendMessage(message);

		}
	}

	// 加载线程的Callback
	private Handler.Callback mLoadCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Stays true except when MSG_DOWNLOAD_SDCARD arrives without a LoaderInfo.
			boolean rslt = true;
			final Handler respHandler = mUiHandler;
			switch (msg.what) {
			case MSG_DOWNLOAD_SDCARD:
				LoaderInfo loaderInfo = (LoaderInfo) msg.obj;
				if (loaderInfo == null) {
					rslt = false;
					break;
				}
				try {
					// 缩略图边长，文件夹界面使用较小尺寸
					mCurImageWH = Utils.getRealPixel2(114);
				
					// Folder-screen thumbnails use 80 instead of 114 before Utils.getRealPixel2.
					if (CacheImages.curAct == CacheImages.FOLDER) {
						mCurImageWH  = Utils.getRealPixel2(80);

					}
					// Decodes to a square target of mCurImageWH by mCurImageWH.
					Bitmap bitmap = ImageUtils
							.loadImageFromStrOfUrl(loaderInfo.url,mCurImageWH,mCurImageWH);
					// The exception is stored in loaderInfo.obj before failure is posted to the UI
					// thread, and the throw then lands in the catch below.
					if (bitmap == null) {
						Exception ex = new Exception("URL解析成图片失败");
						loaderInfo.obj = ex;
						Message.obtain(respHandler, MSG_DOWNLOAD_FAILED,
								loaderInfo).sendToTarget();
						throw ex;

					}
					// On success the bitmap replaces obj, which the UI side casts back to Bitmap.
					loaderInfo.obj = bitmap;
					Message.obtain(respHandler, MSG_DOWNLOAD_ENDED, loaderInfo)
							.sendToTarget();

				} catch (Exception e) {
					// An exception raised by the decode call itself is only recorded here; the UI
					// side hears of failure only in the null-bitmap case.
					loaderInfo.obj = e;

				}
				break;
			case MSG_RUN_SDCARD:
				// Each RUN message takes at most one item, from whichever queue CacheImages.curAct
				// selects at that moment.
				AsynImageInfo imgItem = CacheImages.getCurQueue().getItem();
				// The local copy guards against quit nulling the field from another thread
				// mid-step.
				final Handler loaderHandler = mLoaderHandler;
				if (imgItem != null && loaderHandler != null) { 
					Message message = loaderHandler.obtainMessage();
					message.what = MSG_DOWNLOAD_SDCARD;
					message.obj = new LoaderInfo(imgItem.getImgUrl());
					if (mLoaderHandler != null) {
						loaderHandler.sendMessage(message);

					}
				}
				break;
			default:
				break;
			}
			return rslt;
		}
	};

	// UI线程的Callback
	private Handler.Callback mUiCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Returns false and delivers nothing once the loader has quit, when obj is null, or
			// when no callback is set.
			boolean rslt = false;
			/* 回调一定要在UI线程中调用 */
			if (mLoaderHandler != null) {
				LoaderInfo loaderInfo = (LoaderInfo) msg.obj;
				if (loaderInfo != null && imgLoaderCallback != null) {
					rslt = true;

					switch (msg.what) {
					case MSG_DOWNLOAD_STARTED:
						break;
					case MSG_DOWNLOAD_FAILED:
						// Holds the Exception that the loader stored before posting.
						Throwable tb = (Throwable) loaderInfo.obj;

						imgLoaderCallback.onImageLoadingFailed(loaderInfo.url,
								tb);
						break;
					case MSG_DOWNLOAD_ENDED:

						imgLoaderCallback.onImageLoadingEnded(loaderInfo.url,
								(Bitmap) loaderInfo.obj);
						break;
					default:
						rslt = false;
						break;
					}
				}
			}
			return rslt;
		}
	};

	/* Internal classes */

	private static class LoaderInfo {

		public String url;
		public Object obj;
		public String fileId;

		public LoaderInfo(String url) {
			this.url = url;
		}

		public LoaderInfo(String url, String id) {
			this.url = url;
			this.fileId = id;
		}
	}
}
