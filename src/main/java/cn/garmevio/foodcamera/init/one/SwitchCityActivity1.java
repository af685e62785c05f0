/*
 * Shows a city picker with nine built-in cities plus a "more cities" row, and tries to put the
 * user's current city at the top of the list. A HandlerThread builds the list, then the
 * main-thread handler shows it with a "locating" placeholder at index 0. The position comes from
 * the coordinates cached in Cons, the last known network location, or a JSON request built from
 * the connected Wi-Fi's MAC and SSID. City lookup runs on a plain thread, and the result replaces
 * row 0. Tapping a real city commits its key and name to the "gpscitycode" preferences and closes
 * the screen.
 */
package cn.garmevio.foodcamera.init.one;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.init.AdapterSwitchCityList;
import cn.garmevio.foodcamera.init.CityImpl;
import cn.garmevio.foodcamera.init.ICity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchCityActivity1 extends Activity {
	
	/**
	 * The message code that GetCity sends once the built-in list is ready.
	 */
	private static final int CITY_SUCCESS = 1;
	public static final String TAG = "SwitchCityActivity1";
	/**
	 * Created by GetCity on the worker thread, then changed only by the main-thread handler; index
	 * 0 is kept for the located or placeholder city.
	 */
	private List<City> list;
	private  AdapterSwitchCityList adapter;
	private ListView cityListView;
	private LinearLayout viewMore;
	private TextView listFooterTextView;
	private ProgressBar listFooterProgressbar;
	private boolean isrun = true;
	private Handler myHandler;
	/**
	 * A static flag read in the click handler; both of its branches commit the same two preference
	 * entries.
	 */
	public static boolean goFindActivity = false;
	private SharedPreferences sp;
	private LinearLayout progressbar;
	private Double lat0;
	private Double  log0;
	/**
	 * Coordinates as strings, passed to switchCitybyGps2 by GetCityThread.
	 */
	private String GPSlat;
	private String GPSlog;
	/**
	 * Written by GetLocationByWifi on its own thread and read by the 6000 case, which is only sent
	 * after it is set to a non-null value.
	 */
	Location location ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//加载布局文件
		setContentView(R.layout.switch_city);
		cityListView = (ListView) findViewById(R.id.listview);
		cityListView.setDivider(null);
		cityListView.setDividerHeight(0);
		
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		
		//定义首选项
		sp = getSharedPreferences("gpscitycode", Context.MODE_PRIVATE);

		//定义列表底部
		viewMore = (LinearLayout) LayoutInflater.from(
				SwitchCityActivity1.this).inflate(
				R.layout.list_footer, null);
		
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
		
		// The footer shows blank text with its spinner hidden. Its row takes position list.size(),
		// which the size check in the click handler filters out.
		listFooterTextView.setText("   ");
		listFooterProgressbar.setVisibility(View.GONE);
		cityListView.addFooterView(viewMore);
		
		Button back  = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, int position,
					long id) {
				
				// This flag is set on every tap, including taps on placeholder and footer rows.
				Cons.qixu = "qixu_yes";
				
				System.out.println("..."+position);
				
				// Rows keyed "222222" (the placeholder and the more-cities row) cannot be chosen.
				// After the placeholder is inserted the list has 11 rows, so the footer at
				// position 11 fails the size check.
				if (list.size()>position && !list.get(position).getKey().equals("222222")) {
					list.get(position).getKey();
					City city = list.get(position);
					System.out.println("..44."+position);
					if (goFindActivity) {
						
						Editor editor = sp.edit();
						editor.putString("citycode", list.get(position).getKey());
						editor.putString("cityname", list.get(position).getName());
						editor.commit();
					} else {
						Editor editor = sp.edit();
						editor.putString("citycode", list.get(position).getKey());
						editor.putString("cityname", list.get(position).getName());
						editor.commit();
				
					}
					
					SwitchCityActivity1.this.finish();
					
				} else if (position == 10) {
					startActivity(new Intent(SwitchCityActivity1.this,
							MoreCityActivity1.class));					
					finish();
				}	
			}
		});
		
		//启动具有自己消息队列的线程
		HandlerThread handlerThread = new HandlerThread("SwitchCityActivity1");
		// The thread must be started before getLooper, or there is no looper to build myHandler
		// on.
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
		myHandler.post(new GetCity());

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isrun = false;
		// Stops the worker looper, so any GetCity that has not run yet is dropped.
		myHandler.getLooper().quit();
	}
	/**
	 * Set by requestLocation on a background thread and copied into Cons by the 8000 case.
	 */
	String lat_wifi ;
	String lon_wifi ;
	private void requestWIFILocation () {
		String wifiMac = "";
		String wifiSSID = "";
		
		WifiManager wm = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		wifiMac = wi.getMacAddress();
		wifiSSID = wi.getSSID();
		
		JSONObject obj1 = new JSONObject();
		try {
			obj1.put("mac_address", wifiMac);
			obj1.put("ssid", wifiSSID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONArray params = new JSONArray();
		params.put(obj1);
		JSONObject data = createJSONObject("wifi_towers", params);
		try {
			requestLocation(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Wraps the tower array under the given key, together with fixed version and host fields. A
	 * JSONException leaves the object only partly filled.
	 */
	private JSONObject createJSONObject(String type, JSONArray parames) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("version", "1.1.0");
			obj.put("host", "maps.google.com");
			obj.put(type, parames);
		} catch (JSONException e) {}
		
		return obj;
	}
	
	/**
	 * Posts the request as a string entity and joins the response lines without separators. It
	 * then reads location.latitude and location.longitude. If parsing fails, a JSONException goes
	 * to the caller and no message is sent, so row 0 keeps showing "正在定位...".
	 */
	private void requestLocation (JSONObject request) throws JSONException {
		HttpClient client = new DefaultHttpClient(); 
		HttpPost post = new HttpPost("http://www.google.com/loc/json");    
		try {     
			StringEntity se = new StringEntity(request.toString());    
			post.setEntity(se);  
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer sb = new StringBuffer();
			String result = br.readLine();
			while(result != null) {
				sb.append(result);
				result = br.readLine();
			}
			
			JSONObject obj = new JSONObject(sb.toString());
			obj = obj.getJSONObject("location");
			lat_wifi = obj.getDouble("latitude")+"";
			lon_wifi = obj.getDouble("longitude")+"";
			handler.sendEmptyMessage(8000);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Frees the client's connections whether the request worked or failed.
			client.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * Runs on its own Thread. It uses the last known network-provider fix if one exists, and
	 * otherwise falls back to the Wi-Fi request.
	 */
	class GetLocationByWifi implements Runnable {

		@Override
		public void run() {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
		
			if (location == null) {
				requestWIFILocation();
			} else {
				handler.sendEmptyMessage(6000);
			}
		}
	}
	
	
	
	
	/**
	 * 定义内部类，生成内置的城市列表
	 */
	public class GetCity implements Runnable {
		@Override
		public void run() {
			try {	

				// Rebuilt each time GetCity runs; the adapter is only created later, in the
				// CITY_SUCCESS case.
				list = new ArrayList<City>();
				City c0 = new City();
				c0.setKey("101029001");
				c0.setName("广州");
				list.add(c0);
				City c1 = new City();
				c1.setKey("101022001");
				c1.setName("成都");
				list.add(c1);
				City c2 = new City();
				c2.setKey("101003001");
				c2.setName("上海");
				list.add(c2);
				City c3 = new City();
				c3.setKey("101001001");
				c3.setName("北京");
				list.add(c3);
				City c4 = new City();
				c4.setKey("101012007");
				c4.setName("苏州");
				list.add(c4);
				City c5 = new City();
				c5.setKey("101029011");
				c5.setName("东莞");
				list.add(c5);
				City c6 = new City();
				c6.setKey("101010001");
				c6.setName("济南");
				list.add(c6);
				City c7 = new City();
				c7.setKey("101018001");
				c7.setName("南昌");
				list.add(c7);
				City c8 = new City();
				c8.setKey("101012001");
				c8.setName("南京");
				list.add(c8);

				// The more-cities entry uses the same unselectable key as the placeholder.
				City cmore = new City();
				cmore.setKey("222222");
				cmore.setName("更多城市...");
				list.add(cmore);

				if (list !=null) {
					handler.sendEmptyMessage(CITY_SUCCESS);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				// Code 401 has no case in the handler, so it reaches default and changes nothing.
				handler.sendEmptyMessage(401);
			}
		}

	}
	

	/**
	 * 消息处理机制
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CITY_SUCCESS:
				progressbar.setVisibility(View.GONE);
								
				City more3 = new City();
				more3.setKey("222222");
				more3.setName("正在定位...");
				// The placeholder shifts every city down by one.
				list.add(0,more3);
				adapter = new AdapterSwitchCityList(SwitchCityActivity1.this,list);
				cityListView.setAdapter(adapter);
				cityListView.setVisibility(View.VISIBLE);
				
				// A city name already cached in Cons replaces the placeholder right away and skips
				// locating.
				if( Cons.GPSCITYNAMEx !=null && !Cons.GPSCITYNAMEx.equals("") ){
					City city = new City();
					city.setKey(Cons.GPSCITYIDx);
					city.setName(Cons.GPSCITYNAMEx);
					
					list.remove(0);
					list.add(0,city);
					adapter.notifyDataSetChanged();
				}else if( Cons.GPSCITYNAMEx ==null || Cons.GPSCITYNAMEx.equals("") ){
					
					// Without cached coordinates, it falls back to network or Wi-Fi location;
					// otherwise it looks up the city from the cached coordinates.
					if( Cons.GPS_LAT_DATA == null || Cons.GPS_LON_DATA == null ){
						new Thread( new GetLocationByWifi() ).start();
					}else{
						GPSlat = Cons.GPS_LAT_DATA+"";
						GPSlog =Cons.GPS_LON_DATA+"";
						new Thread(new GetCityThread()).start();
					}
					
				}

				break;
			// Caches the Wi-Fi coordinates in Cons for later screens, then starts the city lookup.
			case 8000:
				Cons.GPS_LAT_DATA = lat_wifi;
				Cons.GPS_LON_DATA = lon_wifi;
				GPSlat = lat_wifi + "";
				GPSlog = lon_wifi + "";
				// 开始执行GPS获取城市名称的代码
				// 运行查询线程
				new Thread(new GetCityThread()).start();
				break;
			// Same as the 8000 case, but it reads from the last known network fix.
			case 6000:
				Cons.GPS_LAT_DATA = location.getLatitude()+"";
				Cons.GPS_LON_DATA = location.getLongitude()+"";
				GPSlat = location.getLatitude() + "";
				GPSlog = location.getLongitude() + "";
				
				new Thread(new GetCityThread()).start();
				break;
				
			// Sent by GetCityThread after it fills Cons; replaces row 0 with the located city.
			case 9999:
				City city = new City();
				city.setKey(Cons.GPSCITYIDx);
				city.setName(Cons.GPSCITYNAMEx);
				
				list.remove(0);
				list.add(0,city);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		}
	};
	
	
	
	
	protected void onResume() {
		
		super.onResume();
		
		// A set isdead flag closes this screen on return and clears both flags.
		if( Cons.isdead ){
			finish();
			Cons.isintent = false;
			Cons.isdead  = false;
		}
	}

	/**
	 * Any exception is only printed, and that includes a null result, which throws at getName. In
	 * that case no 9999 is sent and the placeholder stays.
	 */
	class GetCityThread implements Runnable{
		@Override
		public void run() {
			ICity cityimlp = new CityImpl();
			try {
				City ciyt = cityimlp.switchCitybyGps2(GPSlat, GPSlog);
				System.out.println("--------"+ciyt.getName());
				Cons.GPSCITYNAMEx = ciyt.getName();
				Cons.GPSCITYIDx = ciyt.getKey();
				
				handler.sendEmptyMessage(9999);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
