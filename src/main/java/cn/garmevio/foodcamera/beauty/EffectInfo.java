/*
 * Groups frame, effect, decoration and pendant identifiers, each starting at -1.
 */
package cn.garmevio.foodcamera.beauty;

public class EffectInfo {
	public int frame = -1;
	public int effect = -1;
	public int decorate = -1;
	public int pendant = -1;
}
