/*
 * Turns a party-list XML stream into Party objects by walking it with an XmlPullParser. A total
 * element sets the count that is copied into every later party, each party start tag creates a
 * bean, its child elements fill that bean, and the closing party tag adds it to the list. The
 * result list and the current bean are kept in static fields that all calls share, and the input
 * stream is closed whether parsing succeeds or fails.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Party;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PartyXmlparse {
	
	private static final String TAG = "PartyXmlparse";
	
	/**
	 * These are static, so concurrent calls would overwrite each other's list and bean; the list
	 * is recreated at each START_DOCUMENT.
	 */
	private static ArrayList<Party> partys = null;
    private static Party partyBean = null;
	
	public static ArrayList<Party> getXml(InputStream inSteam) throws Exception{	
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
    	xmpparse.setInput(inSteam,"UTF-8");
    	int code = xmpparse.getEventType();
    	String total = null;
		while(code!=XmlPullParser.END_DOCUMENT)
		{
			switch(code){
			case XmlPullParser.START_DOCUMENT:
				partys = new ArrayList<Party>();
				break;
			case XmlPullParser.START_TAG:
				// nextText leaves the parser on the element's end tag, so the later getName checks
				// in this pass still see the same name, and that end tag never reaches the END_TAG
				// case. Only elements not read with nextText, such as party, are seen there.
				if("total".equals(xmpparse.getName())){
					total = xmpparse.nextText();
				}
				if("party".equals(xmpparse.getName())){
					partyBean = new Party();	
					partyBean.setAuthor("");
					partyBean.setRestitle("");
					// total must appear before the first party, otherwise parseInt receives null
					// and throws NumberFormatException after the stream is closed. Author and
					// restitle default to empty strings when their elements are missing.
					partyBean.setTotal(Integer.parseInt(total));
				}
                // Child fields are read only inside an open party, so an id or title outside one
                // is ignored.
                if(partyBean!=null){
                	if("id".equals(xmpparse.getName())){
						String id = xmpparse.nextText();
						partyBean.setId(Integer.parseInt(id));
					}
                    if("title".equals(xmpparse.getName())){
                    	String title = xmpparse.nextText();
                    	partyBean.setTitle(title);
                    } 	  
                    if("description".equals(xmpparse.getName())){
                    	String discription = xmpparse.nextText();
                    	partyBean.setDescription(discription);
                    } 
                    if("sdate".equals(xmpparse.getName())){
                    	String sdate = xmpparse.nextText();
                    	partyBean.setsDate(sdate);
                    } 
                    if("edate".equals(xmpparse.getName())){
                    	String edate = xmpparse.nextText();
                    	partyBean.setEdate(edate);
                    } 
                    if("top-image".equals(xmpparse.getName())){
                    	String image = xmpparse.nextText();
                    	partyBean.setTopImage(image);
                    }  
                    if("price".equals(xmpparse.getName())){
                    	String price = xmpparse.nextText();
                    	partyBean.setPrice(price);
                    }  
                    if("people".equals(xmpparse.getName())){
                    	String people = xmpparse.nextText();
                    	partyBean.setPeople(people);
                    }  
                    if("area".equals(xmpparse.getName())){
                    	String area = xmpparse.nextText();
                    	partyBean.setArea(area);
                    }  
                    if("activity".equals(xmpparse.getName())){
                    	String activity = xmpparse.nextText();
                    	partyBean.setActivity(activity);
                    }  
                    if("author".equals(xmpparse.getName())){
                    	String author = xmpparse.nextText();
                    	partyBean.setAuthor(author);
                    }  
                    if("res-title".equals(xmpparse.getName())){
                    	String restitle = xmpparse.nextText();
                    	partyBean.setRestitle(restitle);
                    }
                }
				break;
			case XmlPullParser.END_TAG:
				if("party".equals(xmpparse.getName())){
					// The finished bean is stored and the slot is cleared, so fields between
					// parties are not applied to it.
					partys.add(partyBean);
					partyBean = null;
				}
				break;
			}
			code = xmpparse.next();
		}
		// The stream is closed when parsing finishes or fails.
		} finally {
		inSteam.close();
		}
		// A document with no party elements returns an empty list.
		return partys;
	}
	
	
}
