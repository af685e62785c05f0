/*
 * Integer identifiers for inside-border frames. Each F_n constant equals 0x10a0 plus n minus 20,
 * e.g. F21 is 0x10a1 and F30 is 0x10aa.
 */
package cn.garmevio.foodcamera.beauty;

public class FrameType {
	public static final int FRAME_INSIDEBORDER_F21 = 0x10a1;
	public static final int FRAME_INSIDEBORDER_F23 = 0x10a3;
	public static final int FRAME_INSIDEBORDER_F24 = 0x10a4;
	public static final int FRAME_INSIDEBORDER_F25 = 0x10a5;
	public static final int FRAME_INSIDEBORDER_F27 = 0x10a7;
	public static final int FRAME_INSIDEBORDER_F28 = 0x10a8;
	public static final int FRAME_INSIDEBORDER_F29 = 0x10a9;
	public static final int FRAME_INSIDEBORDER_F30 = 0x10aa;
	public static final int FRAME_INSIDEBORDER_F31 = 0x10ab;
	public static final int FRAME_INSIDEBORDER_F32 = 0x10ac;
	public static final int FRAME_INSIDEBORDER_F33 = 0x10ad;
	public static final int FRAME_INSIDEBORDER_F34 = 0x10ae;
}
