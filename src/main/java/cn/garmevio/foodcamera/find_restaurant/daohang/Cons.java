/*
 * Central holder of process-wide static state and shared constants. It keeps mutable flags,
 * location fields and list fields that any class can read or overwrite. It also keeps string keys,
 * integer message codes and rating levels, which classes agree on by referring to the same
 * constant. Nothing here is synchronized, and every mutable value returns to its initializer when
 * the process restarts. GpsListener in this package writes to it: each location fix stores the
 * coordinates into GPS_LAT_DATA and GPS_LON_DATA and labels its Handler message with
 * GPS_LOCATION_CHANGE, GPS_LAT and GPS_LONG.
 */
package cn.garmevio.foodcamera.find_restaurant.daohang;

import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.List;

public class Cons {
	
	/**
	 * Starts as an empty string rather than null, so callers can use string methods on it before
	 * anything is assigned.
	 */
	public static String difangName="";
	public static boolean isComebackFindres=false;//用于是否返回，美食界面，刷新数据使用
	/**
	 * The (long) 0.0 cast gives 0L, boxed to a Long; because the type is the wrapper, null can be
	 * stored, and unboxing that null into a long would throw NullPointerException.
	 */
	public static Long yytime=(long) 0.0;
	public static boolean isCanyy=true;
	public static boolean issetATC=true;
	public static boolean isintent=true;
	public static boolean isdead=false;
	public static boolean isf=false;
	public static boolean isKeys=false;
	public static boolean isonleyKey=false;
	public static String keyname = "";
	public static final String CALL_BACK_URL         		= "myapp://ShareActivity"; //授权登录后重定向的URL
	public static final String QQ_AUTH_URL                  = "qqAuthUrl";
	public static final String QQ_VERIFIER                  = "qqVerifier";
	public static final String QQ_ACCESS_TOKEN              = "qqAccesToken";
	public static final String QQ_ACCESS_TOKEN_SECRET       = "qqAccessTokenSecret";
	
	public static final String SINA_AUTH_URL                = "sinaAuthUrl";
	public static final String SINA_VERIFIER                = "sinaVerifier";
	public static final String SINA_ACCESS_TOKEN            = "sinaAccesToken";
	public static final String SINA_ACCESS_TOKEN_SECRET     = "sinaAccessTokenSecret";

	public static final String QQ_CONSUMER_KEY     			= "YOUR_QQ_CONSUMER_KEY"; //QQ开放平台申请应用的App key
	public static final String QQ_CONSUMER_SECRET  			= "YOUR_QQ_CONSUMER_SECRET"; //QQ开发平台申请应用的App Secret
	public static final String SINA_CONSUMER_KEY  			= "YOUR_SINA_CONSUMER_KEY"; //新浪微博开放平台申请的应用App key
	public static final String SINA_CONSUMER_SECRET 		= "YOUR_SINA_CONSUMER_SECRET"; //新浪微博开放平台申请的应用的App Secret

	public static final String RECENT_RESID="recent_resid";
	public static final String RECENT_N="recent_n";
	
	/**
	 * From here on, each String constant is a key name; a writer and a reader find the same data
	 * only if both use the same constant, so changing a value's text separates them.
	 */
	public static final String PREFENCES_NAME = "prefences_food";
	public static final String ACTIVITY_TOP_TITLE = "activity_top_title";
	public static final String GPS_DATA="gps_data";
	public static final String GPS_LAT="gps_lat";
	public static final String GPS_LONG="gps_long";
	public static final String CITY_CODE="citycode";
	public static final String CITY_NAME="cityname";
	public static final String GPS_CITY_CODE="gpscitycode";
	public static final String HOT_SEARCH_KEYWORD="hotsearchkeyword";
	public static final String TOPICID="topicID";//热门话题专辑Id
	public static final String TOPICDATA="topicdata";//热门话题资源
	public static final String PARTDATA="partdata";//条目
	public static final String RESDATA="resdata";//存储餐厅列表
	public static final String RESDATAINDEX="resdata_index";//当前餐厅index
	public static final String PARTIMAGEID="partimageid";
	public static final String PARTINTRODUCE="partintroduce";
	public static final String RES_CODE="rescode";
	public static final String AREA_CODE="area_code";

	public static final String ISPEPSI_RES="ispepsires";//是否是百事客更新餐厅
	public static final String DISHDATACOMM="dishdatacomm";
	public static final String DISHDATANAME="dishdataname";
	public static final String MAINVIEW_TO_TAKE_PHOTO = "mainview_to_take_photo";

	/**
	 * TAKEPHOTO and the SELECTED* codes use the small values 6 to 10, all distinct from one
	 * another.
	 */
	public static final int SELECTEDPHOTO = 7;
	public static final int SELECTEDRES = 8;
	public static final int SELECTEDDISH = 9;
	/**
	 * The SHOW_* codes and CONN_ERROR are three-digit values, and some of them repeat the values
	 * of the GPS codes further down.
	 */
	public static final int SHOW_ERROR = 444;
	public static final int SHOW_IMAGE = 999;
	public static final int SHOW_ISLASTDATA = 777;
	public static final int SHOW_NODATA = 333;
	public static final int SHOW_RELOAD = 666;
	public static final int SHOW_SEPT = 888;
	public static final int SHOW_SUCCESS = 555;
	public static final int SHOW_START=111;
	public static final int CONN_ERROR = 401;
	
	public static final int SELECTEDShare = 10;
	
	public static final String SEARCH_CONTENT	="searchcontent";
	public static final String SEARCH_CONDITIONCONTENT= "conditioncontent";
	
	/**
	 * Each star constant equals its star count, so ratings run from 0 to 5 and can be used
	 * directly as numbers whatever the declaration order.
	 */
	public static final int ONE_STAR=1;
	public static final int ZERO_STAR=0;
	public static final int TWO_STAR=2;
	public static final int THREE_STAR=3;
	public static final int FOUR_STAR=4;
	public static final int FIVE_STAR=5;
	/**
	 * NO_GPS equals SHOW_ISLASTDATA (777), GPS_LOCATION_CHANGE equals SHOW_IMAGE (999) and
	 * GPS_UPDATE equals SHOW_SEPT (888), so a Handler receiving both groups cannot tell these
	 * pairs apart by what alone.
	 */
	public static final int NO_GPS = 777;
	public static final int STOP_GPS = 543;//关闭gps监听
	public static final int GET_DATA = 10086;//传达图片链接
	/**
	 * GpsListener uses this as the what of each location message, with latitude and longitude
	 * attached as doubles under GPS_LAT and GPS_LONG.
	 */
	public static final int GPS_LOCATION_CHANGE = 999;//定位发生改变
	public static final int GPS_UPDATE = 888;//强制更新gps数据
	public static final String SEARCH_DISHID="searchdishid";
	/**
	 * Unlike the int codes above, this code is a String, so compare it with equals() rather than
	 * ==.
	 */
	public static final String SHOW_ERROR_DATA="338";
	public static final String CIRCLE_CODE="circleCode";
	public static final String LOGIN_TYPE="login_type";
	public static final String LOGIN_RECEIVE_VALUE="login_receive_value";
	public static final String SHARE_TO_QQ="shareToQQ";
	public static final String SHARE_TO_SINA="shareToSina";
	public static final int TAKEPHOTO = 6;
	
	
	public static final String SFPocoId             ="pocoId";
	public static final String SFPocoUserName       ="pocoName";
	public static final String SFPocoUserPwd        ="pocopwd";

	public static final String SFShareSet           ="SFShareSet";
	public static final String SFShareSetSinaKey    ="sfsharesetsinakey";
	public static final String SFShareSetQQKey      ="sfsharesetqqkey";
	public static final String SFShareSetQQScreet    ="sfsharesetqqscreet";
	public static final String SFShareSetSinaScreet  ="sfsharesetsinascreet";
	
	//新的sp  用于存储poco用户信息
	public static final String SFPocoUser           ="pocoUser";//user信息
	public static final String TabChange			="TabChange";//导航栏切换
	
	//个人主页开始   (保存用户的最新id到本地)
	public static final String MemeberBean      	="MemeberBean";
	public static final String MemeberIdMe      	="MemeberIdMe";
	public static final String MemeberName	    	="MemeberName";
	public static final String MemeBolgUrl          ="MemeBolgUrl";
	public static final String MemeberUid           ="MemeberUid";
	public static final String MemeIsEdIng		    ="MemeIsEdIng";  //是否已经编辑  缓存的用户数据
	//个人主页结束
	
	public static final String SFTIPSPHOTOLIST	="tipsphototips";
	public static final String SFTIPS	            ="tips";
	
	public static final String RemindZan            ="RemindZan";    //对攒的详情  来/回跳
	public static final String RemindFollow         ="RemindFollow";   //对评论的详情  来/回跳
	public static final String RemindSystem         ="RemindSystem";   //对系统通知的详情  来/回跳
	public static final String INIT_REMINDSUM       ="INIT_REMINDSUM";
	
	
    

	public static final String IACTIVERANKLISTTYPE    ="iactiveranklisttype";   //签到榜单类型
	public static final String MYPASSWORD    ="mypassword";   //存储poco摄影账号
	public static final String MYEMAIL    ="myemail";
	public static final String MYNAME    ="myname";
	public static final String MYID    ="myid";
	
	public static final String SHARE_SET_ONTYPE="ShareSetOnType";//本地设置项 用于储存发布文字风格
	public static final String PublishedThemeId="PublishedThemeId"; //内容标签
	public static final String MemeOnType      ="MemeOnType";       //我的风格  美食
	public static final String PublishedOnType ="publishedOnType";  //发布的风格
	
	public static final String SET_ACTIVITY_TOP_TITLE    		= "";
	/**
	 * Starts null and stays null until some class assigns a list, so readers must check before
	 * iterating.
	 */
	public static List<Restaurant> yylist_res;
	public static boolean isGPSTiped=false;
	
	public static boolean WIFI_CONNECT=false;
	
	/**
	 * Null until GpsListener gets its first non-null Location; after that it holds the latitude as
	 * String.valueOf(double) text, so a fix at 31.2304 stores "31.2304".
	 */
	public static String GPS_LAT_DATA = null;
	/**
	 * Same lifecycle as GPS_LAT_DATA, but holding the longitude.
	 */
	public static String GPS_LON_DATA = null;
	public static boolean GPSTip=true;
	/**
	 * These x-suffixed fields start null and are not written by GpsListener, which fills
	 * GPS_LAT_DATA and GPS_LON_DATA instead.
	 */
	public static String GPSLonx=null;//动态更新的经度信息
	public static String GPSLatx=null;//动态更新的纬度信息
	public static String GPSCITYIDx=null;//动态更新的城市信息
	public static String GPSCITYNAMEx=null;//动态更新的城市名称
	public static String qixu="qixu_no";
	
	public static boolean isgetgps=false;
	
	public static boolean isphone=true;//是否手机
	/**
	 * Starts at 480, so any read before it is assigned gets that width rather than the device's.
	 */
	public static int showWidth=480;//屏幕宽度
	
}
