/*
 * Holds one discover topic as strings set through setters; only id, title, top image and return
 * URL can be read back through getters, while total, result and discription are set but nothing in
 * this class returns them.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

/**
 * A discover topic; title is read directly by the list.
 */
public class DiscoverData {
	private String total;
	private String result;
	private String id;
	String title;
	private String topImage;
	private String discription;
	private String returnURL;

	public void setTotal(String total) {
		this.total = total;
	}

	public void setResult(String result) {
		this.result = result;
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

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}
}
