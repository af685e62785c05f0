/*
 * Checks that MD5.getMd5s returns the standard MD5 digest of abc as 32 lowercase hex digits.
 */
package cn.garmevio.foodcamera.find_restaurant.topic.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5Test {
	@Test
	public void givesThirtyTwoLowerCaseHexDigits() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMd5s("abc"));
	}
}
