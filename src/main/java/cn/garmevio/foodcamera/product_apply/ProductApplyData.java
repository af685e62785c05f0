/*
 * Holds one recommended app's name, thumbnail, download link and description as strings set one by
 * one.
 */
package cn.garmevio.foodcamera.product_apply;

/**
 * A recommended app of app_list.php.
 */
public class ProductApplyData {
	private String name;
	private String thumb;
	/**
	 * Spelled downloaturl in the field and both accessors, so callers must use that spelling.
	 */
	private String downloaturl;
	private String info;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDownloaturl() {
		return downloaturl;
	}

	public void setDownloaturl(String downloaturl) {
		this.downloaturl = downloaturl;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
