package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * An area of a city; next greater than 0 means it has sub-areas.
 */
public class Area {
	private String key;
	private String name;
	private int next;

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

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}
}
