package cn.garmevio.foodcamera.find_restaurant.daohang;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.bean.Area;
import cn.garmevio.foodcamera.find_restaurant.bean.Circle;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.HotSearchKey;
import cn.garmevio.foodcamera.find_restaurant.bean.ResDetail;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法接口,仅仅ISearch対外开放
 * 
 */
public interface ISearch {
    /**
     * Tokens such as #a and #b are plain text in these strings, not URL syntax, so each must be
     * replaced with a value before the URL is requested.
     */
    public static final String AREA_PATH = "http://img.foodguide.example/mydir/mtmpfile/food_iphone/area.php?cd=#a";
    /**
     * Same area.php endpoint as AREA_PATH with lid=#b added, so it needs a second value replaced.
     */
    public static final String SUB_AREA_PATH = "http://img.foodguide.example/mydir/mtmpfile/food_iphone/area.php?cd=#a&lid=#b";
    public static final String DISH_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/dish.php?cd=#a&c=#b";
    /**
     * Same dish.php query and tokens as DISH_PATH, but it sits under food_iphone instead of
     * MobileAPI/FoodSearch.
     */
    public static final String DISH_PATHFOTiphone = "http://img.foodguide.example/mydir/mtmpfile/food_iphone/dish.php?cd=#a&c=#b";
    public static final String HOT_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/circle.php?cd=#a&rank=#b";
    /**
     * These four endpoints contain no tokens.
     */
    public static final String HOT_KEY_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/hot_keyword.php";
    public static final String BASE_SEARCH_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/search.php";
    public static final String POP_RES_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/editor_recommend.php";
    public static final String PEPSI_RES_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/pepsi_res.php";
    /**
     * This template uses #o, not #a, so code that replaces only #a and #b leaves it unfilled.
     */
    public static final String RESTAURANT_DEATAIL_PATH = "http://img.foodguide.example/mydir/mtmpfile/food_iphone/restaurant.php?resid=#o";
    /**
     * The limit is fixed at 100 in the string itself, so only #a and #b need replacing.
     */
    public static final String MYLOVERES_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/user_favor_res.php?uid=#a&cd=#b&l=100";
    /**
     * This template has four tokens, #f, #t, #a and #l, and all four must be replaced; unlike
     * MYLOVERES_PATH, the limit here is a token rather than a fixed number.
     */
    public static final String ONHERE_HOT_RES_PATH = "http://img.foodguide.example/mydir/mtmpfile/MobileAPI/FoodSearch/res_hot_checkin.php?from=#f&to=#t&lid=#a&l=#l";

    /**
     * Interface fields are implicitly public, static and final, so every implementing class shares
     * this one value.
     */
    public static final String TAG = "SearchImpl";

    /**
     * 获取所有的地点
     * 
     * @param cityid
     *            城市代码
     * @return list集合
     * @throws Exception
     */
    public abstract ArrayList<Area> getArea(String cityid, Context con) throws Exception;

    /**
     * 获取子地点
     * 
     * @param cityid
     *            城市代码
     * @param areaId
     *            地点代码
     * @return list集合
     * @throws Exception
     */
    public abstract ArrayList<Area> getSubArea(String cityid, String areaId) throws Exception;

    /**
     * 获取所有的菜名
     * 
     * @param cityid
     *            城市代码
     * @param hasDish
     *            0表示所有的菜名，1表示有效的
     * @return list集合
     * @throws Exception
     */
    public abstract List<Dish> getDishs(String cityid, String hasDish, Context con) throws Exception;

    /**
     * 获取热门的商圈
     * 
     * @param cityid
     *            城市代码
     * @param rank
     *            0表示商圈，大于0的数表示多少个商圈
     * @return list集合
     * @throws Exception
     */
    public abstract List<Circle> getHotCircle(String cityid, Integer rank) throws Exception;

    /**
     * 获取热门关键词
     * 
     * @return list集合
     * @throws Exception
     */
    public abstract ArrayList<HotSearchKey> getHotkey() throws Exception;

    /**
     * 高级筛选
     * 
     * @param cityId
     *            城市代码(必)
     * @param areaId
     *            区域代码
     * @param subareaId
     *            子区域代码
     * @param circleId
     *            商圈代码
     * @param hasDish
     *            是否有菜品信息
     * @param keyword
     *            搜索关键字
     * @param dishCategory
     *            菜名过滤
     * @param budget
     *            预算（人均价）
     * @param distance
     *            周围的餐馆（如:1000,表示1000m的餐馆）
     * @param sortType
     *            排序类型，0和去掉此值表示推荐排序，1表示去距离排序，2表示去人均价排序，3表示去位置排序
     * @param hasCoupon
     *            是否有已经发行的优惠劵
     * @param restaurantType
     *            搜索的餐馆子类别代码
     * @return 符合的信息bean
     * @throws Exception
     */
    public abstract List<Restaurant> getFilterRestaurant(String cityId, String areaId, String subareaId,
            String circleId, int dishCategory, String keyword, String budget, String distance, String hasDish,
            String sortType, boolean hasCoupon, String restaurantType) throws Exception;

    /**
     * 高级筛选
     */
    public abstract ArrayList<Restaurant> getFilterRestaurant(String cityId, String areaId, String subareaId,
            String circleId, int dishCategory, String keyword, String budget, String distance, String hasDish,
            String sortType, String pageSize, boolean hasCoupon, String pagedIndex) throws Exception;

    public abstract ResDetail getResDetail(String id) throws Exception;

    /**
     * 猜你喜欢
     * 
     * @param user_id
     *            用户的id
     * @param city_id
     *            城市的id
     * @param area_id
     *            地点的id
     * @throws Exception
     */
    public abstract List<Restaurant> getAboutRes(String user_id, String city_id, String area_id) throws Exception;

    /**
     * 当下热门餐馆
     * 
     * @throws Exception
     */
    public abstract List<Restaurant> getOnHereHotRes(String user_id, String from, String to, String limit)
            throws Exception;

}
