/*
 * Integer focus settings: 1 automatic, 2 manual.
 */
package cn.garmevio.foodcamera.beauty;

public class FocusMode {
	public static final int AUTO = 1;
	public static final int MANUAL = 2;
}
