/*
 * Plain holder pairing a bitmap with brightness and contrast values.
 */
package my.SolriLix;

import android.graphics.Bitmap;

public class MyItem {
	public Bitmap m_bmp;
	public int m_brightness;
	public int m_contrast;
}
