/*
 * Holds one user's profile as strings filled through setters, with no parsing or checks; counts
 * such as following and followed stay text and must be parsed by whoever reads them.
 */
package cn.garmevio.foodcamera.set.user;

/**
 * A user's profile; userSex "男" is male.
 */
public class UserMessage {
	private String userName;
	private String userLoginName;
	private String userIcon;
	/**
	 * Compared as text: "男" is male, and ChangeUserMessageActivity selects its female button only
	 * for "女".
	 */
	private String userSex;
	private String userCity;
	/**
	 * Kept apart from userCity; nothing here derives one from the other.
	 */
	private String userLocation;
	private String userFollowing;
	private String userFollowed;
	/**
	 * Kept as received, so "" or null must be handled before parsing it as a number.
	 */
	private String totalfoodblog;
	private String userTotalState;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public String getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getUserFollowing() {
		return userFollowing;
	}

	public void setUserFollowing(String userFollowing) {
		this.userFollowing = userFollowing;
	}

	public String getUserFollowed() {
		return userFollowed;
	}

	public void setUserFollowed(String userFollowed) {
		this.userFollowed = userFollowed;
	}

	public String getTotalfoodblog() {
		return totalfoodblog;
	}

	public void setTotalfoodblog(String totalfoodblog) {
		this.totalfoodblog = totalfoodblog;
	}

	public String getUserTotalState() {
		return userTotalState;
	}

	public void setUserTotalState(String userTotalState) {
		this.userTotalState = userTotalState;
	}
}
