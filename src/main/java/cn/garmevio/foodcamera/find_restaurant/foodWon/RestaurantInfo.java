/*
 * Holds a restaurant's details, all as strings, including values that look numeric such as
 * average, star, distance, discount and blogCnt, with no parsing or checking here. Only id, title,
 * address, location and tel have getters; the other fields are filled through setters, but nothing
 * in this class returns them.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

/**
 * The restaurant of a gallery photo.
 */
public class RestaurantInfo {
	private String id;
	private String title;
	private String card;
	private String cardInfo;
	private String address;
	private String vouch;
	private String average;
	/**
	 * Kept as one string exactly as set, with no split into coordinates here.
	 */
	private String location;
	private String area;
	private String star;
	private String dish;
	private String maindish;
	private String tel;
	private String intro;
	private String discount;
	private String recomment;
	private String comment;
	private String blogCnt;
	/**
	 * Stored as raw text, with no unit added and no conversion to a number.
	 */
	private String distance;
	private String pepsi;
	private String service;
	private String produce;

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

	public void setCard(String card) {
		this.card = card;
	}

	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setVouch(String vouch) {
		this.vouch = vouch;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setDish(String dish) {
		this.dish = dish;
	}

	public void setMaindish(String maindish) {
		this.maindish = maindish;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setRecomment(String recomment) {
		this.recomment = recomment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setBlogCnt(String blogCnt) {
		this.blogCnt = blogCnt;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPepsi(String pepsi) {
		this.pepsi = pepsi;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setProduce(String produce) {
		this.produce = produce;
	}
}
