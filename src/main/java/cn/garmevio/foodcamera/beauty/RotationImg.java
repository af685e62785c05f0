/*
 * Pairs an image path string with a rotation value.
 */
package cn.garmevio.foodcamera.beauty;

public class RotationImg 
{
	public String pic = null;
	public int rotation = 0;
}
