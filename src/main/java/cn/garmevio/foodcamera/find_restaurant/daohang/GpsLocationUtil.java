package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

/**
 * The app's one GPS request. getLocation registers a GpsListener for the given Handler on the GPS
 * provider, so the Handler gets what=Cons.GPS_LOCATION_CHANGE with "gps_lat"/"gps_long" for each
 * fix; a new getLocation replaces the previous listener, and unRequestListener stops the updates.
 */
public class GpsLocationUtil {

	private static GpsLocationUtil instance;
	private Context context;
	private LocationManager locationManager;
	private GpsListener gpsListener;

	private GpsLocationUtil() {
	}

	public static synchronized GpsLocationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GpsLocationUtil();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void getLocation(Handler handler) {
		unRequestListener();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsListener = new GpsListener(handler);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
	}

	public void unRequestListener() {
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
			gpsListener = null;
		}
	}
}
