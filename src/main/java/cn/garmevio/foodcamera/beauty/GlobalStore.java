/*
 * A process-wide static map shared by every caller. Each key is the page string joined to the key
 * string, and entries stay until they are removed or cleared.
 */
package cn.garmevio.foodcamera.beauty;

import java.util.HashMap;

/**
 * TODO: 现阶段实现中数据不安全
 */

public class GlobalStore {
	private static HashMap<String, Object> sStorage = new HashMap<String, Object>();
	
	public static void set(String page, String key, Object value){
		sStorage.put(page + key, value);
	}

	public static Object get(String page, String key){
		return sStorage.get(page + key);
	}

	public static void remove(String page, String key){
		sStorage.remove(page + key);
	}

	public static void clear(){
		sStorage.clear();
	}
}
