/*
 * Carries the update check's answer as strings set one by one; version can be set but not read
 * back.
 */
package cn.garmevio.foodcamera.init.app_update;

/**
 * The answer of the update check (deatil: the text shown).
 */
public class UpdateBean {
	/**
	 * Kept as raw text; nothing here interprets it.
	 */
	private String update;
	private String version;
	private String deatil;
	private String appurl;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDeatil() {
		return deatil;
	}

	public void setDeatil(String deatil) {
		this.deatil = deatil;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
}
