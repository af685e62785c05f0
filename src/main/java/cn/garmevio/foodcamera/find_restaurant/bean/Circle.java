/*
 * Holds a key and a name, set through setters and read through getters; neither value is checked.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A business circle (key and name).
 */
public class Circle {
	private String key;
	private String name;

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
