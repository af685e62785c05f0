package cn.garmevio.foodcamera.blog.bean;

import android.text.SpannableStringBuilder;

/**
 * One blog of the TinyBlog lists, as BlogParser reads it. time is the post time in
 * Unix seconds (the paging key), date its text for display; resId is worked out by the list:
 * null = not yet, "" = no restaurant link.
 */
public class Blog {
	private String userId = "";
	private String userName = "";
	private String userIcon = "";
	private String content = "";
	private long time;
	private String date = "";
	private String imageUrl = "";
	private String gifUrl = "";
	private SpannableStringBuilder contentParsed;
	private String resId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	public SpannableStringBuilder getContentParsed() {
		return contentParsed;
	}

	public void setContentParsed(SpannableStringBuilder contentParsed) {
		this.contentParsed = contentParsed;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}
}
