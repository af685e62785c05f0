/*
 * One-shot location service that fills shared location state. onCreate passes the handler to
 * GpsLocationUtil. The first GPS_LOCATION_CHANGE message copies latitude and longitude into static
 * fields of Cons, resolves a City through CityImpl, stores that city's name and key in Cons, and
 * then stops the service. onBind returns null, so the service works only as a started service.
 */
package cn.garmevio.foodcamera.init;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.GpsLocationUtil;

public class GPSService extends Service {
	private GpsLocationUtil nGpsLocationUtil;
	private String GPSlat;
	private String GPSlog;
	private Handler tHandler;
	private String message;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Cons.GPS_LOCATION_CHANGE:
				Bundle bundle = msg.getData();
				// If the key is missing this yields 1.0, while the getDouble calls below that pass
				// no default yield 0.0.
				GPSlat = String.valueOf(bundle.getDouble("gps_lat", 1.0d));
				GPSlog = String.valueOf(bundle.getDouble("gps_long", 1.0d));
				System.out.println(GPSlat + ",.,.,.," + GPSlog);
				Cons.GPSLatx=GPSlat;
				Cons.GPSLonx=GPSlat;
				Cons.GPSLatx = Double.toString(bundle.getDouble("gps_lat"));
				Cons.GPSLonx = Double.toString(bundle.getDouble("gps_long"));
				nGpsLocationUtil.unRequestListener();
				ICity cityimlp = new CityImpl();
				try {
					// This marker stays in place if the lookup throws, including when it returns
					// null and getName fails.
					Cons.GPSCITYNAMEx="qixu_no";
					City ciyt = cityimlp.switchCitybyGps2(GPSlat, GPSlog);
					Cons.GPSCITYNAMEx=ciyt.getName();
					Cons.GPSCITYIDx= ciyt.getKey();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Stops the service whether the lookup succeeded or threw, so each start handles a
				// single fix.
				stopSelf();
				break;

			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("GPS服务");
		nGpsLocationUtil = GpsLocationUtil.getInstance(GPSService.this);
		nGpsLocationUtil.getLocation(handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("stopGPS服务");
	}

}
