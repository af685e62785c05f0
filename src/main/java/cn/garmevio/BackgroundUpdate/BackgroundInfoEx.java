package cn.garmevio.BackgroundUpdate;

import cn.garmevio.foodcamera.beauty.BackgroundInfo;

/**
 * A puzzle background of the update list with its download state. status: 0 none, 1 queued,
 * 2 downloading, 3 done, 4 failed; progress in percent; size in bytes.
 */
public class BackgroundInfoEx extends BackgroundInfo
{
	public boolean selected = false;
	public int status = 0;
	public int progress = 0;
	public int size = 0;

	public BackgroundInfoEx()
	{
	}

	public BackgroundInfoEx(BackgroundInfo info)
	{
		super(info);
	}
}
