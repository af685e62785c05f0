/*
 * Parses a city XML stream into a list of City objects, one per city element, taking the key and
 * name child texts. The list and the current city live in static fields. A new list is started at
 * START_DOCUMENT, and the stream is closed in finally whether parsing succeeds or throws.
 */
package cn.garmevio.foodcamera.init;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.City;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CityXmlparse 
{
	private static List<City> citys = null;
	private static City cityBean=null;
	
	
	public static List<City> getXml(InputStream inSteam) throws Exception
	{
		XmlPullParser xmpparse=Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int code=xmpparse.getEventType();
		while(code!=XmlPullParser.END_DOCUMENT){
			switch (code) {
			case XmlPullParser.START_DOCUMENT:
				//创建集合
				citys=new ArrayList<City>();
				break;
			case XmlPullParser.START_TAG:
				if ("city".equals(xmpparse.getName()))
				{
					cityBean=new City();
					
				}
				// key and name tags outside a city element are ignored, because cityBean is null
				// there.
				if (cityBean!=null){
					if ("key".equals(xmpparse.getName()))
						{
						cityBean.setKey(xmpparse.nextText());
						}
					if ("name".equals(xmpparse.getName()))
					{
					cityBean.setName(xmpparse.nextText());
					} 
				}
				break;
			case XmlPullParser.END_TAG:
				if ("city".equals(xmpparse.getName()))
				{
					citys.add(cityBean);
					cityBean=null;
				}
				break;
			}
			code=xmpparse.next();
		}
		} finally {
		inSteam.close();
		}
		return citys;
	}
}
