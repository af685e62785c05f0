/*
 * Fetches restaurant-related data from the food API and turns it into beans. The four guest
 * queries build a URL from a path constant in IGuest plus query parameters, pass it through
 * UrlMatchUtil.matchUrl, open it with UrlConnectionUtil.getRequest and hand the stream to
 * GuestXmlparse. Blog and restaurant-detail lookups instead let a downloader class write the
 * response to a file and then parse that file. Photo lookups pass the whole request to
 * FoodImageService. No method catches anything, so network, file and parser exceptions reach the
 * caller.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.content.Context;
import android.util.Log;

import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.bean.BlogParser;
import cn.garmevio.foodcamera.find_restaurant.bean.Guest;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage_fresh;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage_time;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.FoodImageService;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.FoodInfoData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuestImpl implements IGuest{

	/**
	 * Log tag for the request URLs written by the guest and detail queries.
	 */
	private String TAG="impl";
	/**
	 * Returns guests near a point; s comes before l in this signature but after it in the other
	 * list methods, so each caller has to match that method's order.
	 */
	@Override
	public List<Guest> getNearGuests(String cd, String lat, String lon,
			String range, int s, int l) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		// Values are appended as given, without URL encoding; for example s=0 and l=20 end the
		// query with &s=0&l=20, and lon is sent under the name long.
		strBuilder.append(IGuest.PATH1).append("?cd="+cd+"&lat="+lat+"&long="+lon+"&range="+range+"&s="+s+"&l="+l);

		String url = UrlMatchUtil.matchUrl(strBuilder.toString());
		InputStream inputStream = UrlConnectionUtil.getRequest(url);
		// The URL is logged only after the request has been opened, so a request that throws
		// leaves no log entry.
		Log.i(TAG, url);
		return GuestXmlparse.getXml(inputStream);
	}

	@Override
	public List<Guest> gethotGuests(String cd, String cycle, int l, int s)
			throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(IGuest.PATH2).append("?cd="+cd+"&cycle="+cycle+"&s="+s+"&l="+l);

		String url = UrlMatchUtil.matchUrl(strBuilder.toString());
		InputStream inputStream = UrlConnectionUtil.getRequest(url);
		Log.i(TAG, url);
		return GuestXmlparse.getXml(inputStream);
	}

	@Override
	public List<Guest> getmyGuests(String userId, int l, int s)
			throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(IGuest.PATH3).append("?uid="+userId+"&s="+s+"&l="+l);

		String url = UrlMatchUtil.matchUrl(strBuilder.toString());
		InputStream inputStream = UrlConnectionUtil.getRequest(url);
		Log.i(TAG, url);
		return GuestXmlparse.getXml(inputStream);
	}

	@Override
	public ArrayList<Guest> getResCommByResID(String resId, int l, int s)
			throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(IGuest.ResCommByResID).append("?resid="+resId+"&s="+s+"&l="+l);

		String url = UrlMatchUtil.matchUrl(strBuilder.toString());
		InputStream inputStream = UrlConnectionUtil.getRequest(url);
		Log.i(TAG, url);
		return GuestXmlparse.getXml(inputStream);
	}

	/**
	 * Builds the blog URL from a literal rather than an IGuest constant and skips UrlMatchUtil;
	 * filter=1 and link=1 are always sent.
	 */
	@Override
	public ArrayList<Blog> getResBlogByResID(Context context,String resId, int l, int s) throws Exception {
		  System.out.println("ACT里的线程启动了"); 
		  StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("http://img-wifi.food-api.example/myspace/mtmpfile/MobileAPI/TinyBlog/weibo_res_blog.php").append("?resid="+resId+"&s="+s+"&l="+l+"&filter=1&link=1");
			String url=strBuilder.toString();
			System.out.println("resweibo"+url);
			//获取缓存文档全路径
			String filePath=new DownloadImage(context).download(url);	
			// Parsing reads the file whose path the downloader returned, not a network stream.
			InputStream inputStream=new FileInputStream(new File(filePath));
			System.out.println("parseXml");
			return (ArrayList<Blog>) BlogParser.parseXml(context, inputStream);
	}
	/**
	 * Same request as getResBlogByResID; only the downloader class differs, DownloadImage_fresh
	 * instead of DownloadImage.
	 */
	@Override
	public ArrayList<Blog> getResBlogByResID_fresh(Context context,String resId, int l, int s) throws Exception {
		  System.out.println("ACT里的线程启动了"); 
		  StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("http://img-wifi.food-api.example/myspace/mtmpfile/MobileAPI/TinyBlog/weibo_res_blog.php").append("?resid="+resId+"&s="+s+"&l="+l+"&filter=1&link=1");
			String url=strBuilder.toString();
			System.out.println("resweibo"+url);
			//获取缓存文档全路径
			String filePath=new DownloadImage_fresh(context).download(url);	
			InputStream inputStream=new FileInputStream(new File(filePath));
			System.out.println("parseXml");
			return (ArrayList<Blog>) BlogParser.parseXml(context, inputStream);
	}
	
	/**
	 * The photo URL carries no query; resId, s and l are passed to FoodImageService separately, in
	 * s-then-l order.
	 */
	@Override
	public ArrayList<FoodInfoData> getResPhotoByResID(Context context, String resId, int l, int s) throws Exception {
		
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/get_res_blog.php");
		String url = strBuilder.toString();
		return (ArrayList<FoodInfoData>) FoodImageService.getFoodDatas(context,url,resId,s,l);
	}
	/**
	 * Same as getResPhotoByResID but goes through FoodImageService.getFoodDatas_fresh.
	 */
	@Override
	public ArrayList<FoodInfoData> getResPhotoByResID_fresh(Context context, String resId, int l, int s) throws Exception {
		
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/get_res_blog.php");
		String url = strBuilder.toString();
		return (ArrayList<FoodInfoData>) FoodImageService.getFoodDatas_fresh(context,url,resId,s,l);
	}
	@Override
	public Restaurant getResDetailsByResID(Context context,String resId) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(IGuest.ResDetailsByResID).append("?resid="+resId);
		String url=UrlMatchUtil.matchUrl(strBuilder.toString());
		//获取缓存文档全路径
		Date date=new Date();
		// The second argument joins Date.getYear (years since 1900), the zero-based month and the
		// day of month with underscores, so it changes once per calendar day.
		String filePath=new DownloadImage_time(context).download(url,date.getYear()+"_"+date.getMonth()+"_"+date.getDate());	
		InputStream inputStream=new FileInputStream(new File(filePath));
		Log.i(TAG, url);
	     // The file is parsed by GetResByIdXmlparse, not GuestXmlparse, and yields a single
	     // Restaurant.
	     return GetResByIdXmlparse.getXml(inputStream);
	}

}
