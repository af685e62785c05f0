/*
 * Forwards location fixes to a Handler. For each non-null Location it stores the coordinates as
 * strings in Cons.GPS_LAT_DATA and Cons.GPS_LON_DATA. It then sends a GPS_LOCATION_CHANGE message
 * carrying the same coordinates as doubles. Status and provider callbacks do nothing.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GpsListener implements LocationListener,GpsStatus.Listener {
	
	/**
	 * Must be non-null; onLocationChanged sends to it without a check.
	 */
	Handler currHandler;
	public GpsListener(Handler handler) {
		this.currHandler = handler;
	}

	@Override
	public void onGpsStatusChanged(int event) {

	}

	@Override
	public void onLocationChanged(Location mlocation) {

		if(mlocation!=null){

			Message msg= new Message();
			msg.what=Cons.GPS_LOCATION_CHANGE;
			Bundle bundle = new Bundle();
			// The Cons fields are set before sendMessage, so the handler already sees the new
			// strings when it processes the message.
			Cons.GPS_LAT_DATA = String.valueOf(mlocation.getLatitude());
			Cons.GPS_LON_DATA = String.valueOf(mlocation.getLongitude());
			bundle.putDouble(Cons.GPS_LAT, mlocation.getLatitude());
			bundle.putDouble(Cons.GPS_LONG, mlocation.getLongitude());
			msg.setData(bundle);
			currHandler.sendMessage(msg);
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

}
