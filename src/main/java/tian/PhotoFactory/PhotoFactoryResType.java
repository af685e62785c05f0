/*
 * Integer constants for resource categories, frame aspect ratios and layer positions. Values
 * repeat across groups (F_BK_COLOR and RES_COLOR are both 0, F_1_1 and F_TOP both 1), so a value
 * only has meaning alongside the group it was chosen from.
 */
package tian.PhotoFactory;

/**
 * 资源类型常量定义类
 */
public class PhotoFactoryResType {
	public static final int RES_COLOR = 0;
	public static final int RES_FRAME = 1;
	public static final int RES_PENDANT = 2;
	public static final int RES_DECORATE = 3;
	public static final int RES_CARD = 13;	//相框资源类型
	
	public static final int RES_LIKE = 14;	//预览特效列表
	
	public static final int F_1_1 = 1;		//1:1画框
	public static final int F_4_3 = 2;		//4:3画框
	public static final int F_16_9 = 3;		//16:9画框
	public static final int F_3_4 = 4;		//3:4画框
	public static final int F_9_16 = 5;		//9:16画框
	public static final int F_BK_COLOR = 0;	//背景色
	
	public static final int F_TOP = 1;		//上景别
	public static final int F_MIDDLE = 2;	//中景别
	public static final int F_BOTTOM = 3;	//下景别
}
