/*
 * A non-cancelable dialog that shows a full-size Loading view and forwards text and animation
 * calls to it. The view is created in the constructor, so setLoadingText, play and stop work
 * before the dialog is shown, but it is placed into a full-screen FrameLayout only in onCreate.
 */
package tian.PhotoFactory;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Loading;

public class LoadingDialog extends Dialog
{
	private Context m_context;
	private Loading m_loading;
	
	public LoadingDialog(Context context)
	{
		super(context, R.style.dialog);
		m_context = context;
		m_loading = new Loading(m_context);
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		fl.gravity = Gravity.CENTER;
		m_loading.setLayoutParams(fl);
		
		// Back presses and outside touches cannot dismiss it; callers must dismiss it themselves.
		setCancelable(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		FrameLayout fr = new FrameLayout(m_context);
		fr.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		setContentView(fr);
		fr.addView(m_loading);
	}
	
	public void setLoadingText(String strText)
	{
		m_loading.setLoadingText(strText);
	}
	
	public void play()
	{
		m_loading.play();
	}
	
	public void stop()
	{
		m_loading.stop();
	}
}
