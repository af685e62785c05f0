/*
 * Integer codes for blend modes, read by filter.mix when a layer is blended over an image.
 */
package cn.garmevio.image;

/**
 * 图层混合模式，由filter.ornamentComposition解释。
 */
public class PocoCompositeOperator
{
	/**
	 * Zero matches no case in filter.mix, so the layer colour is used as it is, weighted by its
	 * alpha.
	 */
	public static final int NoCompositeOp = 0;
	public static final int OverlayCompositeOp = 1;
	public static final int ScreenCompositeOp = 2;
	public static final int ColorDodgeCompositeOp = 3;
	public static final int ColorBurnCompositeOp = 4;
	public static final int DarkenCompositeOp = 5;
	public static final int HardLightCompositeOp = 6;
	public static final int LightenCompositeOp = 7;
	public static final int MultiplyCompositeOp = 8;
	public static final int SoftLightCompositeOp = 9;
	public static final int LinearDodgeCompositeOp = 10;
	public static final int DifferenceCompositeOp = 11;
	public static final int ExclusionCompositeOp = 12;
	public static final int LinearLightCompositeOp = 13;
	public static final int VividLightCompositeOp = 14;
}
