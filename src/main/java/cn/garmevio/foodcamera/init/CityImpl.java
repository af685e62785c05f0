/*
 * Fetches city data from a remote service and parses the XML. The two list methods differ only in
 * transport, one saving the response to a file first and the other streaming it, while the two GPS
 * methods fill a coordinate template and parse a single City. Each URL is passed through
 * UrlMatchUtil.matchUrl before use.
 */
package cn.garmevio.foodcamera.init;

import android.content.Context;
import android.util.Log;

import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class CityImpl implements ICity{
	@Override
	public List<City> switchCity(Context context)throws Exception {
		String path = "http://img-m.foodapp.example/myapp/mtmpfile/food_iphone/city.php";
		path = UrlMatchUtil.matchUrl(path);
		// The download result is treated as a local file path, which is then opened and parsed.
		String pathInfo = new DownloadImage(context).download(path);
		
		InputStream inSteam = new FileInputStream(new File(pathInfo));
		List<City> citys = CityXmlparse.getXml(inSteam);
		
		System.out.println("citys");
		
		return citys;
	}
	
	@Override
	public List<City> switchCity2(Context context) throws Exception {
		String path = "http://img-m.foodapp.example/myapp/mtmpfile/food_iphone/city.php";
		path = UrlMatchUtil.matchUrl(path);
		
		InputStream inSteam = UrlConnectionUtil.getRequest(path);
		List<City> citys = CityXmlparse.getXml(inSteam);
		
		return citys;
	}

	@Override
	public City switchCitybyGps(double lat, double lon) throws Exception {
		String path = "http://img-m.foodapp.example/myapp/mtmpfile/MobileAPI/FoodSearch/get_city_by_gps.php?lat=#a&long=#b";
		StringBuffer sb = new StringBuffer(path);
		// The #a and #b placeholders are replaced in turn; lat 39.9 and lon 116.4 give
		// ...?lat=39.9&long=116.4 before matchUrl runs.
		path = sb.toString().replace("#a", String.valueOf(lat));		
		path = UrlMatchUtil.matchUrl(path.replace("#b", String.valueOf(lon)));
		Log.i("impl", path);
		
		InputStream inSteam = UrlConnectionUtil.getRequest(path);
		City city = GPSCityXmlparse.getXml(inSteam);
		return city;
	}

	@Override
	public City switchCitybyGps2(String lat, String lon) throws Exception {
		String path = "http://img-m.foodapp.example/myapp/mtmpfile/MobileAPI/FoodSearch/get_city_by_gps.php?lat=#a&long=#b";
		StringBuffer sb = new StringBuffer(path);
		// Same as switchCitybyGps, but the coordinates arrive as strings and are inserted
		// unchanged; String.valueOf of a null string yields "null".
		path = sb.toString().replace("#a", String.valueOf(lat));		
		path = UrlMatchUtil.matchUrl(path.replace("#b", String.valueOf(lon)));
		Log.i("impl", path);
		
		InputStream inSteam = UrlConnectionUtil.getRequest(path);
		City city = GPSCityXmlparse.getXml(inSteam);
		
		return city;
	}


}
