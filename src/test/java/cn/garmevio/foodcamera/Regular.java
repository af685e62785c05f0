package cn.garmevio.foodcamera;

import android.app.ActivityGroup;

import org.robolectric.RuntimeEnvironment;

import host.Hub;

/**
 * A regular user: one who has used the app before and chose 广州 as the city, so the home page
 * opens neither the introduction nor the city list.
 */
public final class Regular {
	private Regular() {
	}

	/** The user starts the app; returns the hub, showing the home page. */
	public static ActivityGroup start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).edit()
				.putString("citycode", "101029001").putString("cityname", "广州").commit();
		ActivityGroup hub = Hub.start();
		Hub.idle(1000);
		return hub;
	}
}
