/*
 * Integer layout codes from 1 to 7; the value 6 has no name.
 */
package cn.garmevio.foodcamera.beauty;

public class LayoutMode {
	public static final int LAYOUT_V = 1;
	public static final int LAYOUT_H = 2;
	public static final int LAYOUT_G = 3;
	public static final int LAYOUT_4_3 = 4;
	public static final int LAYOUT_16_9 = 5;
	public static final int LAYOUT_1_1 = 7;
}
