/*
 * Synchronized single-slot buffer: each add discards the older item, so GetItem returns only the
 * newest, or null when empty.
 */
package my.SolriLix;

import java.util.ArrayList;

public class MyQueue {
	private final int MAX_SIZE = 1;
	private ArrayList<MyItem> m_queue;

	public MyQueue() {
		m_queue = new ArrayList<MyItem>();
	}

	public synchronized void AddItem(MyItem item) {
		m_queue.add(item);
		if(m_queue.size() > MAX_SIZE)
			m_queue.remove(0);
	}

	public synchronized MyItem GetItem() {
		MyItem item = null;
		if (m_queue.size() > 0) {
			item = m_queue.get(0);
			m_queue.remove(0);
		}
		return item;
	}
}
