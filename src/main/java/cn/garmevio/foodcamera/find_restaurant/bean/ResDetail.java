/*
 * Records a restaurant's details, but only for writing: every field has a setter and none has a
 * getter, so nothing can be read back through this class. The counts and flags (vouch, discount,
 * comment, blog, pepsi) are ints and stay 0 until set. The descriptive fields are Strings and stay
 * null until set.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

/**
 * A restaurant's details as restaurant.php gives them (blog-cnt goes to blog).
 */
public class ResDetail {
	private int id;
	private String title;
	private String tel;
	private String address;
	/**
	 * Unlike the Integer flag in Restaurant, vouch here is an int, so an unset value reads as 0
	 * rather than null.
	 */
	private int vouch;
	private String average;
	private String star;
	private String dish;
	private String opening;
	private String traffic;
	private String park;
	private String maindish;
	private String intro;
	private String seat;
	/**
	 * location is kept as text; nothing here splits it into coordinates.
	 */
	private String location;
	private String area;
	private String recomment;
	private int discount;
	private int comment;
	private int blog;
	private int pepsi;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setVouch(int vouch) {
		this.vouch = vouch;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setDish(String dish) {
		this.dish = dish;
	}

	public void setOpening(String opening) {
		this.opening = opening;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public void setPark(String park) {
		this.park = park;
	}

	public void setMaindish(String maindish) {
		this.maindish = maindish;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setRecomment(String recomment) {
		this.recomment = recomment;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setBlog(int blog) {
		this.blog = blog;
	}

	public void setPepsi(int pepsi) {
		this.pepsi = pepsi;
	}
}
