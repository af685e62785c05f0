package my.FrameUpdate;

import cn.garmevio.foodcamera.beauty.FrameInfo;

/**
 * A frame of the update list with its download state. status: 0 none, 1 queued, 2 downloading,
 * 3 done, 4 failed; progress in percent; size in bytes as the list gives it.
 */
public class FrameInfoEx
{
	public FrameInfo frameInfo = new FrameInfo();
	public boolean selected = false;
	public int status = 0;
	public int progress = 0;
	public int size = 0;
}
