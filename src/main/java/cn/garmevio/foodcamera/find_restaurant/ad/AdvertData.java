/*
 * Holds one ad entry. result and adId can be set but have no getter, so only the click URL and the
 * file URL can be read back from an instance.
 */
package cn.garmevio.foodcamera.find_restaurant.ad;

/**
 * One ad of zone_ads.php.
 */
public class AdvertData {
	private String result;
	private String adId;
	private String clickUrl;
	private String fileUrl;

	public void setResult(String result) {
		this.result = result;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
