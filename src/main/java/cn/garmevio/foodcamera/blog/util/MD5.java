package cn.garmevio.foodcamera.blog.util;

/**
 * MD5摘要：getMd5s comes from find_restaurant.topic.util.MD5.
 */
public class MD5 extends cn.garmevio.foodcamera.find_restaurant.topic.util.MD5 {
}
