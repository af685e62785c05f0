/*
 * Serializable holder of a restaurant's id, title, address and coordinates, filled and read
 * through plain getters and setters; being Serializable is what lets it travel as an intent extra.
 */
package cn.garmevio.foodcamera.blog.bean;

import java.io.Serializable;

/**
 * The restaurant a post is about. It travels in intents (extra res).
 */
public class Res4Blog implements Serializable {
	/**
	 * Fixed value so the serialized form is matched by this number rather than one computed from
	 * the class; change it only when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String title;
	private String address;
	/**
	 * Latitude and longitude are kept as strings, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String latitude;
	private String longitude;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
