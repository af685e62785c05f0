package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A search suggestion: a restaurant's id, title and address.
 */
public class Seachkey {
	private String id;
	private String title;
	private String address;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
