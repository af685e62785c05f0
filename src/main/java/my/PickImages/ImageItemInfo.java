package my.PickImages;

/**
 * One picture of the picker grid. selectNum is its place in the current choice (1-based), 0 when
 * it is not chosen.
 */
public class ImageItemInfo {
	private String mPath;
	private int mSelectNum = 0;

	public ImageItemInfo(String path) {
		mPath = path;
	}

	/** The picture file itself; the grid decodes its thumbnail from it. */
	public String getImageThumbnailPath() {
		return mPath;
	}

	public int getSelectNum() {
		return mSelectNum;
	}

	public void setSelectNum(int num) {
		mSelectNum = num;
	}
}
