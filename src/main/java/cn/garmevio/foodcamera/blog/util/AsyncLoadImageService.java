/*
 * Subclass of AsyncLoadImageServiceTZ whose two constructors pass their arguments straight to the
 * parent, so all loading behaviour comes from that class.
 */
package cn.garmevio.foodcamera.blog.util;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.topic.AsyncLoadImageServiceTZ;

/**
 * 异步加载网络图片：loadBitmap, getUri, imageCache and ImageCallback are those of
 * find_restaurant.topic.AsyncLoadImageServiceTZ.
 */
public class AsyncLoadImageService extends AsyncLoadImageServiceTZ {
	public AsyncLoadImageService(Context context) {
		super(context);
	}

	public AsyncLoadImageService(Context context, boolean roundedCorner, boolean compress) {
		super(context, roundedCorner, compress);
	}
}
