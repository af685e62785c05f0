/*
 * Wraps the layout that holds the white-balance SeekBar and a button. InitData looks both up by id
 * and pads the bar on screens wider than 600 px.
 */
package my.AdvancedSetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;

import tian.PhotoFactory.ShareData;

public class WhiteblanceView extends LinearLayout
{
	public SeekBar m_whiteBalance;
	public Button m_reBtn;
	
	public WhiteblanceView(Context context)
	{
		super(context);
	}
	public WhiteblanceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * Call after the children exist. Padding uses m_scale rather than m_resScale as in
	 * SharpenView, so a scale of 2 gives 16 px on each side.
	 */
	public void InitData()
	{		
		m_whiteBalance = (SeekBar) findViewById(R.id.wbar);
		if (ShareData.m_screenWidth > 600)
		{
			m_whiteBalance.setPadding((int) (ShareData.m_scale * 8.0f) , 0, (int) (ShareData.m_scale * 8.0f), 0);
		}
		
		m_reBtn = (Button) findViewById(R.id.btn);
	}
}
