/*
 * Implements ITopic by filling in the URL templates and parsing the XML replies. Topics are
 * downloaded through DownloadImage_time to a local file that TopicXmlparse reads, while parties
 * are streamed from UrlConnectionUtil straight into PartyXmlparse.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import android.content.Context;
import android.util.Log;

import cn.garmevio.foodcamera.find_restaurant.bean.Party;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;
import cn.garmevio.foodcamera.find_restaurant.daohang.DownloadImage_time;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class TopicImpl implements ITopic{
	private static final String TAG = "impl";
	public ArrayList<Topic> getTopics(Context context,String s,String l,String cd,String dish) throws Exception {
			String http_path = "";
			// A dish value ending in "nodish" removes the dish parameter altogether; any other
			// value is filled in.
			if (dish.endsWith("nodish")) {
				http_path = BASE_TOPICS_PATH.replace("#s", s)
						.replace("#l", l)
						.replace("#cd", cd)
						.replace("&dish=#dish", "");
			}else {
				http_path = BASE_TOPICS_PATH.replace("#s", s)
				.replace("#l", l)
				.replace("#cd", cd)
				.replace("#dish", dish);
			}
			Log.i(TAG, http_path);
			System.out.println("主题"+http_path);
			Date date = new Date();
			// The second argument is built from Date's year (years since 1900), zero-based month
			// and day of month, so it changes once per calendar day. download returns the path of
			// the saved file.
			String path = new DownloadImage_time(context).download(http_path, date.getYear()+"_"+date.getMonth()+"_"+date.getDate());
			InputStream inStream = new FileInputStream(new File(path));
			try {
				// TopicXmlparse also closes the stream; closing a FileInputStream a second time
				// has no effect.
				return TopicXmlparse.getXml(inStream);
			} finally {
				inStream.close();
			}
	}

	@Override
	public ArrayList<Party> getPartyList(String cd,String s,String l,String time) throws Exception {
		String url = "";
		// A null or empty time removes the circle parameter; otherwise circle is set to time.
		if (time==null||time.equals("")) {
			url = FB_ATC_PATH.replace("#cd", cd).replace("#s", s).replace("#l", l).replace("&circle=#t", "");
			System.out.println("url2----->"+url);
		}else {
			System.out.println("url----->"+url);
			url = FB_ATC_PATH.replace("#cd", cd).replace("#s", s)
			.replace("#l", l)
			.replace("circle=#t","circle=" + time);
			System.out.println("url1----->"+url);

		}
		// PartyXmlparse closes this stream whether it finishes or fails.
		InputStream inStream = UrlConnectionUtil.getRequest(url);
		System.out.println("url活动----->"+url);
		return PartyXmlparse.getXml(inStream);
	}
	
	

}
