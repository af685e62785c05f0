/*
 * Holds a bitmap with its position, rotation degree and scale.
 */
package tian.PhotoFactory;

import android.graphics.Bitmap;

public class BaseItem
{
	public Bitmap m_bmp;
	public int m_x;
	public int m_y;
	public float m_degree = 0;
	public float m_scale = 1f;
}
