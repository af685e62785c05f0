package cn.garmevio.foodcamera.find_restaurant.net;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.discover_list.AsyncLoadDiscoverService;

/**
 * 异步加载网络图片：loadBitmap(url, callback, rounded, compress, width, position) and
 * ImageCallback are those of discover_list.AsyncLoadDiscoverService.
 */
public class AsyncLoadImageService extends AsyncLoadDiscoverService {
	public AsyncLoadImageService(Context context) {
		super(context);
	}
}
