/*
 * Keeps a bounded first-in-first-out list of image requests, with entries matched by URL ignoring
 * case and every method synchronized on the queue.
 */
package cn.garmevio.foodcamera.blog.at;

import java.util.ArrayList;

public class AsyncImageQueue
{
	public static final String TAG = "@___PicImages.PickImageActivity";

	/**
	 * @ 线程缓存队列的最大 Size
	 */
	public static int Queue_MaxSIZE = 25;

	private ArrayList<AsynImageInfo> mQueue = new ArrayList<AsynImageInfo>();

	/**
	 * @Description:更新队列最大值
	 * 
	 * @param QueueSize
	 */
	public void setQueueMaxSize(int QueueSize)
	{
		// The limit is static, so setting it here changes it for every queue.
		Queue_MaxSIZE = QueueSize;
	}

	public synchronized void addItem(AsynImageInfo item)
	{
		int mlen = mQueue.size();

		int index = -1;

		for (int mi = 0; mi < mlen; mi++)
		{
			if (mQueue.get(mi).getImgUrl().equalsIgnoreCase(item.getImgUrl()))
			{
				index = mi;
				break;
			}
		}

		// A URL already queued is not added again, but the size check below still runs.
		if (index == -1)
			mQueue.add(item);

		// Drops the oldest entry when over the limit: with the limit at 25, adding a 26th distinct
		// URL removes index 0 and leaves 25.
		if (mQueue.size() > Queue_MaxSIZE)
		{
			mQueue.remove(0);
		}
	}

	public synchronized AsynImageInfo getItem()
	{
		AsynImageInfo item = null;

		if (mQueue.size() > 0)
		{
			// Takes from the front, so entries come out in the order they were added; returns null
			// when the queue is empty.
			item = mQueue.get(0);

			mQueue.remove(0);
		}
		return item;
	}

	public synchronized boolean contains(AsynImageInfo item)
	{
		int mlen = mQueue.size();

		int index = -1;

		for (int mi = 0; mi < mlen; mi++)
		{
			if (mQueue.get(mi).getImgUrl().equalsIgnoreCase(item.getImgUrl()))
			{
				index = mi;
				break;
			}
		}

		return (index != -1);
	}

	/**
	 * @Description:清除队首的项，后边的Item项往前移
	 * */
	public synchronized void removeTopItem()
	{
		if (mQueue.size() > 0)
		{
			mQueue.remove(0);
		}
	}

	public synchronized int getCount()
	{
		return mQueue.size();
	}

	// 从队列中删除
	public synchronized void removeItem(AsynImageInfo item)
	{
		int mlen = mQueue.size();

		int index = -1;

		for (int mi = 0; mi < mlen; mi++)
		{
			if (mQueue.get(mi).getImgUrl().equalsIgnoreCase(item.getImgUrl()))
			{
				index = mi;
				break;
			}
		}

		if (index != -1)
			mQueue.remove(index);

	}

	public synchronized void clearAll()
	{
		if (mQueue.size() > 0)
			mQueue.clear();
	}
}
