/*
 * Reports whether the device has an active network that is connected, by asking the system
 * ConnectivityManager; any network type counts.
 */
package cn.garmevio.foodcamera.find_restaurant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a network connection.
 */
public class Netinfo {

	public static boolean NetWorkStatus(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// When no network is active, getActiveNetworkInfo gives null, and that counts as offline.
		return activeNetInfo != null && activeNetInfo.isConnected();
	}
}
