/*
 * Holds one food party, but only for writing: every field has a setter and none has a getter, so
 * no value set here can be read back through this class.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A food party of fb_list.php; sdate goes through setsDate.
 */
public class Party {
	private int id;
	private int total;
	private String title;
	private String description;
	/**
	 * The start and end dates are stored as text exactly as set; nothing here parses or compares
	 * them.
	 */
	private String sDate;
	private String edate;
	private String topImage;
	private String price;
	private String people;
	private String area;
	private String activity;
	private String author;
	private String restitle;

	public void setId(int id) {
		this.id = id;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setRestitle(String restitle) {
		this.restitle = restitle;
	}
}
