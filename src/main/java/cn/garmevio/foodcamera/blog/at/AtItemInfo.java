package cn.garmevio.foodcamera.blog.at;

/**
 * One user that can be @-ed: the name shown, the name that identifies the user after the @, and
 * the head icon URL. An item made by letter() is the A-Z index row above the users of that letter;
 * it has no names and no icon.
 */
public class AtItemInfo {

	private String strOfUserNickName;
	private String mStrAtName;
	private String strOfUserIcon;
	private boolean choose = false;
	private String letter;

	public AtItemInfo(String nickName, String atName, String userIcon) {
		this.strOfUserNickName = nickName;
		this.mStrAtName = atName;
		this.strOfUserIcon = userIcon;
	}

	public static AtItemInfo letter(String letter) {
		AtItemInfo item = new AtItemInfo(null, null, null);
		item.letter = letter;
		return item;
	}

	public String getStrOfUserNickName() {
		return strOfUserNickName;
	}

	public String getmStrAtName() {
		return mStrAtName;
	}

	public String getStrOfUserIcon() {
		return strOfUserIcon;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	/** The index letter of a letter row, null for a user. */
	public String getLetter() {
		return letter;
	}
}
