/*
 * Parses a topic-list XML stream into Topic beans in the same way PartyXmlparse handles parties. A
 * leading total is copied into each topic, the id, title, top-image and discription elements fill
 * the current bean, and the closing topic tag appends it. The list and bean are static fields, and
 * the stream is closed in every case.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Topic;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TopicXmlparse {
	/**
	 * These are shared by all calls; the list is replaced at each document start.
	 */
	private static ArrayList<Topic> topics = null;
    private static Topic topicbean = null;
	
	public static ArrayList<Topic> getXml(InputStream inSteam) throws Exception{
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
    	xmpparse.setInput(inSteam,"UTF-8");
    	int code = xmpparse.getEventType();
		String total = null;
		while(code!=XmlPullParser.END_DOCUMENT)
		{
			switch(code){
			case XmlPullParser.START_DOCUMENT:
				topics = new ArrayList<Topic>();
				break;
			case XmlPullParser.START_TAG:
				if("total".equals(xmpparse.getName())){
					total = xmpparse.nextText();
				}
				if("topic".equals(xmpparse.getName())){
					topicbean = new Topic();	
					// parseInt throws if no total element came before this topic.
					topicbean.setTotal(Integer.parseInt(total));
				}
                if(topicbean!=null){
                	if("id".equals(xmpparse.getName())){
						String id = xmpparse.nextText();
						topicbean.setId(Integer.parseInt(id));
					}
                    if("title".equals(xmpparse.getName())){
                    	String title = xmpparse.nextText();
                    	topicbean.setTitle(title);
                    } 	      
                    if("top-image".equals(xmpparse.getName())){
                    	String image = xmpparse.nextText();
                    	topicbean.setImage(image);
                    }  
                    if("discription".equals(xmpparse.getName())){
                    	String discription = xmpparse.nextText();
                    	topicbean.setDiscription(discription);
                    }
                }
				break;
			case XmlPullParser.END_TAG:
				// Elements read with nextText never reach this case, so the only end tag matched
				// here is the one that closes a topic.
				if("topic".equals(xmpparse.getName())){
					topics.add(topicbean);
					topicbean = null;
				}
				break;
			}
			code = xmpparse.next();
		}
		} finally {
		inSteam.close();
		}
		return topics;
	}
}
