/*
 * Contract for an image loader driven by message codes, with a callback reporting when each image
 * URL starts, ends or fails loading.
 */
package cn.garmevio.foodcamera.blog.at;

import android.graphics.Bitmap;

public interface AsynImage {
	public static interface ImageLoaderCallback {
		public void onImageLoadingStarted(String imgUrl);

		public void onImageLoadingEnded(String imgUrl, Bitmap bitmap);

		public void onImageLoadingFailed(String imgUrl, Throwable exception);
	}

	/*
	 * 加载图片
	 */
	public abstract void loadImage(int whichNetOrSdcard);
}
