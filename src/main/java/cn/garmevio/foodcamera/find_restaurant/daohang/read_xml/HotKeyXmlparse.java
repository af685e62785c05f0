/*
 * Reads an XML stream of key elements, each with a keyword child, into a list of HotSearchKey
 * beans. Each key start tag opens a bean and its end tag appends it; reading stops at the document
 * end or at the first error raised while advancing.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.HotSearchKey;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class HotKeyXmlparse {
	private static ArrayList<HotSearchKey>keys=null;
	private static HotSearchKey keyBean=null;
	
	
	public static ArrayList<HotSearchKey> getXml(InputStream inSteam) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_DOCUMENT: //读到文件头
			keys=new ArrayList<HotSearchKey>();
			break;
		case XmlPullParser.START_TAG: //读到元素
			
			 
			if("key".equals(xmpparse.getName())){
				keyBean=new HotSearchKey();
				
			}
			if(keyBean!=null){
			if("keyword".equals(xmpparse.getName())){
					String keyw=xmpparse.nextText();
					keyBean.setKeyword(keyw);
				
			}
			}
			break;
		case XmlPullParser.END_TAG:
			if("key".equals(xmpparse.getName())){
				keys.add(keyBean);
				keyBean=null;
			}
			
			break;
		}
		// a parse error ends reading and keeps what was read so far
		try {
		     eventType = xmpparse.next();
		} catch (Exception e) {
		            break;
		}
		
     }
     inSteam.close();
     // With no keys read, the caller gets a new one-element list whose keyword is test instead of
     // the empty list.
     if(keys.size()==0){
    	 ArrayList<HotSearchKey>key_test=new ArrayList<HotSearchKey>();
    	 HotSearchKey testObj=new HotSearchKey();
    	 testObj.setKeyword("test");
    	 key_test.add(testObj);
    	return key_test;
     }
     return keys;
}


}
