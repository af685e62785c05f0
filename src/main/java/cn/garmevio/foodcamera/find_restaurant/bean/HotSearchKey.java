/*
 * Wraps one keyword string, which stays null until setKeyword is called.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A hot search keyword.
 */
public class HotSearchKey {
	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
