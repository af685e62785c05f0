package cn.garmevio.BackgroundUpdate;

import android.content.Context;

import my.FrameUpdate.FrameItem;

/**
 * A cell of the background download grid; the same cell as the frame download grid.
 */
public class BackgroundItem extends FrameItem
{
	public BackgroundItem(Context context)
	{
		super(context);
	}
}
