/*
 * Fetches restaurant-search data (hot circles, areas, dishes, restaurant detail, hot keywords,
 * restaurant lists and blog topics) from fixed HTTP endpoints and turns each XML reply into beans
 * through the matching read_xml parser. Each method builds a URL, either by replacing "#x"
 * placeholders or by appending query pairs. It then gets the XML in one of two ways: downloading
 * it to a local file and opening that file, or reading the stream from UrlConnectionUtil directly.
 * The only shared state is the Context given to the constructor, which is passed to the download
 * helpers. The methods are independent, so no call order is required, and no exception is caught
 * anywhere here.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.content.Context;
import android.util.Log;

import cn.garmevio.foodcamera.find_restaurant.bean.Area;
import cn.garmevio.foodcamera.find_restaurant.bean.BlogTopic;
import cn.garmevio.foodcamera.find_restaurant.bean.Circle;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.HotSearchKey;
import cn.garmevio.foodcamera.find_restaurant.bean.List_Circles_Dishs;
import cn.garmevio.foodcamera.find_restaurant.bean.ResDetail;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.AreaXmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.Area_Dish_Xmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.BlogTopicXmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.CircleXmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.DishXmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.HotKeyXmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.ResDetailXmlparse;
import cn.garmevio.foodcamera.find_restaurant.daohang.read_xml.RestaurantXmlparse;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获取数据实现类
 */
public class SearchImpl implements ISearch{

	/**
	 * Context passed to DownloadImage and DownloadImage_time. getArea, getDishs and
	 * getDishsForNear declare their own context parameter, which shadows this field inside them.
	 */
	private Context context;
	public SearchImpl(Context context){
		this.context = context;
	}

	/*
	 * 获取热门商圈
	 */
	@Override
	public List<Circle> getHotCircle(String citycode,Integer rank)
			throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/circle.php?cd=#a&rank=#b";
		// String.valueOf turns a null citycode or rank into the text "null" instead of throwing,
		// so the request is still built.
		reqUrl = reqUrl.replace("#a", String.valueOf(citycode)).replace("#b", String.valueOf(rank));
		reqUrl = UrlMatchUtil.matchUrl(reqUrl);
		InputStream inStream = null;
		Date date = new Date();
		// The name comes from the deprecated Date getters: getYear counts years since 1900 and
		// getMonth counts from 0. The name therefore stays the same within one calendar day and
		// changes on the next. The same naming is repeated for every dated download below.
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		// download returns a local path that is opened as a FileInputStream. If that path names no
		// readable file, FileNotFoundException propagates to the caller.
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		inStream= new FileInputStream(new File(path));

		Log.i("SearchImpl", reqUrl);
		
		return CircleXmlparse.getXml(inStream);
	}

	/*
	 * 获取区域列表
	 */
	@Override
	public ArrayList<Area> getArea(String citycode, Context context) throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/food_iphone/area.php?cd=#a";
		// citycode must not be null, because String.replace throws NullPointerException for a null
		// replacement.
		reqUrl = reqUrl.replace("#a", citycode);
		reqUrl = UrlMatchUtil.matchUrl(reqUrl);
		// This is the context parameter, not the field.
		DownloadImage download = new DownloadImage(context);
		String urlpath = download.download(reqUrl);
		
		InputStream instream=new FileInputStream(new File(urlpath));
		
		return AreaXmlparse.getXml(instream);
	}

	/*
	 * 获取区域列表的子地区
	 */
	@Override
	public ArrayList<Area> getSubArea(String cd, String lid) throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/food_iphone/area.php?cd=#a";
		InputStream inStream = null;
		// The lid pair is added and the file downloaded only when both cd and lid are non-empty.
		// Otherwise inStream stays null and that null is what AreaXmlparse receives.
		if(cd !=null && !cd.equals("") && lid !=null && !lid.equals("")){
			reqUrl = reqUrl + "&lid=#b";
			reqUrl = reqUrl.replace("#a", cd).replace("#b", lid);
			reqUrl = UrlMatchUtil.matchUrl(reqUrl);
			DownloadImage download = new DownloadImage(context);
			String urlpath = download.download(reqUrl);
			inStream=new FileInputStream(new File(urlpath));
		}
		return AreaXmlparse.getXml(inStream);
	}

	/*
	 * 获取菜系
	 */
	@Override
	public ArrayList<Dish> getDishs(String cd, String type,Context context)
			throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/dish.php?cd=#a&c=#b";
		// cd and type must both be non-null for the replace calls.
		reqUrl = reqUrl.replace("#a", cd).replace("#b", type);
		reqUrl = UrlMatchUtil.matchUrl(reqUrl);
		
//		获取菜系化成XML文本
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		InputStream instream=new FileInputStream(new File(path));
		// The parser receives cd along with the stream.
		return DishXmlparse.getXml(instream,cd);
	}

	/*
	 * 获取餐厅详情
	 */
	@Override
	public ResDetail getResDetail(String resid) throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/food_iphone/restaurant.php?resid=#o";
		InputStream instream = null;
		// An empty resid is treated the same as a null one.
		if(resid != null && !resid.equals("")){
				reqUrl = reqUrl.replace("#o", resid);
				reqUrl = UrlMatchUtil.matchUrl(reqUrl);
				DownloadImage download = new DownloadImage(context);
				String urlpath = download.download(reqUrl);
				
//				保存xml文本路径
				
				instream=new FileInputStream(new File(urlpath));
		}
		if(instream == null){
			// No restaurant id: nothing was fetched, so there is no detail.
			return null;
		}
		return ResDetailXmlparse.getXml(instream);
	}

	/*
	 * 获取热词
	 */
	@Override
	public ArrayList<HotSearchKey> getHotkey() throws Exception {
		// Fixed URL with no parameters and no matchUrl step. The reply is downloaded to a file
		// before it is parsed.
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/hot_keyword.php";
		DownloadImage download = new DownloadImage(context);
		String urlPath = download.download(reqUrl);
		InputStream instream=new FileInputStream(new File(urlPath));
		ArrayList<HotSearchKey> list = HotKeyXmlparse.getXml(instream);
		list.size();
		
		return list;
	}

	/*
	 * 全城最热
	 */
	@Override
	public List<Restaurant> getOnHereHotRes(String from, String to, String lid,
			String l) throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/res_hot_checkin.php?from=#f&to=#t&lid=#a&l=#l";
		// All four arguments must be non-null. They are inserted without URL encoding and without
		// matchUrl.
		reqUrl = reqUrl.replace("#f", from).replace("#t", to)
				.replace("#a", lid).replace("#l", l);
		System.out.println("全城最热——" + reqUrl);
		InputStream inStream = null;
		// The reply is parsed straight from the network stream, with no local file in between.
		inStream = UrlConnectionUtil.getRequest(reqUrl);
		return RestaurantXmlparse.getXml(inStream);
	}

	/*
	 * 相关餐厅
	 */
	@Override
	public List<Restaurant> getAboutRes(String tid, String s, String l)
			throws Exception {
		String reqUrl = "http://img-wifi.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/discover_relate.php?tid=#a&s=#b&l=#l";
		// tid, s and l fill their same-named query parameters in order. This endpoint is on a
		// different host from most of the others.
		reqUrl = reqUrl.replace("#a", tid).replace("#b", s).replace("#l", l);
		System.out.println("获取相关餐厅" + reqUrl);
		InputStream inStream = null;
		
		//获取当日XML格式文件，存为本地文件，以日期命名保存
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		inStream= new FileInputStream(new File(path));
		
		return RestaurantXmlparse.getXml(inStream);
	}
	
	/*
	 * 获取餐厅列表，结果按日期缓存为本地文件
	 */
	@Override
	public ArrayList<Restaurant> getFilterRestaurant(String key, String lid,String dish,
			String cd,int s,String l,String dis,String vouch,String order,String locationid,String dishid,boolean isPepsi,String msg)throws Exception
	{
		System.out.println("go here getFilterRestaurant 1");
		// Three URLs are built side by side. search.php gets every filter, pepsi_res.php gets only
		// s and l, and editor_recommend.php gets cd, s and l. The msg and isPepsi arguments later
		// choose which one is requested.
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_pepsi = new StringBuffer();
		StringBuffer sb_pop_res = new StringBuffer();
		String xmlUrl = "";
		sb.append("http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/search.php");
		sb_pepsi.append("http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/pepsi_res.php");
		sb_pop_res.append("http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/editor_recommend.php");
		if(key == null){
			// A null key still writes an empty key pair, so every later pair can start with "&".
			sb.append("?key=");
		}else{
			// key is percent-encoded as GBK, so for example "a b" becomes "?key=a+b".
			sb.append("?key=").append(URLEncoder.encode(key, "GBK"));
		}
		// Here lid, dish, dis, vouch, order and locationid are each sent only when non-empty.
		if(lid != null && !lid.equals("")){
			sb.append("&lid=").append(lid);
		}
		if(dish != null && !dish.equals("")){
			sb.append("&dish=").append(dish);
		}
		
		if(cd != null){
			sb.append("&cd=").append(cd);
			sb_pop_res.append("?cd=").append(cd);
		}
		// String.valueOf of an int is never null, so s is always appended to all three builders.
		// For example, s=20 adds "&s=20" to search and "?s=20" to pepsi.
		if(String.valueOf(s) != null){
			sb.append("&s=").append(s);
			sb_pepsi.append("?s=").append(s);
			sb_pop_res.append("&s=").append(s);
		}
		if(l != null){
			sb.append("&l=").append(l);
			sb_pepsi.append("&l=").append(l);
			sb_pop_res.append("&l=").append(l);
		}
		if(dis != null && !dis.equals("")){
			sb.append("&dis=").append(dis);
		}
		if(vouch != null && !vouch.equals("")){
			sb.append("&vouch=").append(vouch);
		}
		if(order !=null && !order.equals("")){
			sb.append("&order=").append(order);
		} 
		if(locationid !=null && !locationid.equals("")){	
			sb.append("&locationid=").append(locationid);
		}
		if(dishid != null && !dishid.equals("")){
			// When the Cons.isonleyKey flag is true, dishid is GBK-encoded like key. Otherwise it
			// is appended as given.
			if (Cons.isonleyKey) {
				//热搜菜名用GBK编码
				sb.append("&dishid=").append(URLEncoder.encode(dishid, "GBK"));
			}else {
				sb.append("&dishid="+dishid);
			}
		}
		System.out.println("sb....."+sb.toString());
		// With msg null, isPepsi false picks search.php and true picks pepsi_res.php. "POP_RES"
		// picks the editor URL. "MYLOVERES" builds a favourites URL with key as uid, cd as the
		// city and l fixed at 100; it skips matchUrl and needs key and cd to be non-null. Any
		// other msg leaves xmlUrl at its initial value.
		if(msg == null){
			if(isPepsi == false ){
				System.out.println("获取普通餐厅");
				xmlUrl = UrlMatchUtil.matchUrl(sb.toString());
			}else{
				System.out.println("获取百事餐厅");
				xmlUrl = UrlMatchUtil.matchUrl(sb_pepsi.toString());
			}
		}else{
			if (msg.equals("POP_RES")) {
				System.out.println("获取推荐餐厅");
				xmlUrl = UrlMatchUtil.matchUrl(sb_pop_res.toString());
			}
			if(msg.equals("MYLOVERES")){
				xmlUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/user_favor_res.php?uid=#a&cd=#b&l=100";
				xmlUrl = xmlUrl.replace("#a", key).replace("#b", cd);
				
			}
		}
		Log.i("impl", xmlUrl);
		System.out.println("SearchImpl----->"+xmlUrl);
		
		//获取当日XML格式文件，存为本地文件
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		
		// A non-null key selects the three-argument download with 0. A null key selects the
		// two-argument form.
		if(key != null){
			path = new DownloadImage_time(context).download(xmlUrl, file_name, 0);
		} else {
			path = new DownloadImage_time(context).download(xmlUrl, file_name);
		}
		
		
		InputStream inStream = new FileInputStream(new File(path));
		
		return RestaurantXmlparse.getXml(inStream);
	}

	/*
	 * 获取餐厅列表，直接从网络读取
	 */
	@Override
	public List<Restaurant> getFilterRestaurant(String key, String lid,String dish,
			String cd,int s,String l,String dis,String vouch,String locationid,String dishid,boolean isPepsi,String msg)throws Exception
	{
		// Builds the same URLs as the cached overload, with these differences. dish, vouch,
		// locationid and dishid are appended whenever they are non-null, even if empty. dis and
		// order are never sent. dishid is never encoded. The reply is parsed directly from the
		// network instead of a dated local file.
		System.out.println("go here getFilterRestaurant 2");
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_pepsi = new StringBuffer();
		StringBuffer sb_pop_res = new StringBuffer();
		String xmlUrl = "";
		sb.append("http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/search.php");
		sb_pepsi.append("http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/pepsi_res.php");
		sb_pop_res.append("http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/editor_recommend.php");
		if(key == null){
			sb.append("?key=");
		}else{
			sb.append("?key=").append(URLEncoder.encode(key, "GBK"));
		}
		if(lid != null && !lid.equals("")){
			sb.append("&lid=").append(lid);
		}
		if(dish != null){
			sb.append("&dish=").append(dish);
		}
		if(cd != null){
			sb.append("&cd=").append(cd);
			sb_pop_res.append("?cd=").append(cd);
		}
		if(String.valueOf(s) != null){
			sb.append("&s=").append(s);
			sb_pepsi.append("?s=").append(s);
			sb_pop_res.append("&s=").append(s);
		}
		if(l != null){
			sb.append("&l=").append(l);
			sb_pepsi.append("&l=").append(l);
			sb_pop_res.append("&l=").append(l);
		}
		if(vouch != null){
			sb.append("&vouch=").append(vouch);
		} 
		if(locationid != null){	
			sb.append("&locationid=").append(locationid);
		}
		if(locationid != null){
			sb.append("&locationid=").append(locationid);
		}
		if(dishid != null){
				sb.append("&dishid=").append(dishid);
		}
		if(msg == null){
			if(isPepsi == false ){
				System.out.println("获取普通餐厅");
				xmlUrl = UrlMatchUtil.matchUrl(sb.toString());
			}else{
				System.out.println("获取百事餐厅");
				xmlUrl = UrlMatchUtil.matchUrl(sb_pepsi.toString());
			}
		}else{
			if (msg.equals("POP_RES")) {
				System.out.println("获取推荐餐厅");
				xmlUrl = UrlMatchUtil.matchUrl(sb_pop_res.toString());
			}
			if(msg.equals("MYLOVERES")){
				xmlUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/user_favor_res.php?uid=#a&cd=#b&l=100";
				xmlUrl = xmlUrl.replace("#a", key).replace("#b", cd);
				
			}
		}
		Log.i("SearchImpl", xmlUrl);
		System.out.println("SearchImpl----->"+xmlUrl);
		
		// The stream from getRequest goes straight to the parser, and nothing is written locally.
		return RestaurantXmlparse.getXml(
				UrlConnectionUtil.getRequest(xmlUrl));
	}

	/*
	 * 当日推荐餐厅
	 */
	public List<Restaurant> getDayRes(String tid, String s, String l)
			throws Exception {
		// tid fills the cd parameter, and more is fixed at 0.
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/day_recommend.php?cd=#a&more=0&s=#b&l=#l";
		reqUrl = reqUrl.replace("#a", tid).replace("#b", s).replace("#l", l);
		InputStream inStream = null;
		
		//获取当日XML格式文件，存为本地文件，以日期命名保存
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		inStream= new FileInputStream(new File(path));

		return RestaurantXmlparse.getXml(inStream);
	}

	/*
	 * 用户推荐餐厅
	 */
	public List<Restaurant> getWeekRes(String tid, String s, String l)
			throws Exception {

		// Same pattern as getDayRes: tid fills cd, more is 0, and the reply goes through the dated
		// download.
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/user_recommend.php?cd=#a&more=0&s=#b&l=#l";
		reqUrl = reqUrl.replace("#a", tid).replace("#b", s).replace("#l", l);
		InputStream inStream = null;
		
		//获取当日XML格式文件，存为本地文件，以日期命名保存
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		inStream= new FileInputStream(new File(path));
		
		return RestaurantXmlparse.getXml(inStream);
	}

	/*
	 * 编辑推荐餐厅
	 */
	public List<Restaurant> getMomRes(String tid, String s, String l)
			throws Exception {
		// Same endpoint as the POP_RES choice in getFilterRestaurant, but with more=0 and without
		// matchUrl.
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/editor_recommend.php?cd=#a&more=0&s=#b&l=#l";
		reqUrl = reqUrl.replace("#a", tid).replace("#b", s).replace("#l", l);
		InputStream inStream = null;
		
		//获取当日XML格式文件，存为本地文件，以日期命名保存
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		inStream= new FileInputStream(new File(path));
		
		return RestaurantXmlparse.getXml(inStream);
	}

	/*
	 * 获取热门商圈和菜系共用一个接口
	 */
	public List_Circles_Dishs getCircleAndDish(String cd) throws Exception {
		// One hot_info reply carries both circles and dishes. Area_Dish_Xmlparse splits it into a
		// List_Circles_Dishs and also receives cd.
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/MobileAPI/FoodSearch/hot_info.php?cd=#a";
		reqUrl = reqUrl.replace("#a", cd);
		System.out.println("-----" + reqUrl);
		
//		获取菜系化成XML文本
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		InputStream inStream= new FileInputStream(new File(path));
		
		return Area_Dish_Xmlparse.getXml(inStream, cd);
	}
	/**
	 * Uses the food_iphone dish endpoint with the undated DownloadImage. It also uses its context
	 * parameter rather than the field.
	 */
	public ArrayList<Dish> getDishsForNear(String citycode, String type,Context context)throws Exception {
		String reqUrl = "http://img-m.foodguide.example/mydata/mtmpfile/food_iphone/dish.php?cd=#a&c=#b";
		reqUrl = reqUrl.replace("#a", citycode).replace("#b", type);
		reqUrl = UrlMatchUtil.matchUrl(reqUrl);
		DownloadImage download = new DownloadImage(context);
		String urlpath = download.download(reqUrl);
		InputStream instream=new FileInputStream(new File(urlpath));
		return DishXmlparse.getXml(instream,citycode);
	}
	/*
	 * 获取topic列表
	 */
	public List<BlogTopic> getBlogTopic() throws Exception {
		// Requests a fixed first page of ten topics (s=0, l=10) on the app_food channel and
		// downloads it under the day-based name.
		String reqUrl = "http://img-wifi2.foodguide.example/mydata/mtmpfile/MobileAPI/TinyBlog/topic_list.php?s=0&l=10&channel=app_food";
		reqUrl = reqUrl.replace("#a", "");
		Date date = new Date();
		String file_name =String.valueOf(date.getYear())+"_"+date.getMonth()+"_"+date.getDate();
		String path =null;
		path = new DownloadImage_time(context).download(reqUrl, file_name);
		InputStream inStream= new FileInputStream(new File(path));
		return BlogTopicXmlparse.getXml(inStream);
	}
}
