/*
 * Fetches the ads for one ad slot over HTTP and turns the XML reply into a list of AdvertData, one
 * per ad element. getAdvertDatas builds the request path from the slot ID, passes it through
 * UrlMatchUtil.matchUrl, and contacts the server only when NetWorkHelper reports a network.
 * parseXml does all parsing. cacheAdvertDatas and getAdvertDatasFromCache write raw reply bytes to
 * a file chosen by getCachePath and read them back through the same parser, so a cached file must
 * hold the same XML the server sends.
 */
package cn.garmevio.foodcamera.find_restaurant.ad;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import cn.garmevio.foodcamera.blog.util.HttpManager;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;
import cn.garmevio.foodcamera.find_restaurant.net.MD5Utils;
import cn.garmevio.utils.NetWorkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AdvertService {
	/**
	 * Used for the network check and, when external storage is not mounted, for the app cache
	 * directory.
	 */
	private Context context;

	public AdvertService(Context context){
		this.context=context;
	}

	/**
	 * 
	 * @param aid 广告位ID
	 */
	public ArrayList<AdvertData> getAdvertDatas(String aid)throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/Ad/zone_ads.php?ctype=foodcamera_android&aid="+aid;
		String adPath = UrlMatchUtil.matchUrl(path, null);
		ArrayList<AdvertData> adverts=null;
		// Without a network nothing is requested and null is returned, so callers must handle null
		// as well as an empty list.
		if(NetWorkHelper.isNetworkAvailable(context)){
			InputStream inputStream = HttpManager.executeGet(adPath);
			try {
				adverts = parseXml(inputStream);
			} finally {
				inputStream.close();
			}
		}
		return adverts;
	}

	/**
	 * 缓存广告到本地
	 * @param inStream
	 * @param url
	 * @throws Exception
	 */
	private void cacheAdvertDatas(InputStream inStream,String url)throws Exception {
		String cachePath = getCachePath(url);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024*10];
		int len = 0;
		// The whole reply is buffered in memory in reads of up to 10 KB before anything is written
		// to the file.
		while( (len = inStream.read(buffer))!=-1 ){
			if(len>0)
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		// A failed file write is printed and swallowed, so it never reaches the caller; errors
		// while reading the input stream above still propagate.
		try {
			FileOutputStream outputStream = new FileOutputStream(cachePath);
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		outStream.close();

	}

	private ArrayList<AdvertData> getAdvertDatasFromCache(String url)throws Exception {
		String cachePath = getCachePath(url);
		File file = new File(cachePath);
		// A missing cache file gives null rather than an empty list.
		if(!file.exists()){
			return null;
		}
		FileInputStream inStream = new FileInputStream(cachePath);
		ArrayList<AdvertData> adverts = parseXml(inStream);
		inStream.close();
		return adverts;
	}

	private String getCachePath(String url){
		String strFile;
		// Under the same storage state, one URL always maps to one path, so a later read finds
		// what was written. The path is FoodCamera/find on external storage when it is mounted,
		// and the app cache directory otherwise.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			strFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"FoodCamera/find";
			File file = new File(strFile);
			if(!file.exists())
				file.mkdirs();
			strFile+="/"+MD5Utils.toMD5(url) ;

		}else{
			strFile = context.getCacheDir().getAbsolutePath() + "/"+MD5Utils.toMD5(url);
		}
		return strFile;
	}
	/**
	 * 解析广告
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	private ArrayList<AdvertData> parseXml(InputStream inputStream)throws Exception {
		ArrayList<AdvertData> advertDatas=null;
		AdvertData advertData=null;
		String result=null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		while( eventType!=XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					// The list is created at document start, so a reply with no ad elements yields
					// an empty list, not null.
					advertDatas = new ArrayList<AdvertData>();
					break;
				case XmlPullParser.START_TAG:
					// The latest result text seen is copied into every ad opened after it.
					if("result".equals(parser.getName()))
						result = parser.nextText();
					if("ad".equals(parser.getName())){
						advertData = new AdvertData();
						advertData.setResult(result);
					}
					// ad-id, click-url and file-url are read only inside an open ad; outside one
					// they are ignored.
					if(advertData!=null){
						if("ad-id".equals(parser.getName()))
							advertData.setAdId(parser.nextText());
						if("click-url".equals(parser.getName()))
							advertData.setClickUrl(parser.nextText());
						if("file-url".equals(parser.getName())) 
							advertData.setFileUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// An ad is added only when its closing tag is seen. For example, an ad element
					// holding only ad-id 7 becomes one AdvertData with adId "7" and null URLs.
					if("ad".equals(parser.getName())){
						advertDatas.add(advertData);
						advertData=null;
					}
					break;
			}
			eventType = parser.next();
		}
		return advertDatas;
	}

}
