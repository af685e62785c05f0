package cn.garmevio.foodcamera.blog.service;

import android.content.Context;

import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.bean.BlogParser;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.UrlConnectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * A list of blogs that the server gives page by page (the TinyBlog XML that BlogParser reads).
 * With a cache name, the first page is also kept in Constant.SD_ROOT/cache, so the list shows at
 * once the next time.
 */
public abstract class BlogListService {

	private final File cache;

	protected BlogListService(String cacheName) {
		cache = cacheName == null ? null : new File(Constant.SD_ROOT + "/cache/" + cacheName);
	}

	/** The URL of the page that starts at key: an offset, or the time of the last blog shown. */
	protected abstract String getUrl(long key) throws Exception;

	public List<Blog> getData(Context context, long key) throws Exception {
		InputStream in = UrlConnectionUtil.get(getUrl(key));
		try {
			return BlogParser.parseXml(context, in);
		} finally {
			in.close();
		}
	}

	/** The cached first page, or the first page from the server when there is none. */
	public List<Blog> getDataWithCache(Context context) throws Exception {
		if (cache.exists()) {
			try {
				List<Blog> data = parse(context, cache);
				if (data != null && !data.isEmpty()) {
					QLog.log("cache " + cache.getName());
					return data;
				}
			} catch (Exception e) {
				QLog.log("cache error " + cache.getName());
			}
		}
		return getDataWithCache(context, 0);
	}

	/** The page at key from the server; a first page that holds blogs becomes the cache. */
	public List<Blog> getDataWithCache(Context context, long key) throws Exception {
		cache.getParentFile().mkdirs();
		File temp = new File(cache.getPath() + ".temp");
		InputStream in = UrlConnectionUtil.get(getUrl(key));
		try {
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] b = new byte[1024];
				int len;
				while ((len = in.read(b)) != -1) {
					out.write(b, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		List<Blog> data = parse(context, temp);
		if (key == 0 && data != null && !data.isEmpty()) {
			temp.renameTo(cache);
		}
		return data;
	}

	public void cleanCache() {
		if (cache != null) {
			cache.delete();
		}
	}

	private static List<Blog> parse(Context context, File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return BlogParser.parseXml(context, in);
		} finally {
			in.close();
		}
	}
}
