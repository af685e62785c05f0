/*
 * Reads one restaurant's details from an XML stream into a single ResDetail bean. Each restaurant
 * start tag creates a new bean, and every later start tag whose name matches a known field copies
 * its text into that bean; there is no end-tag handling, so the last bean stays open until the
 * document ends. Text fields are stored as read, while id, vouch, discount, comment, blog-cnt and
 * pepsi are converted with Integer.parseInt.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.ResDetail;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ResDetailXmlparse {
	private static ResDetail resDetailBean=null;
	
	/**
	 * The bean is a static field, cleared at the start of each call. A document with no
	 * restaurant element returns null. With
	 * several restaurant elements only the last is returned.
	 */
	public static ResDetail getXml(InputStream inSteam) throws Exception {
		resDetailBean=null;
		XmlPullParser xmpparse = Xml.newPullParser();
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_TAG:
			
			if("restaurant".equals(xmpparse.getName())){
				resDetailBean=new ResDetail();
			}
			// Fields seen before the first restaurant tag are skipped, because the bean is still
			// null, and their text is not read.
			if(resDetailBean!=null){
			if("id".equals(xmpparse.getName())){
				String id=xmpparse.nextText();
				// No empty check: empty or non-numeric id text makes parseInt throw
				// NumberFormatException, which leaves the loop and reaches the caller. The same
				// holds for vouch, discount, comment, blog-cnt and pepsi.
				resDetailBean.setId(Integer.parseInt(id));
				
			}
			if("title".equals(xmpparse.getName())){
				String title=xmpparse.nextText();
				resDetailBean.setTitle(title);
			}
			if("tel".equals(xmpparse.getName())){
				String tel=xmpparse.nextText();
				resDetailBean.setTel(tel);
			}
			if("address".equals(xmpparse.getName())){
				String address=xmpparse.nextText();
				resDetailBean.setAddress(address);
			}
			
			if("vouch".equals(xmpparse.getName())){
				String vouch=xmpparse.nextText();
				resDetailBean.setVouch(Integer.parseInt(vouch));
			}
			
			if("average".equals(xmpparse.getName())){
				String average=xmpparse.nextText();
				resDetailBean.setAverage(average);
			}
			
			if("star".equals(xmpparse.getName())){
				String star=xmpparse.nextText();
				resDetailBean.setStar(star);
			}
			// Here dish is stored as plain text, unlike the dish lists built by the other parsers
			// in this package.
			if("dish".equals(xmpparse.getName())){
				String dish=xmpparse.nextText();
				resDetailBean.setDish(dish);
			}
			if("opening".equals(xmpparse.getName())){
				String opening=xmpparse.nextText();
				resDetailBean.setOpening(opening);
			}
			if("traffic".equals(xmpparse.getName())){
				String traffic=xmpparse.nextText();
				resDetailBean.setTraffic(traffic);
			}
			if("park".equals(xmpparse.getName())){
				String park=xmpparse.nextText();
				resDetailBean.setPark(park);
			}
			if("maindish".equals(xmpparse.getName())){
				String maindish=xmpparse.nextText();
				resDetailBean.setMaindish(maindish);
			}
			if("intro".equals(xmpparse.getName())){
				String intro=xmpparse.nextText();
				resDetailBean.setIntro(intro);
			}
			if("seat".equals(xmpparse.getName())){
				String seat=xmpparse.nextText();
				resDetailBean.setSeat(seat);
			}
			if("location".equals(xmpparse.getName())){
				String location=xmpparse.nextText();
				resDetailBean.setLocation(location);
			}
			if("area".equals(xmpparse.getName())){
				String area=xmpparse.nextText();
				resDetailBean.setArea(area);;
			}
			if("recomment".equals(xmpparse.getName())){
				String recomment=xmpparse.nextText();
				resDetailBean.setRecomment(recomment);;
			}
			if("discount".equals(xmpparse.getName())){
				String discount=xmpparse.nextText();
				resDetailBean.setDiscount(Integer.parseInt(discount));;
			}
			if("comment".equals(xmpparse.getName())){
				String comment=xmpparse.nextText();
				resDetailBean.setComment(Integer.parseInt(comment));
			}
			
			// The blog-cnt element feeds setBlog; with text 7 the bean's blog count becomes 7.
			if("blog-cnt".equals(xmpparse.getName())){
				String blog=xmpparse.nextText();
				resDetailBean.setBlog(Integer.parseInt(blog));
			}
			if("pepsi".equals(xmpparse.getName())){
				String pepsi=xmpparse.nextText();
				resDetailBean.setPepsi(Integer.parseInt(pepsi));
			}
			
			
			}
			break;
		}
		// After nextText the parser sits on that element's end tag, so this next() moves on to the
		// following sibling or the parent's end tag.
		eventType = xmpparse.next();
     }
     inSteam.close();
     return resDetailBean;
}
	
	
}
