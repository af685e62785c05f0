/*
 * Process-wide static store for five float settings, a frame size and three ResItemInfo lists.
 * ResetAll zeroes the floats and nulls the lists but leaves m_frW and m_frH; ClearData nulls only
 * the lists.
 */
package my.CalneVex;

import java.util.ArrayList;

import tian.PhotoFactory.ResItemInfo;

public class CalneVexInfo
{
	public static float m_brightness = 0;
	public static float m_contrast = 0;
	public static float m_saturation = 0;
	public static float m_whiteBalance = 0;
	public static float m_sharpen = 0;
	
	public static int m_frW = 0;
	public static int m_frH = 0;
	public static ArrayList<ResItemInfo> m_effect = null;
	public static ArrayList<ResItemInfo> m_frame = null;
	public static ArrayList<ResItemInfo> m_pendant = null;
	
	public static void ResetAll(){
		m_brightness = 0;
		m_contrast = 0;
		m_saturation = 0;
		m_whiteBalance = 0;
		m_sharpen = 0;
		m_effect = null;
		m_frame = null;
		m_pendant = null;
	}
	public static void ClearData(){
		m_effect = null;
		m_frame = null;
		m_pendant = null;
	}
}
