package cn.garmevio.foodcamera.blog.service;

import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.util.HashMap;

/**
 * 附近微博：the blogs posted near a place, nearest first, 10 a page from offset s; the first
 * page is cached.
 */
public class BlogNearbyService extends BlogListService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/blog_nearby.php?";
	private final double gpsLat;
	private final double gpsLong;

	public BlogNearbyService(double gpsLat, double gpsLong) {
		super("blog_nearby");
		this.gpsLat = gpsLat;
		this.gpsLong = gpsLong;
	}

	@Override
	protected String getUrl(long offset) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lat", String.valueOf(gpsLat));
		params.put("long", String.valueOf(gpsLong));
		params.put("s", String.valueOf(offset));
		params.put("l", "10");
		return UrlMatchUtil.matchUrl(PATH, params);
	}
}
