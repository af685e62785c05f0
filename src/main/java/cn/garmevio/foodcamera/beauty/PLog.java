/*
 * Debug output that runs only while the private DEBUG flag is true. The tagged overload writes to
 * Logcat and the others to standard output.
 */
package cn.garmevio.foodcamera.beauty;

import android.util.Log;

public class PLog {
	private static boolean DEBUG = false;

	public static void out(String log){
		if(DEBUG){
			if(log == null){
				log = "null";
			}
			System.out.println(log);
		}
	}
	public static void out(int log){
		if(DEBUG){
			System.out.println(log);
		}
	}
	public static void out(Object log){
		if(DEBUG){
			System.out.println(log);
		}
	}
	public static void out(String tag, String log){
		if(DEBUG){
			if(log == null){
				log = "null";
			}
			Log.d(tag, log);
		}
	}
}
