/*
 * Holds the eight frame pieces, four corners and four edges, surrounding one image.
 */
package cn.garmevio.ActivityImage;

import android.graphics.Bitmap;

public class MyImageFrame {
	public Bitmap m_lt;
	public Bitmap m_t;
	public Bitmap m_rt;
	public Bitmap m_r;
	public Bitmap m_rb;
	public Bitmap m_b;
	public Bitmap m_lb;
	public Bitmap m_l;
}
