/*
 * Holds one restaurant as mutable data, shared by the list rows and the detail page. Each field
 * has a plain setter, and every field except total also has a getter that returns the value
 * unchanged. Because the class is Serializable, a whole instance can be carried in an Intent, and
 * every field goes with it, including the UI flags visibility and checked.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

import java.io.Serializable;

/**
 * One restaurant of the finder's lists and detail page. It travels in intents (extra resdata).
 * vouch and pepsi are Integer flags (1 = yes); star is the star count as text; location is "lat,lng";
 * cardInfor holds the card-info text and opening the shop hours.
 */
public class Restaurant implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable after compatible changes; when the UID differs,
	 * deserialization throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * total can be written but not read back, since it has no getter.
	 */
	private int total;
	private String title;
	private String address;
	/**
	 * vouch is an Integer, so it is null when never set. Unboxing it to an int then throws
	 * NullPointerException, so null-check it first or compare it with Integer.valueOf(1).
	 */
	private Integer vouch;
	private String average;
	private String location;
	private String area;
	private String star;
	private String dish;
	private String maindish;
	private String tel;
	private String intro;
	/**
	 * discount, comment and blog are ints that read as 0 when never set, and that cannot be told
	 * apart from a real zero.
	 */
	private int discount;
	private String recomment;
	private int comment;
	private int blog;
	private String card;
	private String cardInfor;
	/**
	 * distance is text as set; nothing here works it out from location.
	 */
	private String distance;
	/**
	 * The same null rule as for vouch applies to pepsi.
	 */
	private Integer pepsi;
	private String traffic;
	private String park;
	private String opening;
	private String seat;
	/**
	 * visibility and checked are UI state kept on the bean. They travel with it when it is
	 * serialized, and anything holding the same instance sees the same values.
	 */
	private boolean visibility;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTotal(int total) {
		this.total = total;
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

	public Integer getVouch() {
		return vouch;
	}

	public void setVouch(Integer vouch) {
		this.vouch = vouch;
	}

	public String getAverage() {
		return average;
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getDish() {
		return dish;
	}

	public void setDish(String dish) {
		this.dish = dish;
	}

	public String getMaindish() {
		return maindish;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getRecomment() {
		return recomment;
	}

	public void setRecomment(String recomment) {
		this.recomment = recomment;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getBlog() {
		return blog;
	}

	public void setBlog(int blog) {
		this.blog = blog;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getCardInfor() {
		return cardInfor;
	}

	public void setCardInfor(String cardInfor) {
		this.cardInfor = cardInfor;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public Integer getPepsi() {
		return pepsi;
	}

	public void setPepsi(Integer pepsi) {
		this.pepsi = pepsi;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getPark() {
		return park;
	}

	public void setPark(String park) {
		this.park = park;
	}

	public String getOpening() {
		return opening;
	}

	public void setOpening(String opening) {
		this.opening = opening;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public boolean isVisibility() {
		return visibility;
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
