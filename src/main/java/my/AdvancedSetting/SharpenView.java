/*
 * Wraps the layout that holds the sharpen SeekBar. Once the layout's children exist, InitData
 * finds the bar by id and, on screens wider than 600 px, gives it scaled horizontal padding.
 */
package my.AdvancedSetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;

import tian.PhotoFactory.ShareData;

public class SharpenView extends LinearLayout
{
	public static final int SHARPEN_MAX = 100;
	public static final int SHARPEN_LITTLE = 15;
	public static final int SHARPEN_NORMAL = 0;
	public static final int SHARPEN_MIDDLING = 50;
	public SeekBar m_sharpenBar;
	public SharpenView(Context context)
	{
		super(context);
	}
	public SharpenView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * Call after inflation, or findViewById finds nothing and m_sharpenBar stays null. Padding is
	 * m_resScale times 8, so a scale of 1.5 gives 12 px on each side; narrower screens keep the
	 * layout's padding.
	 */
	public void InitData()
	{
		m_sharpenBar = (SeekBar) findViewById(R.id.shbar);
		if (ShareData.m_screenWidth > 600)
		{
			m_sharpenBar.setPadding((int) (ShareData.m_resScale * 8.0f) , 0, (int) (ShareData.m_resScale * 8.0f), 0);
		}
	}
}
