package cn.garmevio.foodcamera.blog.service;

import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.util.HashMap;

/**
 * 最新微博：the newest blogs of a city, newest first, 10 a page. The next page is keyed by the
 * time of the last blog shown (0 for the first page); the first page is cached per city.
 */
public class BlogNewService extends BlogListService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/blog_new.php?";
	private static BlogNewService instance;
	private final String city;

	private BlogNewService(String city) {
		super("blog_new_" + city);
		this.city = city;
	}

	public static BlogNewService getInstance(String city) {
		if (instance == null || !instance.city.equals(city)) {
			instance = new BlogNewService(city);
		}
		return instance;
	}

	@Override
	protected String getUrl(long time) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cd", city);
		params.put("time", String.valueOf(time));
		params.put("l", "10");
		return UrlMatchUtil.matchUrl(PATH, params);
	}
}
