/*
 * Holds one cuisine: a numeric id, its name and its city code. These are plain fields, and none of
 * them is checked.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A cuisine of a city.
 */
public class Dish {
	private long id;
	private String name;
	private String citycode;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
}
