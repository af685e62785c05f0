/*
 * Builds discount query URLs, fetches their XML and hands it to the matching parser. A list is
 * parsed by DiscountXmlparse straight from the connection, and one restaurant's discount is parsed
 * by DisCountDetailXmlparse from a downloaded file.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.content.Context;
import android.util.Log;

import cn.garmevio.foodcamera.find_restaurant.bean.Discount;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage_time;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.net.UrlMatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class DiscountImpl implements IDiscount{

	public List<Discount> getAllDiscount(String  type,String cd,int l,int s) throws Exception {
		String url="http://img-m.foodsearch.example/myfood/mtmpfile/MobileAPI/FoodSearch/discount_list.php?t=#a&s=#b&l=#c";
		// type fills #a, s fills #b and l fills #c. type must be non-null because String.replace
		// throws on a null replacement, while cd is appended only when it is given.
		url=url.replace("#a", type);
		url=url.replace("#b", String.valueOf(s));
		url=url.replace("#c", String.valueOf(l));
		if(cd != null){
			url=url+"&cd="+cd;
		}
		url=UrlMatchUtil.matchUrl(url);
		Log.i("impl", url);	
		InputStream inputStream = UrlConnectionUtil.getRequest(url);	
		return DiscountXmlparse.getXml(inputStream);
	}

	public Discount getDiscountByResId(Context context,String resId) throws Exception {
		String url="http://img-m.foodsearch.example/myfood/mtmpfile/MobileAPI/FoodSearch/getDiscount.php?&resid=#a";
		url=url.replace("#a", resId);
		url=UrlMatchUtil.matchUrl(url);
		Log.i("impl", url);
		Date date=new Date();
		// Date.getYear counts from 1900 and getMonth counts from zero, so this key changes once
		// per day. download returns a name, which is then opened as a file.
		String local=date.getYear()+"_"+date.getMonth()+"_"+date.getDate();
		String name=new DownloadImage_time(context).download(url, local);
		InputStream inStream = new FileInputStream(new File(name));
		return DisCountDetailXmlparse.getXml(inStream);
	}

}
