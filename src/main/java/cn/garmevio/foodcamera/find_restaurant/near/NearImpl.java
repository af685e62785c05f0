/*
 * Builds a nearby-restaurant search URL from coordinates and optional filters, downloads the
 * response through DownloadImage_time into a local file keyed by the current date, and parses that
 * file into Restaurant objects with RestaurantXmlparse, all on the calling thread.
 */
package cn.garmevio.foodcamera.find_restaurant.near;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage_time;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.RestaurantXmlparse;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class NearImpl implements INear {
	
	private final static String TAG="NearImpl";
	
	/**
	 * 按坐标查询附近餐厅，结果按日期缓存到本地文件后解析。
	 */
	@Override
	public List<Restaurant> getResByGps(Context context,String citycode, String lat,
			String lon, int s, int l, Integer dis, Integer vouch,
			String dish, String d, String order,
			String average_expense, String res_style) throws Exception {
		// Each filter is appended only when set: strings and Integers when non-null, s and l when
		// zero or more, and citycode only when also non-empty. For example, lat "22.5", lon
		// "113.9", s 0, l 10 and everything else null gives
		// res_by_gps.php?lat=22.5&long=113.9&s=0&l=10.
		StringBuffer sb=new StringBuffer();
		sb.append("http://img.foodapi.example/MobileAPI/FoodSearch/res_by_gps.php");
		if(lat!=null){
			sb.append("?lat=").append(lat);
		}
		if(lon!=null){
			sb.append("&long=").append(lon);
		}
		if(citycode!=null&&!citycode.equals("")){ 
			sb.append("&cd=").append(citycode);
		}
		if(s>=0){
			sb.append("&s=").append(s);	
		}
		if(l>=0){
			sb.append("&l=").append(l);	
		}
		if(dis!=null){
			sb.append("&dis=").append(dis);	
		}
		if(vouch!=null){
			sb.append("&vouch=").append(vouch);	
		}
		if(dish!=null){
			// Only dish and res_style are URL-encoded, using the GBK charset; the other values are
			// appended exactly as passed.
			sb.append("&dish=").append(URLEncoder.encode(dish, "GBK"));
		}
		if(d!=null){
			sb.append("&d=").append(d);	
		}
		if(order!=null){
			sb.append("&order=").append(order);
		}
		if(average_expense!=null){
			sb.append("&average_expense=").append(average_expense);	
		}
		if(res_style!=null){
			sb.append("&res_style=").append(URLEncoder.encode(res_style, "GBK"));	
		}
		
		String path = UrlMatchUtil.matchUrl(sb.toString());
		
		Date date = new Date();
		DownloadImage_time down = new DownloadImage_time(context);
		// The key joins Date's year minus 1900, its zero-based month and its day of month with
		// underscores, so it changes once per calendar day; download returns the local path that
		// is opened next.
		String localPath = down.download(path, date.getYear()+"_"+date.getMonth()+"_"+date.getDate());
		File file = new File(localPath);
		InputStream inStream = new FileInputStream(file);
		
		System.out.println(">附近餐厅"+path);
		return RestaurantXmlparse.getXml(inStream);
	}
	
	
}
