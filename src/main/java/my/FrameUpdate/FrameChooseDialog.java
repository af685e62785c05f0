package my.FrameUpdate;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Frame download dialog: shows a FrameChooseFrame; its download button ends in onOk.
 */
public class FrameChooseDialog extends Dialog
{
	public static interface OnOkListener
	{
		public void onOk();
	}

	private FrameChooseFrame mFrame;
	private OnOkListener mOkListener;

	public FrameChooseDialog(Context context, int theme)
	{
		super(context, theme);
		mFrame = new FrameChooseFrame(context);
		mFrame.mDialog = this;
		setContentView(mFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOkListener(OnOkListener l)
	{
		mOkListener = l;
	}

	/**
	 * Shows the dialog and asks for the frames of the given styles that can be downloaded.
	 */
	public void checkUpdate(int[] filters)
	{
		mFrame.checkUpdate(filters);
	}

	/**
	 * The selected frames are queued: close and tell the listener.
	 */
	public void onOk()
	{
		dismiss();
		if(mOkListener != null)
		{
			mOkListener.onOk();
		}
	}
}
