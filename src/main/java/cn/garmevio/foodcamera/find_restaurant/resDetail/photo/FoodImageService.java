/*
 * Fetches one page of a restaurant's blog entries as XML and parses it into FoodInfoData objects.
 * Both public methods build the same query URL and differ only in which daohang downloader class
 * saves the response to a local file. That file is then read and parsed by parseFoodXML.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.photo;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage_fresh;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FoodImageService {
	
	public static List<FoodInfoData> getFoodDatas(Context context, String pathName, String resId, Integer dataStart, Integer dataLength) throws Exception {
		
		// Example: resId "12", dataStart 0 and dataLength 10 append "?resid=12&s=0&l=10" to
		// pathName.
		String path = pathName + "?resid=" + resId + "&s=" + dataStart + "&l=" + dataLength;
		System.out .println("url>>>"+path);
		String localFile = new DownloadImage(context).download(path);     //下载缓存XML文件
		return parseFoodXML(new FileInputStream(new File(localFile)), "UTF-8");
	}
	
	/**
	 * Same as getFoodDatas, but the download goes through DownloadImage_fresh instead of
	 * DownloadImage.
	 */
	public static List<FoodInfoData> getFoodDatas_fresh(Context context, String pathName, String resId, Integer dataStart, Integer dataLength) throws Exception {
		
		String path = pathName + "?resid=" + resId + "&s=" + dataStart + "&l=" + dataLength;
		System.out .println("url>>>"+path);
		String localFile = new DownloadImage_fresh(context).download(path);     //下载缓存XML文件
		return parseFoodXML(new FileInputStream(new File(localFile)), "UTF-8");
	}
	
	/**
	 * Pull-parses the document. The text of result and total is remembered and copied into each
	 * blog element that starts after those tags. Each blog's child tags fill the entry, and the
	 * entry is added to the list when its blog end tag is reached.
	 */
	private static List<FoodInfoData> parseFoodXML(InputStream inputStream, String encoding) throws Exception {
		
		System.out.println("==parse food xml==");
		List<FoodInfoData> foodInfoDatas = null;
		FoodInfoData foodInfoData = null;
		String result = null;
		String total = null;
		
		try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, encoding);
		
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch(type) {
			case XmlPullParser.START_DOCUMENT:
				System.out.println("=====start document======");
				foodInfoDatas = new ArrayList<FoodInfoData>();
				break;
			case XmlPullParser.START_TAG:
				System.out.println("===start tag===");
				// result and total are captured wherever they appear; a blog that starts before
				// them gets null for both.
				if("result".equals(parser.getName())) {
					result = parser.nextText();
				}
				if("total".equals(parser.getName())) {
					total = parser.nextText();
				}
				if("blog".equals(parser.getName())) {
					foodInfoData = new FoodInfoData();
					foodInfoData.setResult(result);
					foodInfoData.setTotal(total);
				}
				// Child tags are only recorded while a blog element is open. nextText moves the
				// parser to the matching end tag, and parser.next() then continues past it.
				if(foodInfoData != null) {
					System.out.println("==new image data==");
					if("userid".equals(parser.getName())) {
						foodInfoData.setUserId(parser.nextText());
					}
					if("name".equals(parser.getName())) {
						foodInfoData.setName(parser.nextText());
					}
					if("level".equals(parser.getName())) {
						foodInfoData.setLevel(parser.nextText());
					}
					if("blogid".equals(parser.getName())) {
						foodInfoData.setBlogId(parser.nextText());
					}
					if("title".equals(parser.getName())) {
						foodInfoData.setTitle(parser.nextText());
					}
					if("image".equals(parser.getName())) {
						foodInfoData.setImageUrl(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Adding on the end tag and resetting to null keeps fields from one blog out of
				// the next.
				if("blog".equals(parser.getName())) {
					foodInfoDatas.add(foodInfoData);
					foodInfoData = null;
				}
				break;
			}
			type = parser.next();
		}
		} finally {
			// The stream is closed even when parsing throws.
			inputStream.close();
		}
		// The list is created on START_DOCUMENT, so a document with no blog elements returns an
		// empty list.
		return foodInfoDatas;
	}
}
