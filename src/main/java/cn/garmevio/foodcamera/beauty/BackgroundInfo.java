/*
 * Describes one category, background or puzzle entry, with a shallow copy constructor.
 */
package cn.garmevio.foodcamera.beauty;

public class BackgroundInfo {
	public int restype; // 0,类别；1，背景；2，拼图
	public int type; // 0：背景，1：拼图
	public int index; // 在改类中的ID
	public boolean order;
	public int id; // 唯一ID
	public String name;
	public Object thumb;
	public Object pic;
	public BackgroundInfo() {}
	
	/**
	 * Only restype 1 needs both pic and thumb to be non-empty Strings, and the casts throw if
	 * either holds another type. Every other restype counts as available.
	 */
	public boolean isAvailable () {
		if (restype == 1) {
			return pic!=null && ((String) pic).length()>0 && thumb!=null &&  ((String) thumb).length()>0;
		}
		
		return true;
	}
	
	public BackgroundInfo(BackgroundInfo _info) {
		this.restype	= _info.restype;
		this.type 		= _info.type;
		this.index 		= _info.index;
		this.order 		= _info.order;
		this.id 		= _info.id;
		this.name 		= _info.name;
		// thumb and pic are Objects, so the copy shares the same instances.
		this.thumb 		= _info.thumb;
		this.pic 		= _info.pic;		
	}
}
