/*
 * Holds one food topic (id, title, image, description and total), each set through a setter. Being
 * Serializable, a whole instance can travel in an Intent.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

import java.io.Serializable;

/**
 * A food topic (专辑) of the finder. It travels in intents (extra Topic_BEAN).
 */
public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String image;
	private String discription;
	/**
	 * total has a setter but no getter, so it can be written but cannot be read through this
	 * class.
	 */
	private int total;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
