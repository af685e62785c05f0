/*
 * Submits a new restaurant to the server and throws a plain Exception unless the reply text
 * contains 已提交. The name and address are URL-encoded, while locationId is appended as given, and
 * null optional fields are left out.
 */
package cn.garmevio.foodcamera.blog.service;

import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.net.URLEncoder;

public class ResAddService {
	
	public static final void add(String name,String locationId,String address) throws Exception{
		String url = QUtil.getHost()+"mypoco/mtmpfile/API/food_camera/restaurant/add.php";
		String params = "res_name="+URLEncoder.encode(name, "utf-8");
		if(locationId != null){
			params += "&location_id="+locationId;
		}
		if(address != null){
			params += "&address="+URLEncoder.encode(address, "utf-8");
		}
		QLog.log(url+" "+params);
		String result = QUtil.Http_post(url, "utf-8", params, null);
		QLog.log(result);
		if(!result.contains("已提交")){
			throw new Exception();
		}
	}
	
}
