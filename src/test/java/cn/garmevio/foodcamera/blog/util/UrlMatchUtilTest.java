/*
 * matchUrl puts a host chosen by Constant.WIFI_CONNECT in front of the path. It then appends each
 * parameter as key=value& in map order.
 */
package cn.garmevio.foodcamera.blog.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlMatchUtilTest {
	@Test
	public void prefixesTheHostAndAppendsTheParameters() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps insertion order, so the expected query string is fixed.
		params.put("lat", "22.5");
		params.put("s", "0");
		String path = "mypoco/mtmpfile/MobileAPI/FoodSearch/res_by_gps.php?";

		Constant.WIFI_CONNECT = false;
		// Every pair, the last one included, ends with "&".
		assertEquals("http://img-m.foodcamera.example/" + path + "lat=22.5&s=0&", UrlMatchUtil.matchUrl(path, params));
		Constant.WIFI_CONNECT = true;
		try {
			assertEquals("http://img-wifi.foodcamera.example/mypoco/x.xml", UrlMatchUtil.matchUrl("mypoco/x.xml", null));
		} finally {
			Constant.WIFI_CONNECT = false;
		}
	}
}
