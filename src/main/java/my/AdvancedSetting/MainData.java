/*
 * Public fields only: two int modes, original thumbnails, a size, and temporary copies of five
 * adjustment values.
 */
package my.AdvancedSetting;

import android.graphics.Bitmap;

public class MainData {
	public int m_mode = 0;
	public int m_layoutMode = 0;
	public Bitmap[] m_orgThumbs;
	public int DEF_IMG_SIZE;
	public float m_tempSaturation;
	public float m_tempContrast;
	public float m_tempBrightness;
	public float m_tempWhiteBalance;
	public float m_tempSharpen; 
}
