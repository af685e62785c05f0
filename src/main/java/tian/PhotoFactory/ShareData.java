/*
 * Computes screen-derived scale factors from an Activity's display metrics and keeps them in
 * static fields shared app-wide; InitData must run before any code reads them, or they stay 0.
 */
package tian.PhotoFactory;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ShareData
{
	public static float m_scale;
	public static float m_resScale;
	public static float m_textScale;//用于文字绘制的缩放比例
	public static int m_dpi;
	public static int m_screenWidth;
	public static int m_screenHeight;
	
	public static void InitData(Activity ac)
	{
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		m_dpi = dm.densityDpi;
		m_screenWidth = dm.widthPixels;
		m_screenHeight = dm.heightPixels;
		// Swaps without a temporary so width is always the shorter side, e.g. 1280x720 becomes
		// 720x1280, giving m_scale = 720 / 320 = 2.25.
		if(m_screenWidth > m_screenHeight)
		{
			m_screenWidth += m_screenHeight;
			m_screenHeight = m_screenWidth - m_screenHeight;
			m_screenWidth -= m_screenHeight;
		}
		
		m_scale = (float)(m_screenWidth / 320.0);
		
		if(m_dpi < 130)	m_resScale = 0.75f;
		else if(m_dpi < 200) m_resScale = 1.0f;
		else if(m_dpi < 320) m_resScale = 1.5f;
		else m_resScale = 2.0f;
		
		if(m_dpi == 120)	m_textScale = 2.0f;
		else if(m_dpi == 160) m_textScale = 1.5f;
		else m_textScale = 1.0f;
	}
}
