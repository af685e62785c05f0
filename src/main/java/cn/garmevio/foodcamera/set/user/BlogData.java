/*
 * Holds one blog entry as strings filled through setters; the list parser presets imageUrl and
 * sourceUrl to "", so a blog without pictures has empty strings there rather than null.
 */
package cn.garmevio.foodcamera.set.user;

/**
 * One micro-blog of a user; date is "yyyy-MM-dd HH:mm:ss", imageUrl "" means text only.
 */
public class BlogData {
	private String id;
	private String userId;
	private String userName;
	private String userIcon;
	private String content;
	/**
	 * Already formatted text, so the epoch value and time zone used to make it are not kept.
	 */
	private String date;
	private String imageUrl;
	/**
	 * Link to the full-size picture; "" when the reply has no source-url.
	 */
	private String sourceUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
}
