/*
 * Runs image loading on its own background HandlerThread and reports results on the main thread.
 * loadImage blocks until the thread's looper is ready, then sends a message code to the loader
 * handler. MSG_RUN_HTTP takes the next AsynImageInfo from the CacheAtUsers queue and re-posts it
 * as a download. The download tries a cached .img file first, falls back to the network, and hands
 * new downloads on for saving. Outcomes go to mUiHandler, which forwards them to the static
 * ImageLoaderCallback. start must be called before loadImage, and quit drops pending downloads and
 * the callback.
 */
package cn.garmevio.foodcamera.blog.at;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import my.PickImages.ImgAndPath;

public class AsynImageLoader extends HandlerThread implements AsynImage {
	private static final int MSG_DOWNLOAD_ENDED = 4;
	private static final int MSG_DOWNLOAD_FAILED = 2;
	/* 网络请求 */
	public static final int MSG_DOWNLOAD_HTTP = 13;
	protected static final int MSG_DOWNLOAD_HTTP_TWO = 16;
	public static final int MSG_DOWNLOAD_SDCARD = 11;
	private static final int MSG_DOWNLOAD_STARTED = 1;
	/* 从队列中取出下一张待加载的图片 */
	public static final int MSG_RUN_HTTP = 14;
	public static final int MSG_RUN_HTTP_TWO = 15;
	public static final int MSG_RUN_SDCARD = 12;

	private static final String THREAD_NAME = AsynImageLoader.class
			.getSimpleName();

	/*
	 * 用于回调到主线程，改变UI
	 */
	private static ImageLoaderCallback imgLoaderCallback = null;

	private int mCurImageWH;

	/**
	 * Bound to the background looper; null until onLooperPrepared runs and again after quit, and
	 * both loadImage and the UI callback test it.
	 */
	private Handler mLoaderHandler;

	private Handler.Callback mLoadCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean result = true;
			switch (msg.what) {
			case MSG_DOWNLOAD_HTTP: {
				Handler handler = mUiHandler;
				final LoaderInfo info = (LoaderInfo) msg.obj;
				// Stays false only when info has a null file id, in which case nothing is loaded
				// and no result is posted.
				result = false;
				if (info != null) {
					try {
						Bitmap bitmap = null;
						if (info.fileId != null) {
							// 先从sdcard里取
							String imgFile = ImagesUtils.getCurFolderPath()
									+ "/" + info.fileId + ".img";
							File dest = new File(imgFile);
							if (dest.exists()) {
								bitmap = BitmapFactory.decodeFile(imgFile);
							}

							// No cached file, or it failed to decode: fetch the URL and decode the
							// stream, closing it even if decoding throws.
							if (bitmap == null) { // 从网络上取
								URL imageUrl = new URL(info.url);
								InputStream in = imageUrl.openStream();
								try {
									bitmap = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
								// A null decode is turned into an exception so the catch below
								// reports it to the callback as a failure.
								if (bitmap == null)
									throw new Exception("___URL解析成图片失败");

								// Hands the new bitmap with its file id to ImagesUtils; the lookup
								// above reads files named by that same id.
								ImagesUtils.addItem(new ImgAndPath(info.fileId,
										bitmap));
							}

							info.obj = bitmap;
							Message.obtain(handler, MSG_DOWNLOAD_ENDED, info)
									.sendToTarget();
							result = true;
						}
					} catch (Exception e) {
						// The exception replaces the bitmap in info.obj; the UI side casts obj
						// according to the message code.
						info.obj = e;
						Message.obtain(handler, MSG_DOWNLOAD_FAILED, info)
								.sendToTarget();
						result = true;
					}
				}
				break;
			}
			case MSG_RUN_HTTP:
				// Each MSG_RUN_HTTP dequeues at most one entry; an empty queue ends the step with
				// nothing sent.
				AsynImageInfo imgInfo = CacheAtUsers.getCurQueue().getItem();
				if (imgInfo != null) {
					Message message = mLoaderHandler.obtainMessage();
					message.what = MSG_DOWNLOAD_HTTP;
					message.obj = new LoaderInfo(imgInfo.getImgUrl(), imgInfo
							.getImgFileId());

					if (mLoaderHandler != null) {
						mLoaderHandler.sendMessage(message);
					}
				}
				break;
			// Same steps as MSG_DOWNLOAD_HTTP, but the file lookup and saving go through
			// ImageSaveUtils instead of ImagesUtils.
			case MSG_DOWNLOAD_HTTP_TWO: {
				Handler handler = mUiHandler;
				final LoaderInfo info = (LoaderInfo) msg.obj;
				result = false;
				if (info != null) {
					try {
						Bitmap bitmap = null;
						if (info.fileId != null) {
							// 先从sdcard里取
							String imgFile = ImageSaveUtils.getCurFolderPath()
									+ "/" + info.fileId + ".img";
							File dest = new File(imgFile);
							if (dest.exists()) {
								bitmap = BitmapFactory.decodeFile(imgFile);
							}

							if (bitmap == null) { // 从网络上取
								URL imageUrl = new URL(info.url);
								InputStream in = imageUrl.openStream();
								try {
									bitmap = BitmapFactory.decodeStream(in);
								} finally {
									in.close();
								}
								if (bitmap == null)
									throw new Exception("Decode the Url to Bitmap failed");

								ImageSaveUtils.addItem(new ImgAndPath(info.fileId,
										bitmap));
							}

							info.obj = bitmap;
							Message.obtain(handler, MSG_DOWNLOAD_ENDED, info)
									.sendToTarget();
							result = true;
						}
					} catch (Exception e) {
						info.obj = e;
						Message.obtain(handler, MSG_DOWNLOAD_FAILED, info)
								.sendToTarget();
						result = true;
					}
				}
				break;
			}
			}
			return result;
		}
	};

	private Handler mUiHandler;

	private Handler.Callback mUiCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean result = false;
			// Once quit has cleared mLoaderHandler, results still arriving on the main thread are
			// dropped without calling back.
			if (mLoaderHandler != null) {
				LoaderInfo info = (LoaderInfo) msg.obj;
				if (info != null && imgLoaderCallback != null) {
					switch (msg.what) {
					case MSG_DOWNLOAD_STARTED:
						result = true;
						break;
					case MSG_DOWNLOAD_ENDED:
						imgLoaderCallback.onImageLoadingEnded(info.url,
								(Bitmap) info.obj);
						result = true;
						break;
					case MSG_DOWNLOAD_FAILED:
						imgLoaderCallback.onImageLoadingFailed(info.url,
								(Throwable) info.obj);
						result = true;
						break;
					}
				}
			}
			return result;
		}
	};

	public AsynImageLoader() {
		// The main-thread handler is made here, so results post to the main looper whichever
		// thread builds the loader.
		super(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
		mUiHandler = new Handler(Looper.getMainLooper(), mUiCallback);
	}

	/*
	 * 设置图片加载的回调类
	 */
	public void setImgLoaderCallback(ImageLoaderCallback callBack) {
		// The field is static, so every loader instance shares this one callback and any
		// instance's quit clears it.
		imgLoaderCallback = callBack;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		// Publishes the handler under the same lock loadImage waits on; notifyAll wakes any caller
		// blocked there.
		synchronized (this) {
			mLoaderHandler = new Handler(Looper.myLooper(), mLoadCallback);
			notifyAll();
		}
	}

	@Override
	public boolean quit() { /*
							 * 清除待处理的消息并退出子线程
							 */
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
		// Does nothing if start has not been called or the thread has already ended.
		if (isAlive()) {
			synchronized (AsynImageLoader.this) {
				// Loops rather than waiting once, so a spurious wakeup or a swallowed interrupt
				// just waits again; it stops if the thread dies before its looper is ready.
				while (isAlive() && mLoaderHandler == null) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (mLoaderHandler != null) {
				Message message = mLoaderHandler.obtainMessage();
				// The code alone picks the work and no payload is attached, so MSG_RUN_HTTP reads
				// its entry from the shared queue.
				message.what = whichNetOrSdcard;
				mLoaderHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Carries a request to the loader thread and back; obj holds the Bitmap on success or the
	 * Throwable on failure.
	 */
	private static class LoaderInfo {
		public LoaderInfo(String url) {
			this.url = url;
		}

		public LoaderInfo(String url, String fileId) {
			this.url = url;

			this.fileId = fileId;
		}

		public String url;
		public String fileId;
		public Object obj;
	}
}
