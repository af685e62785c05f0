/*
 * Turns an XML stream of topic elements into a list of BlogTopic beans. Each topic start tag opens
 * a bean; the child elements id, title, content, end-time, join, click, image, keyword, res-id and
 * res-title are copied in as text, and the topic end tag appends the bean to the list. The stream
 * is closed in a finally block.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.BlogTopic;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class BlogTopicXmlparse {
	private static ArrayList<BlogTopic>topics=null;
	private static BlogTopic topicBean=null;
	
	public static ArrayList<BlogTopic> getXml(InputStream inSteam) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_DOCUMENT: //读到文件头
			topics=new ArrayList<BlogTopic>();
			break;
		case XmlPullParser.START_TAG:
			
			if("topic".equals(xmpparse.getName())){
				topicBean=new BlogTopic();
			}
			if(topicBean!=null){
			if("id".equals(xmpparse.getName())){
				String id=xmpparse.nextText();
				// An empty id is skipped and leaves the bean's id as it was; every other field,
				// empty text included, is stored as read.
				if(id!=null&&!id.equals("")){
					topicBean.setId(id);
				}
			}
			if("title".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setTitle(name);;
			}
			
			if("content".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setContent(name);;
			}
			// end-time goes to setEnd_time, res-id to setResid and res-title to setRestitle.
			if("end-time".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setEnd_time(name);;
			}
			if("join".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setJoin(name);;
			}
			if("click".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setClick(name);;
			}
			
			if("image".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setImage(name);;
			}
			
			if("keyword".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setKeyword(name);;
			}
			if("res-id".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setResid(name);
			}
			if("res-title".equals(xmpparse.getName())){
				String name=xmpparse.nextText();
				topicBean.setRestitle(name);
			}
			
			
			
			}
			break;
		case XmlPullParser.END_TAG:
			// Tags outside a topic are ignored because the bean is null between a topic end tag
			// and the next topic start tag.
			if("topic".equals(xmpparse.getName())){
				topics.add(topicBean);
				topicBean=null;
			}
			break;
		}
		eventType = xmpparse.next();
     }
		} finally {
     inSteam.close();
		}
     return topics;
}
}
