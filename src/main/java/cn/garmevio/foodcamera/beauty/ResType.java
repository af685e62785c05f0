/*
 * Integer constants tagging a resource as static or dynamic.
 */
package cn.garmevio.foodcamera.beauty;

public class ResType 
{
	static public final int STATIC = 0;
	static public final int DYNAMIC = 1;
}
