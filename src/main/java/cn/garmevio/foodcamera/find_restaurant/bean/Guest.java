/*
 * Serializable holder for one diner's review of a restaurant and its food photo. It records who
 * posted it and at which restaurant, the review text and time, image addresses, a vote count,
 * three ratings, and a flag for whether a vote was already cast. Every value except imageId and
 * the vote flag is kept as a String exactly as set; nothing is parsed or validated.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

import java.io.Serializable;

public class Guest implements Serializable{
	/**
	 *  门客id
	 */
	private String useId;
	
	/**
	 *  门客名称
	 */
	private String useName;
	
	/**
	 *  门客图标
	 */
	private String useIcon;
	
	/**
	 * 餐厅id
	 */
	private String resId;
	
	/**
	 * 餐厅名称
	 */
	private String resTitle;
	
	/**
	 * 点评id
	 */
	private String gradeId;
	
	/**
	 * 点评添加时间
	 */
	private String addTime;
	
	/**
	 * 点评美食图片
	 */
	private String sourceUrl;
	
	/**
	 * 图片url地址
	 */
	private String imageUrl;
	
	/**
	 * 点评内容
	 */
	private String gradeContent;
	
	/**
	 * 图片投票数
	 */
	private String voteCnt;
	
	/**
	 * 餐厅服务评分
	 */
	private String service;
	
	/**
	 *餐厅产品评分 
	 */
	private String produce;
	
	/**
	 * 餐厅位置评分
	 */
	private String average;

	/**
	 * This is the only numeric field; it stays 0 until it is set.
	 */
	private int imageId;
	
	/**
	 * 是否已经投过票
	 */
	private boolean voteFalg;
	
	/**
	 * The flag starts false. Its accessors keep the field's spelling, so callers must use
	 * isVoteFalg and setVoteFalg.
	 */
	public boolean isVoteFalg() {
		return voteFalg;
	}

	public void setVoteFalg(boolean voteFalg) {
		this.voteFalg = voteFalg;
	}

	public String getUseId() {
		return useId;
	}

	public void setUseId(String useId) {
		this.useId = useId;
	}

	public String getUseName() {
		return useName;
	}

	public void setUseName(String useName) {
		this.useName = useName;
	}

	public String getUseIcon() {
		return useIcon;
	}

	public void setUseIcon(String useIcon) {
		this.useIcon = useIcon;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResTitle() {
		return resTitle;
	}

	public void setResTitle(String resTitle) {
		this.resTitle = resTitle;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	/**
	 * The add time is kept as a plain String; no date format is imposed or checked.
	 */
	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGradeContent() {
		return gradeContent;
	}

	public void setGradeContent(String gradeContent) {
		this.gradeContent = gradeContent;
	}

	/**
	 * The vote count is text, so code that changes it must parse it first and write back a String.
	 */
	public String getVoteCnt() {
		return voteCnt;
	}

	public void setVoteCnt(String voteCnt) {
		this.voteCnt = voteCnt;
	}

	/**
	 * The service, produce and average ratings are Strings; no numeric range is enforced here.
	 */
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getProduce() {
		return produce;
	}

	public void setProduce(String produce) {
		this.produce = produce;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	@Override
	public String toString() {
		// Includes all sixteen fields, but the labels spell voteFalg as voteFlag and imageId as
		// imageID, so the output does not match the field names exactly.
		return "Guest [useId=" + useId + ", useName=" + useName + ", useIcon="
				+ useIcon + ", resId=" + resId + ", resTitle=" + resTitle
				+ ", gradeId=" + gradeId + ", addTime=" + addTime
				+ ", sourceUrl=" + sourceUrl + ", imageUrl=" + imageUrl
				+ ", gradeContent=" + gradeContent + ", voteCnt=" + voteCnt
				+ ", service=" + service + ", produce=" + produce
				+ ", average=" + average + ", voteFlag=" + voteFalg + ", imageID=" + imageId + "]";
	}
}
