/*
 * Integer flash settings: 0 off, 1 on, 2 automatic.
 */
package cn.garmevio.foodcamera.beauty;

public class FlashMode {
	public static final int OFF = 0;
	public static final int ON = 1;
	public static final int AUTO = 2;
}
