package cn.garmevio.foodcamera.find_restaurant.near;

import android.content.Context;

import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.List;

/**
 * 获取附近相关信息接口类
 *
 */
public interface INear {
	//媒体主服务基础路径
	public static final String BASE_GPS_RES_PATH = "http://img-m.example/myfood/mtmpfile/MobileAPI/FoodSearch/res_by_gps.php";

	/**
	 * 根据gps信息获取所在位置的餐馆列表
	 * @param context 上下文Context
	 * @param gps_lng 经度
	 * @param gps_lat 纬度
	 * @param keyword 关键字
	 * @param pageNumber 第几页
	 * @param pagesize 每页大小
	 * @param distance 距离范围
	 * @param orderBy 排序方式
	 * @param status 状态
	 * @param city_id 城市id
	 * @param city 城市名称
	 * @param sign 签名
	 * @param token 唯一身份识别码
	 * @return 餐馆列表
	 * @throws Exception
	 */
    public List<Restaurant> getResByGps(Context context,String gps_lng,String gps_lat,String keyword,int pageNumber ,int pagesize,Integer distance,Integer orderBy,String status,String city_id,String city,String sign,String token)
            throws Exception;
    
    

}
