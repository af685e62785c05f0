/*
 * Describes one photo frame: identity and ordering fields, a FrameRes of resource references, and
 * six slots for lists of TextArea regions. isAvailable checks that the resources the frame's style
 * needs are present, but only when res.type is IMAGE; any other type counts as available. The
 * constants give position, text-kind, resource-style and crop-ratio codes.
 */
package cn.garmevio.foodcamera.beauty;

import java.util.ArrayList;

public class FrameInfo {
	public static final int POS_TOP = 1;
	public static final int POS_BOTTOM = 2;
	public static final int TEXT_TYPE_MODEL = 1;
	public static final int TEXT_TYPE_DATE = 2;
	public static final int TEXT_TYPE_CONTENT = 3;
	public static final int PIECE = 0;
	public static final int IMAGE = 1;
	public static final int COMPATIBLE = 2;
	public static final int F_11 = 0;	//相框裁剪比例
	public static final int F_43 = 1;
	public static final int F_34 = 2;
	public static final int F_169 = 3;
	public static final int F_916 = 4;
	public static final int F_MIX = 5;
	/**
	 * IMAGECARD is a style code matched in isAvailable's switch alongside PIECE, IMAGE and
	 * COMPATIBLE, even though it sits after the ratio codes and shares its value with F_916.
	 */
	public static final int IMAGECARD=4;



	/**
	 * Not static, so a FrameRes can only be made through a FrameInfo instance, as the res field
	 * does. The resource fields are typed Object, but isAvailable casts them to String.
	 */
	public class FrameRes {
		public int type = 0;
		public int style = 1;
		public Object f_bk;
		public Object f_top;
		public Object f_middle;
		public Object f_bottom;
		public Object f1_1, f4_3, f3_4, f16_9, f9_16;
		public Object thumb;
	}

	public int id = -1;
	public String name = "";
	public int bkcolor = 0xffffffff;
	public int type = TEXT_TYPE_CONTENT;
	public boolean order = false;
	public int index = 0;
	public FrameRes res = new FrameRes();
	/**
	 * Six slots, each null until filled. A generic array cannot be created directly, hence the
	 * suppressed unchecked warning.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<TextArea> txs[] = new ArrayList[6];	//相框模式列表

	/**
	 * PIECE needs f_bk, f_top, f_middle and f_bottom all non-empty. IMAGE and IMAGECARD need at
	 * least one of the five ratio images non-empty, and COMPATIBLE needs both conditions. For
	 * example, style IMAGE with only f4_3 set gives count 1, so the frame is available.
	 * Unrecognised styles pass.
	 */
	public boolean isAvailable() {
		boolean availible = true;
		if (res.type == IMAGE) {
			String[] pic = null;
			int count = 0;
			switch (res.style) {
				case PIECE:
					if (res.f_bk == null || res.f_bottom == null || res.f_middle == null || res.f_top == null ||
							((String) res.f_bk).length() == 0 || ((String) res.f_bottom).length() == 0
							|| ((String) res.f_middle).length() == 0 || ((String) res.f_top).length() == 0) {
						availible = false;
					}
					break;
				case IMAGE:
				case IMAGECARD:
					pic = new String[]{((String) res.f1_1), ((String) res.f4_3), ((String) res.f3_4), ((String) res.f16_9), ((String) res.f9_16)};
					for (int i = 0; i < pic.length; i++) {
						if (pic[i] != null && pic[i].length() > 0) {
							count++;
						}
					}
					if (count == 0) {
						availible = false;
					}
					break;
				case COMPATIBLE:
					if (res.f_bk == null || res.f_top == null || res.f_middle == null || res.f_bottom == null ||
							((String) res.f_bk).length() == 0 || ((String) res.f_top).length() == 0
							|| ((String) res.f_middle).length() == 0 || ((String) res.f_bottom).length() == 0) {
						availible = false;
					}
					//判断与图片是否出现空对象

					pic = new String[]{((String) res.f1_1), ((String) res.f4_3), ((String) res.f3_4), ((String) res.f16_9), ((String) res.f9_16)};
					for (int i = 0; i < pic.length; i++) {
						if (pic[i] != null && pic[i].length() > 0) {
							count++;
						}
					}
					if (count == 0) {
						availible = false;
					}
					break;
				default:
					break;
			}
		}
		return availible;
	}

	public static class TextArea {
		public float x, y, w, h;
		public int size;
		public int color;
		public int space;
		public String font;
		public String type;
		public Object defimg;
		public int pos;

		public TextArea() {
		}

		public TextArea(int x, int y, int w, int h, int size, int color, int space, String font, String type, Object defimg) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.size = size;
			this.color = color;
			this.space = space;
			this.font = font;
			this.type = type;
			this.defimg = defimg;
		}
	}
}
