/*
 * Integer identifiers for pendant resources: thirteen constants with consecutive values 0x4001 to
 * 0x400D, so each is distinct and together they form one contiguous range.
 */
package tian.PhotoFactory;

public class PendantType 
{
	public static final int PENDANT_HONGBAOSHI = 0x4001;
	public static final int PENDANT_LANBAOSHI = 0x4002;
	public static final int PENDANT_FENHONGMAO = 0x4003;
	public static final int PENDANT_SMOKE01 = 0x4004;
	public static final int PENDANT_SMOKE02 = 0x4005;
	public static final int PENDANT_SMOKE03 = 0x4006;
	public static final int PENDANT_SMOKE04 = 0x4007;
	public static final int PENDANT_SMOKE05 = 0x4008;
	public static final int PENDANT_SMOKE06 = 0x4009;
	public static final int PENDANT_SMOKE07 = 0x400A;
	public static final int PENDANT_SMOKE08 = 0x400B;
	public static final int PENDANT_SMOKE09 = 0x400C;
	public static final int PENDANT_SMOKE10 = 0x400D;
}
