package cn.garmevio.foodcamera.find_restaurant.near;

import java.util.List;

/**
 * One row of the nearby hub: a title and the names of its buttons.
 */
public class NearMainBean {
	private String title;
	private List<String> names;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}
}
