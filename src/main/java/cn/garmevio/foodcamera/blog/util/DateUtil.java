package cn.garmevio.foodcamera.blog.util;

import cn.garmevio.foodcamera.beauty.Utils;

/**
 * 微博时间显示
 */
public class DateUtil {
	/**
	 * A blog time "yyyy-MM-dd HH:mm[:ss]" as shown: "n分钟前" / "n小时前" when it is today, else as
	 * given (beauty.Utils.timeOffset).
	 */
	public static String getDate(String date) throws Exception {
		return Utils.timeOffset(date, "yyyy-MM-dd HH:mm");
	}
}
