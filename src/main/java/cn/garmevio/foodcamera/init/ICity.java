/*
 * Contract for resolving cities, either as a list from a Context or as one City from a latitude
 * and longitude. It also holds the log tag and two request URLs, with "#a" and "#b" marking where
 * the latitude and longitude go in the query.
 */
package cn.garmevio.foodcamera.init;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.bean.City;

import java.util.List;

public interface ICity {
	List<City> switchCity(Context context) throws Exception;
	List<City> switchCity2(Context context) throws Exception;
	City switchCitybyGps(double lat, double lng) throws Exception;
	City switchCitybyGps2(String lat, String lng) throws Exception;
	public final static String TAG="CityImpl";

	public final static String CITY_URL = "http://img-m.example/mydata/mtmpfile/food_iphone/city.php";
	public final static String CITY_GPS_URL = "http://img-m.example/mydata/mtmpfile/MobileAPI/FoodSearch/get_city_by_gps.php?lat=#a&long=#b";

}
