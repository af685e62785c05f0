package cn.garmevio.foodcamera.beauty;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面栈：PocoCBeautyMain 的返回路径，以及每个页面恢复时要用的数据。
 * The top of the stack is the page on show. setActivePage pushes every page it opens, including
 * the one backToLastPage restores, so a push of the page already on top adds nothing and a pop
 * leaves the page it returns on the stack.
 */
public class PageStack {
	private static final ArrayList<Integer> sPages = new ArrayList<Integer>();
	private static final HashMap<Integer, Object[]> sInfos = new HashMap<Integer, Object[]>();

	/**
	 * Puts page on top unless it is already the top.
	 */
	public static void pushToPageStack(int page) {
		int size = sPages.size();
		if (size == 0 || sPages.get(size - 1) != page) {
			sPages.add(page);
		}
	}

	/**
	 * Drops the top (the page on show) and returns the page under it, which stays on the stack;
	 * -1 when there is none.
	 */
	public static int popFromPageStack() {
		popStackTopPage();
		int size = sPages.size();
		return size == 0 ? -1 : sPages.get(size - 1);
	}

	/**
	 * Drops the top page, if any.
	 */
	public static void popStackTopPage() {
		int size = sPages.size();
		if (size > 0) {
			sPages.remove(size - 1);
		}
	}

	public static void clearPageStack() {
		sPages.clear();
	}

	/**
	 * Keeps info for page, by reference: changes to the array show in later getStackInfo calls.
	 */
	public static void setStackInfo(int page, Object[] info) {
		sInfos.put(page, info);
	}

	/**
	 * The info kept for page, or null.
	 */
	public static Object[] getStackInfo(int page) {
		return sInfos.get(page);
	}

	public static void clearStackInfo() {
		sInfos.clear();
	}
}
