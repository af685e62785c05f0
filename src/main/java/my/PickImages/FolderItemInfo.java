package my.PickImages;

/**
 * One album folder of the picker: its name, path, the picture shown as its thumbnail and the
 * number of pictures in it.
 */
public class FolderItemInfo {
	private String mFloderName;
	private String mFloderPath;
	private String mFloderThumbnailPath;
	private int mFloderContainNum;

	public String getFloderName() {
		return mFloderName;
	}

	public void setFloderName(String name) {
		mFloderName = name;
	}

	public String getFloderPath() {
		return mFloderPath;
	}

	public void setFloderPath(String path) {
		mFloderPath = path;
	}

	public String getFloderThumbnailPath() {
		return mFloderThumbnailPath;
	}

	public void setFloderThumbnailPath(String path) {
		mFloderThumbnailPath = path;
	}

	public int getFloderContainNum() {
		return mFloderContainNum;
	}

	public void setFloderContainNum(int num) {
		mFloderContainNum = num;
	}
}
