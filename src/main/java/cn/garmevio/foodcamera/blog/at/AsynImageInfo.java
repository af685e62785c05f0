/*
 * Holds one queued image request: a file id, a URL, and a width and height kept as strings.
 */
package cn.garmevio.foodcamera.blog.at;

public class AsynImageInfo {
	private String mImgFileId = "";

	private String mImgUrl = "";

	private String mImgWidth = "";

	private String mImgHeight = "";

	public AsynImageInfo() {
	}

	public AsynImageInfo(String mImgUrl) {
		this.mImgUrl = mImgUrl;

		// Unlike the no-argument constructor, which leaves every field an empty string, this one
		// sets all but the URL to null; the loader only fetches an entry whose file id is
		// non-null.
		mImgHeight = null;

		mImgWidth = null;

		mImgFileId = null;
	}

	public AsynImageInfo(String mImgFileId, String mImgUrl, String mImgWidth,
			String mImgHeight) {
		this.mImgFileId = mImgFileId;

		this.mImgUrl = mImgUrl;

		this.mImgWidth = mImgWidth;

		this.mImgHeight = mImgHeight;
	}

	public String getImgFileId() {
		return mImgFileId;
	}

	public void setImgFileId(String mImgFileId) {
		this.mImgFileId = mImgFileId;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public void setImgUrl(String mImgUrl) {
		this.mImgUrl = mImgUrl;
	}

	public String getImgWidth() {
		return mImgWidth;
	}

	public void setImgWidth(String mImgWidth) {
		this.mImgWidth = mImgWidth;
	}

	public String getImgHeight() {
		return mImgHeight;
	}

	public void setImgHeight(String mImgHeight) {
		this.mImgHeight = mImgHeight;
	}
}
