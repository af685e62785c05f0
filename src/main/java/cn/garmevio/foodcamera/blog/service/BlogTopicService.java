/*
 * Reads the topic list page by page through BlogListService: getUrl turns an offset into the
 * blog_topic.php query with 10 items, and getData with no key asks for the page at offset 0.
 */
package cn.garmevio.foodcamera.blog.service;

import android.content.Context;

import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * 话题微博：the blogs whose text holds #keyword#, newest first, 10 a page from offset s.
 */
public class BlogTopicService extends BlogListService {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/blog_topic.php?";
	private final String keyword;

	public BlogTopicService(String keyword) {
		// A null cache name gives no cache file, so this list is read only through getData.
		super(null);
		this.keyword = keyword;
	}

	public List<Blog> getData(Context context) throws Exception {
		return getData(context, 0);
	}

	@Override
	protected String getUrl(long offset) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// The keyword is URL-encoded before it goes into the map, so spaces or non-ASCII text
		// reach the server as a valid query value.
		params.put("key", URLEncoder.encode(keyword, "UTF-8"));
		params.put("s", String.valueOf(offset));
		params.put("l", "10");
		return UrlMatchUtil.matchUrl(PATH, params);
	}
}
