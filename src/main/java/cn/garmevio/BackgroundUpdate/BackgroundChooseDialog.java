package cn.garmevio.BackgroundUpdate;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Puzzle background download dialog: shows a BackgroundChooseFrame; its download button ends in
 * onOk.
 */
public class BackgroundChooseDialog extends Dialog
{
	private BackgroundChooseFrame mFrame;

	public BackgroundChooseDialog(Context context, int theme)
	{
		super(context, theme);
		mFrame = new BackgroundChooseFrame(context);
		mFrame.mDialog = this;
		setContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows the dialog and asks for the backgrounds that can be downloaded.
	 */
	public void checkUpdate()
	{
		mFrame.checkUpdate();
	}

	/**
	 * The selected backgrounds are queued: close the dialog.
	 */
	public void onOk()
	{
		dismiss();
	}
}
