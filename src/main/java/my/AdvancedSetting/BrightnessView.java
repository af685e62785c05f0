/*
 * Holds references to two seek bars and a button found among its own children, so InitData must
 * run after those children are inflated or the fields stay null.
 */
package my.AdvancedSetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;

import tian.PhotoFactory.ShareData;

public class BrightnessView extends LinearLayout
{
	public SeekBar m_brightnessBar;
	public SeekBar m_contrastBar;
	public Button m_reBtn;
	public BrightnessView(Context context) {
		super(context);
	}
	public BrightnessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitData()
	{
		m_brightnessBar = (SeekBar)findViewById(R.id.bbar);
		m_contrastBar = (SeekBar)findViewById(R.id.cbar);
		// Wider screens give both bars side padding of eight units times ShareData.m_scale, e.g.
		// scale 2 gives 16 pixels per side.
		if(ShareData.m_screenWidth > 600){
			m_brightnessBar.setPadding((int)(ShareData.m_scale*8), 0, (int)(ShareData.m_scale*8), 0);
			m_contrastBar.setPadding((int)(ShareData.m_scale*8), 0, (int)(ShareData.m_scale*8), 0);
		}
		m_reBtn = (Button)findViewById(R.id.btn);
	}
}
