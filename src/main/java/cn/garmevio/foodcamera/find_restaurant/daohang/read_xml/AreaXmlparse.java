/*
 * Reads an XML stream of area elements into a list of Area beans, one per element, taking key,
 * name and an optional integer next from child elements. The pull loop opens a bean on each area
 * start tag, fills it while it is open and adds it to the list on the matching end tag. The stream
 * is closed in a finally block whether parsing ends normally or by exception.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Area;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AreaXmlparse {
	private static ArrayList<Area>areas=null;
	private static Area areaBean=null;
	
	public static ArrayList<Area> getXml(InputStream inSteam) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_DOCUMENT: //读到文件头
			areas=new ArrayList<Area>();
			break;
		case XmlPullParser.START_TAG:
			
			if("area".equals(xmpparse.getName())){
				areaBean=new Area();
			}
			if(areaBean!=null){
			if("key".equals(xmpparse.getName())){
				String key=xmpparse.nextText();
				areaBean.setKey(key);
			}
			if("name".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				areaBean.setName(name);
			}
			if("next".equals(xmpparse.getName())){
				String next=xmpparse.nextText();
				if(next!=null&&!next.equals("")){
					// Empty next text leaves the field unset; other text must be numeric, or
					// parseInt throws and the parse ends after the stream is closed.
					areaBean.setNext(Integer.parseInt(next));
				}
				
			}
			}
			break;
		case XmlPullParser.END_TAG:
			if("area".equals(xmpparse.getName())){
				areas.add(areaBean);
				areaBean=null;
			}
			break;
		}
		eventType = xmpparse.next();
     }
		} finally {
     inSteam.close();
		}
     return areas;
}
	
	
	
}
