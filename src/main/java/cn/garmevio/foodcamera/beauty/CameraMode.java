/*
 * Integer codes for capture modes. The values run from 1 to 5 and then 7; no constant here uses 6.
 */
package cn.garmevio.foodcamera.beauty;

public class CameraMode {
	public static final int MODE_NORMAL				= 1;	//普通
	public static final int MODE_4G					= 2;	//四格
	public static final int MODE_2G					= 3;	//二格
	public static final int MODE_MICRO				= 4;	//微拍
	public static final int MODE_PUZZLES			= 5;	//拼接
	public static final int MODE_GIF				= 7;	//GIF模式
}
