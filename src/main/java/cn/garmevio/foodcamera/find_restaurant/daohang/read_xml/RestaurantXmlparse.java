/*
 * Parses a restaurant list from an XML stream into Restaurant beans, one per restaurant element. A
 * total element read earlier in the document is copied into each bean created after it, and each
 * bean is filled from its child elements and appended on the restaurant end tag. Most fields are
 * guarded by a local id that is set by the first id element and never cleared, so fields before
 * any id are ignored. Numeric fields go through Integer.parseInt.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RestaurantXmlparse {
	private static ArrayList<Restaurant>restaurants=null;
	private static Restaurant restaurantBean=null;
	
	public static ArrayList<Restaurant> getXml(InputStream inSteam) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		// Both locals live for the whole parse, not per restaurant: total keeps the last total
		// text read and id the last id text.
		String total=null;
		String id=null;
		while (eventType != XmlPullParser.END_DOCUMENT){
		switch (eventType){
		case XmlPullParser.START_DOCUMENT: //读到文件头
			restaurants=new ArrayList<Restaurant>();
			break;
		case XmlPullParser.START_TAG:
			
			if("total".equals(xmpparse.getName())){
				total=xmpparse.nextText();
			}
			if("restaurant".equals(xmpparse.getName())){
				restaurantBean=new Restaurant();
				// Example: <total>35</total> before two restaurants gives both setTotal(35);
				// restaurants before any total keep the bean's default.
				if(total!=null&&!total.equals("")){
				restaurantBean.setTotal(Integer.parseInt(total));
				}	
			}
			// Start tags outside a restaurant are skipped for the fields below, since the bean is
			// null after each end tag until the next restaurant.
			if(restaurantBean!=null){
			if("id".equals(xmpparse.getName())){
				 id=xmpparse.nextText();
				// Non-empty id text such as 42 becomes id 42; an empty id leaves the bean's id
				// unset but still opens the id guard below.
				if(!id.equals("")&&id!=null){
					restaurantBean.setId(Integer.parseInt(id));
				}
			}
			// When a field's guard is false its text is not consumed; the loop simply moves on to
			// the next event.
			if("title".equals(xmpparse.getName())&&id!=null){
				String title=xmpparse.nextText();
				restaurantBean.setTitle(title);
			}
			if("address".equals(xmpparse.getName())&&id!=null){
				String address=xmpparse.nextText();
				restaurantBean.setAddress(address);
			}
			// vouch, discount, comment, blog-cnt and pepsi are skipped when empty. A
			// non-numeric value throws and ends the whole parse.
			if("vouch".equals(xmpparse.getName())&&id!=null){
				String vouch=xmpparse.nextText();
				if(!vouch.equals("")) restaurantBean.setVouch(Integer.parseInt(vouch));
			}
			if("average".equals(xmpparse.getName())&&id!=null){
				String average=xmpparse.nextText();
				restaurantBean.setAverage(average);
			}
			if("location".equals(xmpparse.getName())&&id!=null){
				String location=xmpparse.nextText();
				restaurantBean.setLocation(location);
			}
			if("area".equals(xmpparse.getName())&&id!=null){
				String area=xmpparse.nextText();
				restaurantBean.setArea(area);
			}
			if("star".equals(xmpparse.getName())&&id!=null){
				String star=xmpparse.nextText();
				restaurantBean.setStar(star);
			}
			if("dish".equals(xmpparse.getName())&&id!=null){
				String dish=xmpparse.nextText();
				restaurantBean.setDish(dish);
			}
			if("maindish".equals(xmpparse.getName())&&id!=null){
				String maindish=xmpparse.nextText();
				restaurantBean.setMaindish(maindish);
			}
			if("tel".equals(xmpparse.getName())&&id!=null){
				String tel=xmpparse.nextText();
				restaurantBean.setTel(tel);
			}
			
			if("intro".equals(xmpparse.getName())&&id!=null){
				String intro=xmpparse.nextText();
				restaurantBean.setIntro(intro);
			}
			if("discount".equals(xmpparse.getName())&&id!=null){
				String discount=xmpparse.nextText();
				if(!discount.equals("")) restaurantBean.setDiscount(Integer.parseInt(discount));
			}
			if("recomment".equals(xmpparse.getName())&&id!=null){
				String recomment=xmpparse.nextText();
				restaurantBean.setRecomment(recomment);
			}
			if("comment".equals(xmpparse.getName())&&id!=null){
				String comment=xmpparse.nextText();
				if(!comment.equals("")) restaurantBean.setComment(Integer.parseInt(comment));
			}
			
			if("blog-cnt".equals(xmpparse.getName())&&id!=null){
				String blog=xmpparse.nextText();
				if(!blog.equals("")) restaurantBean.setBlog(Integer.parseInt(blog));
			}
			if("card".equals(xmpparse.getName())&&id!=null){
				String card=xmpparse.nextText();
				restaurantBean.setCard(card);
			}
			// card-info maps to setCardInfor, and shop-hours further down to setOpening.
			if("card-info".equals(xmpparse.getName())&&id!=null){
				String cardinfo=xmpparse.nextText();
				restaurantBean.setCardInfor(cardinfo);
			}
			// distance is kept as text, not parsed as a number.
			if("distance".equals(xmpparse.getName())&&id!=null){
				String distance=xmpparse.nextText();
				restaurantBean.setDistance(distance);
			}
			if("pepsi".equals(xmpparse.getName())&&id!=null){
				String pepsi=xmpparse.nextText();
				if(!pepsi.equals("")) restaurantBean.setPepsi(Integer.parseInt(pepsi));
			}
			if("traffic".equals(xmpparse.getName())&&id!=null){
				String traffic=xmpparse.nextText();
				restaurantBean.setTraffic(traffic);
			}
			if("park".equals(xmpparse.getName())&&id!=null){
				String park=xmpparse.nextText();
				restaurantBean.setPark(park);
			}
			if("shop-hours".equals(xmpparse.getName())&&id!=null){
				String hours=xmpparse.nextText();
				restaurantBean.setOpening(hours);
			}
			
			if("seat".equals(xmpparse.getName())&&id!=null){
				String seat=xmpparse.nextText();
				restaurantBean.setSeat(seat);
			}
			
			}
			break;
		case XmlPullParser.END_TAG:
			// The bean is appended even if no id was read for it.
			if("restaurant".equals(xmpparse.getName())){
				restaurants.add(restaurantBean);
				restaurantBean=null;
			}
			break;
		}
		eventType = xmpparse.next();
     }
     inSteam.close();
     // Returns the list created at START_DOCUMENT, empty when the stream holds no restaurant
     // element.
     return restaurants;
}
	
	
}
