/*
 * Parses one XML stream holding a dish section and a loction section, both made of item elements,
 * into a List_Circles_Dishs carrying a dish list and a circle list. Two static flags record which
 * section is open, so a shared item or title tag goes to a Dish inside dish and to a Circle inside
 * loction. Each item is added to its list on its end tag, and each finished list is handed to the
 * result on its section's end tag. Every Dish gets the citycode passed by the caller.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang.read_xml;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Circle;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.List_Circles_Dishs;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Area_Dish_Xmlparse {
	private static ArrayList<Circle> circles = null;
	private static List_Circles_Dishs circles_dishs;
	/**
	 * Public and static, so after a call it still holds the dish list built last.
	 */
	public static ArrayList<Dish> dishs= null;
	private static Dish dishBean = null;
	private static Circle circleBean = null;
	private static boolean isCircle=false;
	private static boolean isDish=false;
	public static List_Circles_Dishs getXml(InputStream inSteam,String citycode) throws Exception {
		XmlPullParser xmpparse = Xml.newPullParser();
		try {
		xmpparse.setInput(inSteam, "UTF-8");
		int eventType = xmpparse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT: // 读到文件头
				circles_dishs=new List_Circles_Dishs();
				break;
			case XmlPullParser.START_TAG: // 读到元素
			if("dish".equals(xmpparse.getName())){
				isDish=true;
				dishs=new ArrayList<Dish>();
			}
			if("item".equals(xmpparse.getName())&&isDish){
				dishBean = new Dish();
			}
			if(dishBean!=null&&isDish){
				if("id".equals(xmpparse.getName())){
					String id=xmpparse.nextText();
					// Only a non-empty id sets the id and citycode; for example <id>12</id> gives
					// id 12L.
					if(id!=null&&!id.equals("")){
					dishBean.setId(Long.parseLong(id));
					dishBean.setCitycode(citycode);
					}
				}
				if("title".equals(xmpparse.getName())){
					String name=xmpparse.nextText();
					dishBean.setCitycode(citycode);
					dishBean.setName(name);
				}
			}
			if("loction".equals(xmpparse.getName())){
				isCircle=true;
				circles=new ArrayList<Circle>();
			}
			if("item".equals(xmpparse.getName())&&isCircle){
				circleBean=new Circle();
			}
			if(circleBean!=null&&isCircle){
				if("key".equals(xmpparse.getName())){
					String key=xmpparse.nextText();
					if(key!=null&&!key.equals("")){
						circleBean.setKey(key);	
					}
				}
				if("title".equals(xmpparse.getName())){
					String name=xmpparse.nextText();
					circleBean.setName(name);
				}
				
			}
		
			
			
				break;
			// nextText leaves the parser on a leaf's end tag and the loop's next() steps past it,
			// so only item, dish and loction end tags reach this case.
			case XmlPullParser.END_TAG:
				if("item".equals(xmpparse.getName())&&isDish){
					dishs.add(dishBean);
					dishBean=null;
				}
				
				if("dish".equals(xmpparse.getName())){
					circles_dishs.setDishs(dishs);
					isDish=false;
				}

				if("item".equals(xmpparse.getName())&&isCircle){
					circles.add(circleBean);
					circleBean = null;
				}
				if("loction".equals(xmpparse.getName())){
					circles_dishs.setCircles(circles);
					isCircle=false;
				}
				break;
			}
			eventType = xmpparse.next();
		}
		} finally {
		inSteam.close();
		}
		return circles_dishs;
	}

}
