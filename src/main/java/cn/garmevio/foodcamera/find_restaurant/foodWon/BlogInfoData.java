/*
 * Holds one food blog post: title, content and poster name have getters, while result, id and
 * userId are only set and never returned by this class.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import java.util.List;

/**
 * One food blog post with its images.
 */
public class BlogInfoData {
	private String result;
	private String id;
	private String title;
	private String content;
	private String userId;
	private String userName;
	/**
	 * Stored and returned as the same list reference, so changes a caller makes to the list show
	 * up here too.
	 */
	private List<BlogImageData> imageDatas;

	public void setResult(String result) {
		this.result = result;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public List<BlogImageData> getImageDatas() {
		return imageDatas;
	}

	public void setImageDatas(List<BlogImageData> imageDatas) {
		this.imageDatas = imageDatas;
	}
}
