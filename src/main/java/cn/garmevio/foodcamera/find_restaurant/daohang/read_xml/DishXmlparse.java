/*
 * Parses an XML stream of dish elements into a list of Dish beans, stamping each with the citycode
 * the caller passes. Each dish start tag opens a bean that takes its id and name children; the
 * dish end tag adds it to the list, and the stream is closed in a finally block.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Dish;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DishXmlparse {
	private static ArrayList<Dish>dishs=null;
	private static Dish dishBean=null;
	
	public static ArrayList<Dish> getXml(InputStream inSteam,String citycode) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_DOCUMENT: //读到文件头
			dishs=new ArrayList<Dish>();
			break;
		case XmlPullParser.START_TAG:
			
			if("dish".equals(xmpparse.getName())){
				dishBean=new Dish();
			}
			if(dishBean!=null){
			if("id".equals(xmpparse.getName())){
				String id=xmpparse.nextText();
				// An empty id sets neither id nor citycode, but a name child still stamps the
				// citycode.
				if(id!=null&&!id.equals("")){
				dishBean.setId(Long.parseLong(id));
				dishBean.setCitycode(citycode);
				}
			}
			if("name".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				dishBean.setCitycode(citycode);
				dishBean.setName(name);
			}
			
			
			}
			break;
		case XmlPullParser.END_TAG:
			if("dish".equals(xmpparse.getName())){
				dishs.add(dishBean);
				dishBean=null;
			}
			break;
		}
		eventType = xmpparse.next();
     }
		} finally {
     inSteam.close();
		}
     return dishs;
}
	
}
