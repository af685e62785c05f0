/*
 * One shared instance holds an extra rotation angle that one page sets and another reads; it
 * starts at 0.
 */
package cn.garmevio.blog.util;

/**
 * 美化页与微距页之间传递的额外旋转角度
 */
public class BeautyData {
	private static final BeautyData instance = new BeautyData();

	private int rotate;

	private BeautyData() {
	}

	public static BeautyData getInstance() {
		return instance;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}
}
