/*
 * Abstract page that receives images, saves a composed result and releases its resources.
 */
package my.Puzzles;

import cn.garmevio.ActivityImage.ImageInfo;

public abstract class BasePage
{
	/**
	 * Busy flag; subclasses ignore new load or save requests while it is true.
	 */
	public boolean m_isRun;

	/**
	 * 概述：设置图片集合
	 * */
	abstract public void SetImages(ImageInfo[] infos);

	/**
	 * 概述：开启保存图片功能
	 * */
	abstract public void SaveImage();

	/**
	 * 概述：回收资源
	 * */
	abstract public void ClearAll();
}
