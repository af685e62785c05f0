/*
 * Pairs an image path with its loaded bitmap; the picker activities store these in the CacheImages
 * icon caches after each asynchronous load.
 */
package my.PickImages;

import android.graphics.Bitmap;

public class ImgAndPath {
	public String mStrOfUrl = null;
	public Bitmap mBmOfImg = null;
	
	public ImgAndPath(String url, Bitmap bm) {
		this.mStrOfUrl = url;
		this.mBmOfImg = bm;
	}
	public String getUrl() {
		return mStrOfUrl;
	}
	public void setUrl(String url) {
		this.mStrOfUrl = url;
	}
	public Bitmap getImg() {
		return mBmOfImg;
	}
	public void setImg(Bitmap bm) {
		this.mBmOfImg = bm;
	}
}
