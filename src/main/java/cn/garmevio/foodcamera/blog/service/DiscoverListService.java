/*
 * Fetches the discover topic list for one location and keeps a copy of its first page on the SD
 * card. getData reads any page straight from the network. getData4Cache downloads page 0 into a
 * temp file and moves it over the per-location cache file, which getCache and getCacheTime then
 * read. The constructor creates the folders that both file paths need.
 */
package cn.garmevio.foodcamera.blog.service;

import android.content.Context;
import android.util.Log;

import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.UrlConnectionUtil;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;
import cn.garmevio.foodcamera.find_restaurant.find_food.TopicXmlparse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现
 */
public class DiscoverListService {

	private String location;
	private final String path = "mypoco/mtmpfile/MobileAPI/FoodSearch/discover_list_ss.php?";
	/**
	 * Holds both the per-location cache file and the temp download file.
	 */
	private final String cacheDir = Constant.SD_ROOT+"/cache";
	private File cache;
	
	public DiscoverListService(String location){
		this.location = location;
		File file = new File(Constant.SD_ROOT);
		if(!file.exists()){
			file.mkdir();
		}
		File c = new File(cacheDir);
		if(!c.exists()){
			c.mkdir();
		}
		// The file name includes the location string, so each location keeps its own cached list.
		cache = new File(cacheDir+"/discover_"+location);
	}
	
	/**
	 * 获得列表数据
	 * @param context
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public final List<Topic> getData(Context context,int page)throws Exception{
		// The page number is sent as parameter "s", and "l" is fixed at "10".
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("location", location);
		params.put("s", String.valueOf(page));
		params.put("l", "10");
		params.put("cmt", "1");
		params.put("link", "1");
		String url = UrlMatchUtil.matchUrl(path, params);
		Log.i("Q",url);
		InputStream in = UrlConnectionUtil.get(url);
		return TopicXmlparse.getXml(in);
	}
	
	/**
	 * 获得缓存中的数据
	 * @return
	 */
	public final List<Topic> getCache(){
		// Stays null when the file is missing or parsing throws, so callers must expect null
		// rather than an empty list.
		List<Topic> data = null;
		if(cache.exists()){
			try {
				data = TopicXmlparse.getXml(new FileInputStream(cache));
				QLog.log("DiscoverListService Cache");
			} catch (Exception e) {
				QLog.log("DiscoverListService Cache Error");
			}
		}else{
			QLog.log("DiscoverListService No Cache");
		}
		return data;
	}
	
	public final long getCacheTime(){
		// File.lastModified gives 0 when the cache file does not exist yet.
		return cache.lastModified();
	}
	
	public final List<Topic> getData4Cache(Context context)throws Exception{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("location", location);
		// Always asks for the first page, so the cache only ever holds page 0.
		params.put("s", "0");
		params.put("l", "10");
		params.put("cmt", "1");
		params.put("link", "1");
		String url = UrlMatchUtil.matchUrl(path, params);
		Log.i("Q",url);
		
		File temp = new File(cacheDir+"/discover_temp");
		if(!temp.exists()){
			temp.createNewFile();
		}
		InputStream in = UrlConnectionUtil.get(url);
		// The nested finally blocks close the output file first and the network stream last, even
		// when copying fails.
		try {
			FileOutputStream out = new FileOutputStream(temp);
			try {
				int len = -1;
				byte[] b = new byte[1024];
				while((len=in.read(b))!=-1){
					out.write(b, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		List<Topic> data = TopicXmlparse.getXml(new FileInputStream(temp));
		// Only a non-empty result replaces the cache, so an empty reply, or a parse that throws,
		// leaves the last good copy in place.
		if(data!=null && !data.isEmpty()){
			temp.renameTo(cache);
		}
		return data;
	}
	
}
