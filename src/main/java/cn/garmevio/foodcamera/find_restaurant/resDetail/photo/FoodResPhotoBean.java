/*
 * Groups several FoodInfoData entries into one list row; ResPhotoAdapter shows the first and last
 * entry of each group.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail.photo;

import java.util.List;

public class FoodResPhotoBean {
	
	List<FoodInfoData> bean;

	public List<FoodInfoData> getBean() {
		return bean;
	}

	public void setBean(List<FoodInfoData> bean) {
		this.bean = bean;
	}
	
	
}
