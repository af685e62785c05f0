/*
 * Wraps a given bitmap in an ImageView that the user can drag and pinch-zoom; the constructor does
 * all the setup, so no other call is needed.
 */
package cn.garmevio.foodcamera.blog.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.garmevio.foodcamera.find_restaurant.foodWon.MulitPointTouchListener;

/**
 * 可拖动、双指缩放的图片：the drag and pinch are foodWon.MulitPointTouchListener's.
 */
public class TouchImageView extends ImageView {
	public TouchImageView(Context context, Bitmap bitmap) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);
		setOnTouchListener(new MulitPointTouchListener(this));
	}
}
