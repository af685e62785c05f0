package cn.garmevio.foodcamera.find_restaurant.img;

/**
 * 圆角图片：getRoundedCornerBitmap comes from topic.util.RoundedCornerImage.
 */
public class RoundedCornerImage extends cn.garmevio.foodcamera.find_restaurant.topic.util.RoundedCornerImage {
}
