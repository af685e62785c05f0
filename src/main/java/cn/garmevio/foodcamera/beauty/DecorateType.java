/*
 * Integer identifiers for decoration kinds, all in the 0x3000 range; they are not declared in
 * numeric order.
 */
package cn.garmevio.foodcamera.beauty;

/**
 * 用于定义装饰类型
 */

public class DecorateType {
	public static final int DECORATE_LOMO = 0x3001;
	public static final int DECORATE_PARTYDAZZLE = 0x3003;
	public static final int DECORATE_FEELGOODSNOW = 0x3002;
	public static final int DECORATE_MAGICHOUR = 0x3004;
}
