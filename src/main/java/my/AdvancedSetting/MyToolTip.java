/*
 * A single-line, centred black label on a tooltip background that starts hidden. SetStr ignores
 * null text, Show toggles it and Hide hides it at once.
 */
package my.AdvancedSetting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

public class MyToolTip extends TextView
{
	private float m_resScale;
	public MyToolTip(Context context, float resScale)
	{
		super(context);
		m_resScale = resScale;
		this.setBackgroundResource(R.drawable.advanced_setting_tooltip_bk);
		// Padding scales with resScale and is larger at the bottom, e.g. 1.5 gives 12 pixels on
		// three sides and 22 at the bottom.
		this.setPadding((int)(8 * m_resScale), (int)(8 * m_resScale), (int)(8 * m_resScale), (int)(15 * m_resScale));
		this.setGravity(Gravity.CENTER);
		this.setSingleLine();
		this.setTextColor(0xFF000000);
		this.setTextSize(16);
		this.setText("");
		this.setVisibility(View.GONE);
	}
	
	public void SetStr(String text)
	{
		if(text != null)
		{
			this.setText(text);
		}
	}
	
	public void Show(boolean b_show)
	{
		if(b_show)
		{
			this.setVisibility(View.VISIBLE);
			this.clearAnimation();
		}
		else
		{
			// Hiding sets GONE first, then starts a one-second fade that waits one second before
			// it begins.
			this.setVisibility(View.GONE);
			AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
			fadeOut.setDuration(1000L);
			fadeOut.setStartOffset(1000L);
			this.startAnimation(fadeOut);
		}
	}
	
	public void Hide()
	{
		this.setVisibility(View.GONE);
		this.clearAnimation();
	}
}
