package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.content.Context;

import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.find_restaurant.bean.Guest;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.FoodInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoint URLs and fetch methods for guest comments, restaurant blogs, photos and details. Where
 * present, l is the number of items to return and s is the start index.
 */
public interface IGuest {

	public static final String PATH1="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/user_nearby.php";
	public static final String PATH2="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/user_hot_comment.php";
	public static final String PATH3="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/user_following_grade.php";
	public static final String ResCommByResID="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/res_comment_list.php";
	public static final String ResDetailsByResID="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/res_info.php";

	/**
	 * Each _fresh method takes the same parameters as its plain counterpart.
	 */
	public ArrayList<Blog> getResBlogByResID(Context context,String resId, int l, int s)throws Exception;
	public ArrayList<Blog> getResBlogByResID_fresh(Context context,String resId, int l, int s) throws Exception;
	/**
	 * 给查找 用 PATH1
	 * 
	 * @param cd
	 *            city code
	 * 
	 * @param lat
	 *            latitude
	 * 
	 * @param lon
	 *            longitude
	 * 
	 * @param range
	 *            半径范围
	 * 
	 * @param l
	 *            返回的数据个数
	 * 
	 * @param s
	 *            从第s条起
	 */
	public List<Guest> getNearGuests(String cd, String lat, String lon,
			String range, int s, int l) throws Exception;
	
	/**
	 * 给查找 用 PATH2
	 * @param cd
	 * @param cycle
	 * @param l
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public List<Guest> gethotGuests(String cd, String cycle, int l, int s)
					throws Exception;
	
	
	/**
	 * 给查找 用 PATH3
	 * @param userId
	 * @param l
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public List<Guest> getmyGuests(String userId, int l, int s)
					throws Exception;
	
	/**
	 * 给查餐馆详情用
	 * @param resId
	 * @param l
	 * @param s
	 * @return
	 * @throws Exception
	 */
    public List<Guest> getResCommByResID(String resId, int l, int s) throws Exception;
    /**
     * Takes the same l and s as the comment lists. The Context is passed through to the photo
     * service.
     */
    public ArrayList<FoodInfoData> getResPhotoByResID(Context context ,String resId, int l, int s) throws Exception;
    public ArrayList<FoodInfoData> getResPhotoByResID_fresh(Context context ,String resId, int l, int s) throws Exception;
    /**
     * Returns the details of one restaurant, parsed from a response cached for the current day.
     */
    public Restaurant getResDetailsByResID(Context context,String resId) throws Exception;
}
