/*
 * Carries one row of a discover article: title, content and image have getters, while result,
 * topicid and total are only set and nothing in this class reads them back.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

/**
 * One row of a discover article.
 */
public class FreshContentData {
	private String result;
	private String topicid;
	private String title;
	private String total;
	private String content;
	private String image;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
