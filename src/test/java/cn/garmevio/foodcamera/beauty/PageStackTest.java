/*
 * Drives PageStack the way the hub's back navigation does and checks two things. A push equal to
 * the current top adds nothing, and a pop returns the page beneath the top, or -1 when no page
 * lies beneath it.
 */
package cn.garmevio.foodcamera.beauty;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageStackTest {
	private static final int MAIN = 5, SHARE = 2, CALNEVEX = 6, FOUNDRES = 21;

	/** The hub's back path: setActivePage pushes, backToLastPage pops and restores (pushing again). */
	@Test
	public void popReturnsThePageUnderTheCurrentOneAndPushDoesNotRepeatTheTop() {
		PageStack.clearPageStack();
		PageStack.pushToPageStack(MAIN);
		PageStack.pushToPageStack(FOUNDRES);
		PageStack.pushToPageStack(FOUNDRES);
		PageStack.pushToPageStack(SHARE);

		// The stack is MAIN, FOUNDRES, SHARE, because the second FOUNDRES push was dropped.
		// Popping returns FOUNDRES, the page under SHARE.
		assertEquals(FOUNDRES, PageStack.popFromPageStack());
		PageStack.pushToPageStack(FOUNDRES); // restorePage
		// Had the duplicate FOUNDRES been stored, this pop would return FOUNDRES instead of MAIN.
		assertEquals(MAIN, PageStack.popFromPageStack());
		PageStack.pushToPageStack(MAIN);

		PageStack.pushToPageStack(CALNEVEX);
		PageStack.popStackTopPage(); // onAdvancedAdjustOpenCalneVex
		// After CALNEVEX is removed, MAIN is the only page left, so there is nothing under it and
		// the pop yields -1.
		assertEquals(-1, PageStack.popFromPageStack());
	}
}
