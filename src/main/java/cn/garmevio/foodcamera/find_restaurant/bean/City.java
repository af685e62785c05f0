package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A city of the finder: its code (key) and name.
 */
public class City {
	private String key;
	private String name;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
