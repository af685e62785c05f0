/*
 * Holds one gallery photo with its restaurant as a RestaurantInfo; ids, title, source URL and the
 * restaurant have getters, while total, result and image are only set and this class never returns
 * them.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

/**
 * A photo of the newest/nearby gallery with its restaurant.
 */
public class NewImageData {
	private String total;
	private String result;
	private String userId;
	private String id;
	private String title;
	private String image;
	private String sourceUrl;
	/**
	 * Stored by reference as given; if it is never set, getResaInfo returns null.
	 */
	private RestaurantInfo resaInfo;

	public void setTotal(String total) {
		this.total = total;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getId() {
		return id;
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

	public void setImage(String image) {
		this.image = image;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public RestaurantInfo getResaInfo() {
		return resaInfo;
	}

	public void setResaInfo(RestaurantInfo resaInfo) {
		this.resaInfo = resaInfo;
	}
}
