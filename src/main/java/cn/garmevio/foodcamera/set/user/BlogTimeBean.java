/*
 * Pairs a day string with that day's blogs; both are plain references set by the caller, with no
 * checking.
 */
package cn.garmevio.foodcamera.set.user;

import java.util.List;

/**
 * The blogs of one day (date "yyyy-MM-dd").
 */
public class BlogTimeBean {
	private String date;
	private List<BlogData> blogs;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<BlogData> getBlogs() {
		return blogs;
	}

	public void setBlogs(List<BlogData> blogs) {
		this.blogs = blogs;
	}
}
