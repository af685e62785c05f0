/*
 * Reads an XML stream of circle elements, each with key and name children, into a list of Circle
 * beans. A bean is opened on the circle start tag, filled from its children and appended on the
 * circle end tag; key and name text outside a circle is not read. The stream is closed in a
 * finally block even when parsing throws.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Circle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CircleXmlparse {
	private static List<Circle>circles=null;
private static Circle circleBean=null;
	
	public static List<Circle> getXml(InputStream inSteam) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_DOCUMENT: //读到文件头
			circles=new ArrayList<Circle>();
			break;
		case XmlPullParser.START_TAG:
			
			if("circle".equals(xmpparse.getName())){
				circleBean=new Circle();
			}
			if(circleBean!=null){
			if("key".equals(xmpparse.getName())){
				String key=xmpparse.nextText();
				circleBean.setKey(key);
			}
			if("name".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				circleBean.setName(name);
			}
			
			}
			break;
		case XmlPullParser.END_TAG:
			if("circle".equals(xmpparse.getName())){
				circles.add(circleBean);
				circleBean=null;
			}
			break;
		}
		eventType = xmpparse.next();
     }
		} finally {
     inSteam.close();
		}
     return circles;
}
}
