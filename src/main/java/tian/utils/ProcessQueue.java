/*
 * Every method locks the instance, so an item added on one thread is seen by GetItem on another;
 * nothing waits, so consumers poll.
 */
package tian.utils;

import java.util.LinkedList;

/**
 * 线程安全的先进先出队列：UI线程放入任务，处理线程按放入顺序取出。
 */
public class ProcessQueue
{
	private final LinkedList<Object> m_items = new LinkedList<Object>();

	public synchronized void AddItem(Object item)
	{
		m_items.addLast(item);
	}

	/**
	 * 取出最早放入的任务，队列为空时返回null。
	 */
	public synchronized Object GetItem()
	{
		return m_items.isEmpty() ? null : m_items.removeFirst();
	}

	public synchronized int GetSize()
	{
		return m_items.size();
	}
}
