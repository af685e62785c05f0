/*
 * Looks up a saturation seek bar and a button among its own children, so InitData must run after
 * they are inflated or the fields stay null.
 */
package my.AdvancedSetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;

import tian.PhotoFactory.ShareData;

public class SaturationView extends LinearLayout
{
	public SeekBar m_saturationBar;
	public SeekBar m_whiteBalance;
	public Button m_reBtn;
	public SaturationView(Context context) {
		super(context);
	}
	public SaturationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitData()	{
		m_saturationBar = (SeekBar)findViewById(R.id.sbar);
		// The width threshold and eight-unit scaled padding match the brightness panel.
		if(ShareData.m_screenWidth > 600){
			m_saturationBar.setPadding((int)(ShareData.m_scale*8), 0, (int)(ShareData.m_scale*8), 0);
		}
		m_reBtn = (Button)findViewById(R.id.btn);
	}
}
