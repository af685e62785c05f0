/*
 * Holds one photo's fields as plain strings, each set separately with no checking or conversion;
 * only userId, blogId, title and imageUrl can be read back.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.photo;

/**
 * A photo of a restaurant's photo wall (get_res_blog.php).
 */
public class FoodInfoData {
	private String result;
	private String total;
	private String userId;
	private String name;
	private String level;
	/**
	 * Ids stay strings, so they are never parsed and keep any leading zeros.
	 */
	private String blogId;
	private String title;
	private String imageUrl;

	public void setResult(String result) {
		this.result = result;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
