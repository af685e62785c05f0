/*
 * Events a puzzle page reports when image loading or saving finishes.
 */
package my.Puzzles;

import android.graphics.Bitmap;

public interface Callback
{
	/**
	 * 概述：加载图片成功
	 * */
	public void LoadImagesComplete();

	/**
	 * 概述：保存图片成功
	 * */
	public void SaveImageComplete(Bitmap bmp);
}
