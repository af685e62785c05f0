/*
 * Plain holder for one food-blog work, with every field kept as a String.
 */
package cn.garmevio.foodcamera.set.user.foodblog;

/**
 * One food-blog work of a user.
 */
public class FoodBlog {
	private String id;
	private String title;
	/**
	 * date, comment, hit and type have setters only, so they can be filled in but not read back
	 * through this class.
	 */
	private String date;
	private String comment;
	private String hit;
	private String type;
	private String imageurl;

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

	public void setDate(String date) {
		this.date = date;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setHit(String hit) {
		this.hit = hit;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
