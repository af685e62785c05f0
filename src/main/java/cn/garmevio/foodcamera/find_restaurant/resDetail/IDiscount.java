/*
 * Declares the discount lookups: a paged list and the discount of a single restaurant.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.bean.Discount;

import java.util.List;

public interface IDiscount {

	/**
	 * The t, s and l values appear as #a, #b and #c markers instead of real values.
	 */
	public static final String GET_DIS="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/discount_list.php?t=#a&s=#b&l=#c";
	public static final String GET_DISBYRESID="http://img-m.food-api.example/myspace/mtmpfile/MobileAPI/FoodSearch/getDiscount.php?&resid=#a";
	
	public List<Discount> getAllDiscount(String cd, String t, int s, int l) throws Exception;
	public Discount getDiscountByResId(Context context,String restaurantId) throws Exception; 

}
