/*
 * Loads the activity topic list, a small XML file read through QUtil.cacheStream, and parses it
 * into pairs of strings. Each item element becomes {intro, url}, where intro is the element's
 * attribute and url is its text.
 */
package cn.garmevio.foodcamera.blog.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.blog.util.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public final class TopicService {
	
	/**
	 * 获得活动数据
	 * @return
	 * @throws Exception
	 */
	public static final ArrayList<String[]> getTopicDatas(Context context)throws Exception{
		String url = UrlMatchUtil.matchUrl("mypoco/mtmpfile/API/food_camera/topic_list_utf8.xml",null);
		InputStream in = QUtil.cacheStream(context,url,6);
		return parseXml(in);
	}
	
	private static final ArrayList<String[]> parseXml(InputStream in) throws Exception{
		try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		ArrayList<String[]> datas = null;
		int type = parser.getEventType();
		while(type != XmlPullParser.END_DOCUMENT){
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				datas = new ArrayList<String[]>();
				break;
			case XmlPullParser.START_TAG:
				if("item".equals(parser.getName())){
					// XmlPullParser returns null when the intro attribute is absent, so the first
					// slot may be null.
					String intro = parser.getAttributeValue(null, "intro");
					// nextText moves the parser to the item's end tag, so the loop goes on from
					// the next element.
					String url = parser.nextText();
					datas.add(new String[]{intro,url});
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			type = parser.next();
		}
		return datas;
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}
	
}
