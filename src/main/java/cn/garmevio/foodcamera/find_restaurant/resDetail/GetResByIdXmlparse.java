/*
 * Parses a restaurant-detail XML stream into one Restaurant bean using Android's pull parser. A
 * restaurant start tag creates the bean, which is held in a static field, and each recognised tag
 * sets one field from its text through nextText. End tags are not acted on. The stream is closed
 * in a finally block, and the bean is printed and returned once the document ends.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class GetResByIdXmlparse {

	
	private static Restaurant resDetailBean=null;
	public static Restaurant getXml(InputStream inSteam) throws Exception {
		// The bean is cleared on every call, so a bean from an earlier parse is neither filled nor
		// returned. Because the field is static, concurrent calls share it.
		resDetailBean=null;
		XmlPullParser xmpparse=Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		
		int code = xmpparse.getEventType();
		while(code != XmlPullParser.END_DOCUMENT){
			switch(code){
			case XmlPullParser.START_TAG:
				// A second restaurant tag replaces the bean and discards the fields set so far.
				if("restaurant".equals(xmpparse.getName())){
					resDetailBean=new Restaurant();
				}
				// Tags seen before the first restaurant tag are skipped because no bean exists
				// yet.
				if(resDetailBean != null){
					if("id".equals(xmpparse.getName())){
						String id = xmpparse.nextText();
						// id and vouch are parsed without an empty check. Empty or non-numeric
						// text therefore throws out of getXml, after the finally block has closed
						// the stream.
						resDetailBean.setId(Integer.parseInt(id));
					}
					
					if("title".equals(xmpparse.getName())){
						String title = xmpparse.nextText();
						resDetailBean.setTitle(title);
					}
					
					if("card".equals(xmpparse.getName())){
						String card = xmpparse.nextText();
						System.out.println("card:"+card);
						resDetailBean.setCard(card);
					}
					
					if("card-info".equals(xmpparse.getName())){
						String cardInfo = xmpparse.nextText();
						resDetailBean.setCardInfor(cardInfo);
					}
					
					if("tel".equals(xmpparse.getName())){
						String tel = xmpparse.nextText();
						resDetailBean.setTel(tel);
					}
					
					if("address".equals(xmpparse.getName())){
						String address = xmpparse.nextText();
						resDetailBean.setAddress(address);
					}
					if("vouch".equals(xmpparse.getName())){
						String vouch = xmpparse.nextText();
						resDetailBean.setVouch(Integer.parseInt(vouch));
					}
					if("average".equals(xmpparse.getName())){
						String average = xmpparse.nextText();
						resDetailBean.setAverage(average);
					}
					if("star".equals(xmpparse.getName())){
						String star = xmpparse.nextText();
						resDetailBean.setStar(star);
					}
					if("dish".equals(xmpparse.getName())){
						String dish = xmpparse.nextText();
						resDetailBean.setDish(dish);
					}
				    if("opening".equals(xmpparse.getName())){
				    	String opening = xmpparse.nextText();
				    	resDetailBean.setOpening(opening);
				    }
				    if("traffic".equals(xmpparse.getName())){
				    	String traffic = xmpparse.nextText();
				    	resDetailBean.setTraffic(traffic);
				    }
				    if("park".equals(xmpparse.getName())){
				    	String park = xmpparse.nextText();
				    	resDetailBean.setPark(park);
				    }
				    if("maindish".equals(xmpparse.getName())){
				    	String maindish = xmpparse.nextText();
				    	resDetailBean.setMaindish(maindish);
				    }
				    if("intro".equals(xmpparse.getName())){
				    	String intro = xmpparse.nextText();
				    	resDetailBean.setIntro(intro);
				    }
				    if("seat".equals(xmpparse.getName())){
				    	String seat = xmpparse.nextText();
				    	resDetailBean.setSeat(seat);
				    }
				    if("location".equals(xmpparse.getName())){
				    	String location = xmpparse.nextText();
				    	resDetailBean.setLocation(location);
				    }
					if("area".equals(xmpparse.getName())){
						String area = xmpparse.nextText();
						resDetailBean.setArea(area);
					}
				    if("recomment".equals(xmpparse.getName())){
				    	String recomment = xmpparse.nextText();
				    	resDetailBean.setRecomment(recomment);
				    }
					if("discount".equals(xmpparse.getName())){
						String discount = xmpparse.nextText();
						// discount, comment, blog-cnt and pepsi call their setters only for
						// non-empty text, so an empty element leaves that field as it was.
						if(discount != null && !discount.equals("")){
							resDetailBean.setDiscount(Integer.parseInt(discount));
						}
					}
					if("comment".equals(xmpparse.getName())){
						String comment = xmpparse.nextText();
						if(comment != null && !comment.equals("")){
							resDetailBean.setComment(Integer.parseInt(comment));
						}
					}
					if("blog-cnt".equals(xmpparse.getName())){
						String blog = xmpparse.nextText();
						if(blog != null && !blog.equals("")){
							resDetailBean.setBlog(Integer.parseInt(blog));
						}
					}
					if("pepsi".equals(xmpparse.getName())){
						String pepsi = xmpparse.nextText();
						if(pepsi != null && !pepsi.equals("")){
							resDetailBean.setPepsi(Integer.parseInt(pepsi));
						}
					}
				}
			break;
			case XmlPullParser.END_TAG:
			// Nothing happens on end tags, so the bean stays current after the restaurant element
			// closes. Matching tags later in the document still overwrite its fields.
			break;	
			}
			code = xmpparse.next();
		}
		} finally {
			// This runs even when parsing throws, so the caller's stream is closed in both cases.
			inSteam.close();
		}
		// The document needs a restaurant element. Otherwise
		// resDetailBean is null at this point.
		System.out.println("KK"+resDetailBean.toString());
		return resDetailBean;
	}
}
