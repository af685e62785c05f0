/*
 * Holds process-wide static values: five float adjustments, two int sizes and three ResItemInfo
 * lists, read and written directly by other code. The two static methods reset parts of that
 * state.
 */
package my.AdvancedSetting;

import java.util.ArrayList;

import tian.PhotoFactory.ResItemInfo;

public class SettingInfo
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
	
	public SettingInfo()
	{
		
	}
	/**
	 * Zeros the five float adjustments and nulls the three lists; m_frW and m_frH keep their
	 * values.
	 */
	public static void ResetAll()
	{
		m_brightness = 0;
		m_contrast = 0;
		m_saturation = 0;
		m_whiteBalance = 0;
		m_sharpen = 0;

		m_effect = null;
		m_frame = null;
		m_pendant = null;
	}
	/**
	 * Drops only the three lists and leaves every adjustment value as it is.
	 */
	public static void ClearData()
	{
		m_effect = null;
		m_frame = null;
		m_pendant = null;
	}
}
