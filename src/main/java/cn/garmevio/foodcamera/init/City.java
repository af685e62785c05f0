package cn.garmevio.foodcamera.init;

/**
 * A city of the city lists: code (key), name, the letter header isF (null if none),
 * the row background bgres (a drawable id) and the search key serkey.
 */
public class City {
	private String key;
	private String name;
	private String isF;
	private int bgres;
	private String serkey;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsF() {
		return isF;
	}

	public void setIsF(String isF) {
		this.isF = isF;
	}

	public int getBgres() {
		return bgres;
	}

	public void setBgres(int bgres) {
		this.bgres = bgres;
	}

	public String getSerkey() {
		return serkey;
	}

	public void setSerkey(String serkey) {
		this.serkey = serkey;
	}
}
