/*
 * Declares the data source for topic and party listings, along with request templates whose
 * #-prefixed placeholders callers replace before fetching.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.bean.Party;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;

import java.util.ArrayList;

/**
 * 专辑数据层
 */
public interface ITopic {
	/**
	 * This template fixes l to 10 and has no #l placeholder, so replacing #l leaves it unchanged.
	 */
	public static String BASE_TOPICS_PATH = "http://img-wifi.foodsearch.example/myfood/mtmpfile/MobileAPI/FoodSearch/discover_list.php?s=#s&l=10&cd=#cd&dish=#dish";
	public static String TOPICS_DETAIL_PATH = "http://img-m.foodsearch.example/myfood/mtmpfile/food_iphone/discover_info.php?tid=#a";
	public static String RES_TID_PATH = "http://img-m.foodsearch.example/myfood/mtmpfile/food_iphone/discover_relate.php?tid=#a&s=#b&l=#c";
	public static String FB_ATC_PATH = "http://img-m.foodsearch.example/myfood/mtmpfile/MobileAPI/FoodSearch/fb_list.php?cd=#cd&s=#s&l=#l&circle=#t";
	
		
	public ArrayList<Topic> getTopics(Context context,String s,String l,String cd,String dish) throws Exception;
	public ArrayList<Party> getPartyList(String cd,String s,String l,String time) throws Exception;
}
