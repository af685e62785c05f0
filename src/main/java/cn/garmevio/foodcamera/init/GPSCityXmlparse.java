package cn.garmevio.foodcamera.init;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.City;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class GPSCityXmlparse 
{
	/**
	 * Keeps only the last city element. Its address text is stored as the name. An answer with no
	 * city gives null (the city is this call's own, not the one of an earlier answer).
	 */
	public static City getXml(InputStream inSteam) throws Exception
	{
		City cityBean=null;
		XmlPullParser xmpparse=Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int code=xmpparse.getEventType();
		while(code!=XmlPullParser.END_DOCUMENT){
			switch (code) {
			case XmlPullParser.START_TAG:
				if ("city".equals(xmpparse.getName()))
				{
					cityBean=new City();
					
				}
				if (cityBean!=null){
					if ("key".equals(xmpparse.getName()))
						{
						cityBean.setKey(xmpparse.nextText());
						}
					if ("address".equals(xmpparse.getName()))
					{
					cityBean.setName(xmpparse.nextText());
					} 
				}
				break;
			}
			code=xmpparse.next();
		}
		} finally {
		inSteam.close();
		}
		return cityBean;
	}
}
