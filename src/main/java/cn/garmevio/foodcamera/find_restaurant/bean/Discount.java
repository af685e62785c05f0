/*
 * Serializable holder for one restaurant promotion. It holds the restaurant's ID and name, the
 * promotion's numeric ID, picture address, title and summary, and three int fields that record
 * which verification methods are accepted. It has plain getters and setters and a toString, with
 * no other logic.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

import java.io.Serializable;

public class Discount implements Serializable{
	/**
	 * 优惠活动
	 */
	private static final long serialVersionUID = -3791136410947637092L;
	/**
	 * 餐厅ID
	 */
	private String resID;
	
	/**
	 * 餐厅名称
	 */
	private String resTitle;
	
	/**
	 * 促销活动ID
	 */
	private int disID;
	
	/**
	 * 促销活动图片地址
	 */
	private String disPhoto;
	
	/**
	 * 活动简介
	 */
	private String disContent;
	
	/**
	 * 活动标题
	 */
	private String disTitle;
	
	/**
	 * 是否能使用会员卡
	 */
	private int useCard;
	
	/**
	 * 是否能使用手机号码验证
	 */
	private int useSms;
	
	/**
	 *是否能u百事会验证
	 */
	private int userPepsi;

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

	public String getResTitle() {
		return resTitle;
	}

	public void setResTitle(String resTitle) {
		this.resTitle = resTitle;
	}

	/**
	 * The promotion ID is an int while the restaurant ID is a String, so the two cannot be used as
	 * the same kind of key.
	 */
	public int getDisID() {
		return disID;
	}

	public void setDisID(int disID) {
		this.disID = disID;
	}

	public String getDisPhoto() {
		return disPhoto;
	}

	public void setDisPhoto(String disPhoto) {
		this.disPhoto = disPhoto;
	}

	public String getDisContent() {
		return disContent;
	}

	public void setDisContent(String disContent) {
		this.disContent = disContent;
	}

	public String getDisTitle() {
		return disTitle;
	}

	public void setDisTitle(String disTitle) {
		this.disTitle = disTitle;
	}

	/**
	 * The three verification fields are stored and returned as raw ints; no value range is checked
	 * here.
	 */
	public int getUseCard() {
		return useCard;
	}

	public void setUseCard(int useCard) {
		this.useCard = useCard;
	}

	public int getUseSms() {
		return useSms;
	}

	public void setUseSms(int useSms) {
		this.useSms = useSms;
	}

	public int getUserPepsi() {
		return userPepsi;
	}

	public void setUserPepsi(int userPepsi) {
		this.userPepsi = userPepsi;
	}

	@Override
	public String toString() {
		// Lists all nine fields, so it has to be updated whenever a field is added.
		return "Discount [resID=" + resID + ", resTitle=" + resTitle
				+ ", disID=" + disID + ", disPhoto=" + disPhoto
				+ ", disContent=" + disContent + ", disTitle=" + disTitle
				+ ", useCard=" + useCard + ", useSms=" + useSms
				+ ", userPepsi=" + userPepsi + "]";
	}
}
