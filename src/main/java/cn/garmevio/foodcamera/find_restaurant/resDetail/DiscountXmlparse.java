/*
 * Parses an XML stream of discount elements into a list of Discount beans using Android's pull
 * parser. The list and the bean being filled are static fields, so their state outlives a call and
 * is shared by all callers. A discount start tag opens a bean, recognised child tags fill it, and
 * the discount end tag appends it to the list and clears it. The stream is closed in a finally
 * block whether parsing succeeds or throws.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Discount;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DiscountXmlparse {

	private static List<Discount> discounts=null;
	private static Discount discountBean=null;
	public static List<Discount> getXml(InputStream inSteam) throws Exception {
		XmlPullParser xmpparse=Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		
		int code = xmpparse.getEventType();
		while(code != XmlPullParser.END_DOCUMENT){
			switch(code){
			case XmlPullParser.START_DOCUMENT:
				// getEventType reports START_DOCUMENT first, so each call starts with a new list.
				// A document with no discount elements returns that list empty.
				discounts=new ArrayList<Discount>();
			break;
			case XmlPullParser.START_TAG:
				if("discount".equals(xmpparse.getName())){
					discountBean=new Discount();
				}
				// Tags outside a discount element are skipped, because the bean is null before a
				// discount start tag and again after its end tag.
				if(discountBean != null){
					if("info-id".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						// Unlike the single-discount parser, non-numeric text in an integer field
						// is not caught here and throws out of getXml.
						discountBean.setDisID(Integer.parseInt(key));
					}
					
					if("title".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setDisTitle(key);
					}
					
					if("content".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setDisContent(key);
					}
					if("photo".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setDisPhoto(key);
					}
					if("res-id".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setResID(key);
					}
					if("res-title".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setResTitle(key);
					}
					if("use-card".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setUseCard(Integer.parseInt(key));
					}
					if("use-sms".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setUseSms(Integer.parseInt(key));
					}
					if("is-pepsi".equals(xmpparse.getName())){
						String key = xmpparse.nextText();
						discountBean.setUserPepsi(Integer.parseInt(key));
					}
				}
			break;
			case XmlPullParser.END_TAG:
				// The end tags of recognised children never reach this case because nextText has
				// already consumed them. The discount end tag does arrive here.
				if("discount".equals(xmpparse.getName())){
					discounts.add(discountBean);
					System.out.println(discountBean.toString());
					discountBean=null;
				}
			break;	
			}
			
			code = xmpparse.next();
		}
		} finally {
			inSteam.close();
		}
		return discounts;
	}
	
}
