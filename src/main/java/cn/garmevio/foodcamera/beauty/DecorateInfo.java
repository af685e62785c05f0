/*
 * Holds one decoration entry: its identity and ordering fields, a thumbnail, and a list of
 * resources carrying one alignment value per aspect ratio. The copy constructor copies the fields
 * into a new object, and isAvailable reports whether every listed resource has a picture.
 */
package cn.garmevio.foodcamera.beauty;

import java.util.ArrayList;

public class DecorateInfo {
	public String name = "";
	public int id = -1;
	public int type = 0;
	public boolean order = false;
	public int index = 0;
	public int effect = -1;
	public Object thumb;
	public ArrayList<DecorateRes> res = new ArrayList<DecorateRes>();
	public int restype;

	public DecorateInfo( ) {
	}

	public DecorateInfo(DecorateInfo decorate) {
		name = decorate.name;
		restype = decorate.restype;
		thumb=decorate.thumb;
		id = decorate.id;
		type = decorate.type;
		order = decorate.order;
		index = decorate.index;
		effect = decorate.effect;
		// The res list is new, but its elements are the same DecorateRes objects as the source's,
		// so editing one through either DecorateInfo changes both.
		for (int i = 0; i < decorate.res.size(); i++) {
			res.add(decorate.res.get(i));
		}
	}

	/**
	 * Returns false for an empty list, or as soon as any entry or its pic is null. One missing
	 * picture is enough to fail.
	 */
	public boolean isAvailable() {
		boolean avail = false;
		for (int i = 0; i < res.size(); i++) {
			DecorateRes r = res.get(i);
			if (r == null || r.pic == null) {
				return avail;
			}
		}

		if (res.size() != 0) {
			avail = true;
		}
		return avail;
	}

	public static class DecorateRes {
		public Object pic;
		public int align1_1 = 0;
		public int align4_3;
		public int align3_4;
		public int align16_9;
		public int align9_16;
		public int composite = 0;

		public DecorateRes() {

		}

		public DecorateRes(int composite, Object pic, int align1_1, int align4_3, int align3_4, int align16_9, int align9_16) {
			this.composite = composite;
			this.pic = pic;
			this.align1_1 = align1_1;
			this.align4_3 = align4_3;
			this.align3_4 = align3_4;
			this.align16_9 = align16_9;
			this.align9_16 = align9_16;
		}
	}


}
