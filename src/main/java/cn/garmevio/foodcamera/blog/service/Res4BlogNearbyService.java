/*
 * Looks up restaurants near a GPS point, one page at a time, and turns the server's XML reply into
 * Res4Blog objects. getData builds the query from the coordinates given to the constructor plus
 * the page number. parseXml then walks the pull-parser events and fills one object for each
 * restaurant element.
 */
package cn.garmevio.foodcamera.blog.service;

import android.util.Log;
import android.util.Xml;

import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.util.UrlConnectionUtil;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Res4BlogNearbyService {

	private double gpsLat;
	private double gpsLong;
	private final String path = "mypoco/mtmpfile/MobileAPI/FoodSearch/res_by_gps.php?";
	
	public Res4BlogNearbyService(double gpsLat,double gpsLong){
		this.gpsLat = gpsLat;
		this.gpsLong = gpsLong;
	}
	
	/**
	 * 获得列表数据
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public final List<Res4Blog> getData(int page)throws Exception{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("lat", String.valueOf(gpsLat));
		params.put("long", String.valueOf(gpsLong));
		// The page number is sent as parameter "s", and "l" is fixed at "10".
		params.put("s", String.valueOf(page));
		params.put("l", "10");
		String url = UrlMatchUtil.matchUrl(path, params);
		Log.i("Q",url);
		InputStream in = UrlConnectionUtil.get(url);
		return parseXml(in);
	}

	private final List<Res4Blog> parseXml(InputStream in) throws Exception{
		try {
		XmlPullParser parser = Xml.newPullParser();
		// The finally block closes the stream on every path, including when parsing throws.
		parser.setInput(in, "UTF-8");
		List<Res4Blog> data = null;
		Res4Blog temp = null;
		int type = parser.getEventType();
		while(type != XmlPullParser.END_DOCUMENT){
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				// The list is created at document start, so a reply without restaurant elements
				// gives an empty list, not null.
				data = new ArrayList<Res4Blog>();
				break;
			case XmlPullParser.START_TAG:
				if("restaurant".equals(parser.getName())){
					temp = new Res4Blog();
				}
				// Child tags are read only after a restaurant tag has created an object, so tags
				// before the first restaurant are ignored.
				if(temp != null){
					if("id".equals(parser.getName())){
						// A non-numeric id makes Long.parseLong throw, which ends the whole parse.
						temp.setId(Long.parseLong(parser.nextText()));
					}
					if("title".equals(parser.getName())){
						temp.setTitle(parser.nextText());
					}
					if("address".equals(parser.getName())){
						temp.setAddress(parser.nextText());
					}
					if("location".equals(parser.getName())){
						String location = parser.nextText();
						// The text needs a comma: "23.1,113.3" gives latitude "23.1" and longitude
						// "113.3", while text without a comma makes the index 1 access throw.
						String[] locations = location.split(",");
						temp.setLatitude(locations[0]);
						temp.setLongitude(locations[1]);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if("restaurant".equals(parser.getName())){
					// Each restaurant is added only when its closing tag is reached.
					data.add(temp);
				}
				break;
			}
			type = parser.next();
		}
		return data;
		} finally {
			in.close();
		}
	}
	
}
