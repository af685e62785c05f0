/*
 * Shows a menu with two sections, one of nearby-restaurant shortcuts and one of cuisine names,
 * plus three buttons that open other screens, and starts locating the device when created. Which
 * providers are enabled picks the route: GpsLocationUtil reporting to the handler, a background
 * thread that uses the last network fix or a wifi lookup request, or a dialog pointing to location
 * settings. Every successful route ends in the handler, which writes latitude and longitude as
 * strings into the shared Cons.GPS_LAT_DATA and Cons.GPS_LON_DATA.
 */
package cn.garmevio.foodcamera.find_restaurant.near;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.BlogTabActivity;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.GpsLocationUtil;
import cn.garmevio.foodcamera.find_restaurant.foodWon.FoodWonActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  主菜单 条目
 */
public class NearMainActivity extends Activity{
	
	private Button back;
	MainListAdapter madpter;
	List<NearMainBean> mainlists;
	ListView nearlist;
	private  Button btn01;
	private  Button btn02;
	private  Button btn03;
	private LinearLayout viewMore;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	NearMainBean mb2;
	/**
	 * Holds every cuisine name; the second section shows only the first 12 until the footer is
	 * tapped.
	 */
	String temp1[];
	
	private GpsLocationUtil nGpsLocationUtil;
	private String lat;
	private String log;
	
	
	/**
	 * Written by the background thread in requestLocation and read by the handler on message 2000;
	 * they stay null if that request fails.
	 */
	String lat_wifi;
	String lon_wifi;
	/**
	 * Last known network fix, set by GetLocationByWifi before it posts message 1000, which is why
	 * that case can dereference it.
	 */
	Location location;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nearmain);
		btn01=(Button)findViewById(R.id.nearbtn01);
		btn02=(Button)findViewById(R.id.nearbtn02);
		btn03=(Button)findViewById(R.id.nearbtn03);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) { 
					NearMainActivity.this.finish();
										
			}
		});
		
		btn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearMainActivity.this, FoodWonActivity.class);
				startActivity(intent);
				
			}
		});
		btn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearMainActivity.this, NearActivity.class);
				startActivity(intent);
			}
		});
		btn03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearMainActivity.this, BlogTabActivity.class);
				intent.putExtra("nearBy", true);
				startActivity(intent);
			}
		});
		nearlist=(ListView)findViewById(R.id.nearlist);
		nearlist.setDivider(null);
		nearlist.setDividerHeight(0);
		mainlists=new ArrayList<NearMainBean>();
		/**
		 * 附近餐厅 
		 */
		NearMainBean mb1=new NearMainBean();
		mb1.setTitle("附近餐厅");
		List<String> ss1=new ArrayList<String>();
		ss1.add("推荐餐厅");
		ss1.add("最近餐厅");
		ss1.add("价格便宜");
		ss1.add("网友推荐");
		ss1.add("宴请推荐");
		ss1.add("家庭聚会");
		ss1.add("情侣约会");
		ss1.add("朋友聚会");
		ss1.add("随便吃吃");
		mb1.setNames(ss1);
		mainlists.add(mb1);
		
		/**
		 * 按照菜系 
		 */
		mb2=new NearMainBean();
		mb2.setTitle("按照菜系");
		List<String> ss2=new ArrayList<String>();
		temp1=new  String[]{"粤菜","川菜","湘菜","日本料理","西餐","海鲜","韩国菜","火锅","江浙菜","上海菜",
				"茶餐厅","潮汕菜","客家菜","港式风味","北京菜","赣菜","湖北菜","清真菜","西北菜","山西菜"
				,"鲁菜","云南菜","豫菜","徵菜","傣家菜","海南菜","贵州菜","广西菜","东北菜","台湾菜",
				"官府菜","闽菜","天津菜","农家菜","苏帮菜","茶馆","其他中餐","异国风味","东南亚菜","中东菜",
				"法图菜","德国菜","葡国菜","爱尔兰","印度菜","新加坡菜","巴西菜","墨西哥菜","俄国菜","意大利菜",
				"拉美菜","英美菜","地中海菜","酒吧KTV","咖啡","酒吧","休闲娱乐","餐吧","简餐","简餐",
				"粥粉面","甜品","特色风味","小吃","炖品","烧烤","特色美食","糕点水果","糕点","水果",
				"冷饮","综合类","自助餐","中西合璧","酒店宾馆","私房菜"};
		// The collapsed list takes temp1[0] through temp1[11], so temp1 must hold at least 12
		// names.
		for(int i=0;i<12;i++){
			ss2.add(temp1[i]);
		}
		mb2.setNames(ss2);		
		mainlists.add(mb2);
	
		// The inflated footer acts as a "more cuisines" button, so its progress bar is hidden; it
		// is added before setAdapter, which older ListView versions require for footers.
		viewMore = (LinearLayout) LayoutInflater.from(NearMainActivity.this).inflate(R.layout.list_footer, null);//footview
		listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("更多菜系");
		listFooterTextView.setTextColor(Color.parseColor("#FFFFFF"));
		listFooterTextView.setBackgroundResource(R.drawable.nearmore_xml);
		listFooterProgressbar.setVisibility(View.GONE);
		nearlist.addFooterView(viewMore);//add nearlist
		
		madpter=new MainListAdapter(mainlists, NearMainActivity.this, nearlist);
		nearlist.setAdapter(madpter);
		
		//设置监听器
		listFooterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refills the second section with the whole array and refreshes the adapter, then
				// removes the footer so the expansion can happen only once.
				List<String> ss2=new ArrayList<String>();
				for(int i=0;i<temp1.length;i++){
					ss2.add(temp1[i]);
				}
				mb2.setNames(ss2);
				madpter.notifyDataSetChanged();
				nearlist.removeFooterView(viewMore);
			}
		});
		
		// GPS is checked first, then network; only when both are off does the settings dialog
		// appear, and on that path no position is requested.
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否开启
		if (!locationManager .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			// 判断网络定位是否开启，都没有则提示打开位置设置
			if (!locationManager .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(NearMainActivity.this);
				dialog.setTitle("无法获取位置")
					.setMessage("没有打开位置设置,无法获取您的位置信息，现在开启?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.show();
			}else{
				// The network route runs on its own thread because it may make a blocking HTTP
				// request.
				Thread thd = new Thread(new GetLocationByWifi());
				thd.start();
			}
		}else{
			// The utility reports fixes to handler as Cons.GPS_LOCATION_CHANGE messages, and the
			// handler unregisters it after the first one.
			nGpsLocationUtil = GpsLocationUtil.getInstance(this);
			nGpsLocationUtil.getLocation(handler);
		}
	}
	
	/**
	 * Sends the connected access point's MAC address and SSID as a body like
	 * {"version":"1.1.0","host":"maps.google.com","wifi_towers":[{"mac_address":...,"ssid":...}]}.
	 * JSON errors are only printed.
	 */
	private void requestWIFILocation(){
		WifiManager wifiMan = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		String mac_address = wifiInfo.getMacAddress();
		String ssid = wifiInfo.getSSID();
		
		JSONObject wifiObj = new JSONObject();
		try {
			wifiObj.put("mac_address", mac_address);
			wifiObj.put("ssid", ssid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(wifiObj);
		JSONObject obj = this.createJSONObject("wifi_towers", array);
		
		try {
			this.requestLocation(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 获取JSon对象 
	 * @param arrayName 数组的键 
	 * @param jsonArray 数组 
	 */ 
	private JSONObject createJSONObject(String arrayName, JSONArray jsonArray) {
		// A put that fails is ignored, so the caller can get an object that lacks the keys after
		// it.
		JSONObject obj = new JSONObject();
		try {			
			obj.put("version", "1.1.0");
			obj.put("host", "maps.google.com");
			obj.put(arrayName, jsonArray);
		} catch (JSONException e) {
		}
		return obj;
	}
	
	/** 
	 * 获取地理位置的Json对象
	 * @param params 访问地理位置的参数，由Json对象创建 
	 */		
	private void requestLocation(JSONObject params) throws JSONException {
		// Blocks until the response arrives, which is why it is reached only from
		// GetLocationByWifi's thread.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.google.com/loc/json");
		StringEntity se = null;
		try {
			se = new StringEntity(params.toString());
			httppost.setEntity(se);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		BufferedReader bufferedReader = null;
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			bufferedReader = new BufferedReader(	new InputStreamReader(entity.getContent()));
			StringBuffer stringBuffer = new StringBuffer();
			// Lines are joined without separators, which suits a JSON body. The "location"
			// object's latitude and longitude then become strings, and a missing key throws
			// JSONException to the caller.
			String result = bufferedReader.readLine();
			while (result != null) {
				stringBuffer.append(result);
				result = bufferedReader.readLine();
			}
			JSONObject jsonObject = new JSONObject(stringBuffer.toString());
			JSONObject location = jsonObject.getJSONObject("location");
			
			lat_wifi = location.getDouble("latitude") + "";
			lon_wifi = location.getDouble("longitude") + "";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on success and on failure alike, closing the reader and the client's
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Built as a field, this Handler binds to the looper of the thread that creates the activity,
	 * so the background thread posts here rather than touching Cons itself.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Cons.GPS_LOCATION_CHANGE:
				Bundle b = msg.getData();
				// Missing keys give 1 here, but the later Cons assignments read the same keys with
				// no default, so Cons ends with 0.0 while lat and log hold 1; when both keys are
				// present the two pairs agree.
				lat = String.valueOf(b.getDouble("gps_lat", 1));
				log = String.valueOf(b.getDouble("gps_long", 1));
				Cons.GPS_LAT_DATA = lat;
				Cons.GPS_LON_DATA = log;
				Cons.GPS_LAT_DATA = Double.toString(b.getDouble("gps_lat"));
				Cons.GPS_LON_DATA = Double.toString(b.getDouble("gps_long"));
				nGpsLocationUtil.unRequestListener();
				break;
			case 1000:
				lat = location.getLatitude()+"";
				log = location.getLongitude()+"";
				Cons.GPS_LAT_DATA = location.getLatitude()+"";
				Cons.GPS_LON_DATA = location.getLongitude()+"";
				break;
			// Posted only after requestWIFILocation returns, so the values are final by then; Cons
			// receives null when the request failed.
			case 2000:
				Cons.GPS_LAT_DATA = lat_wifi;
				Cons.GPS_LON_DATA = lon_wifi;
				break;
			}
		}
		
    };
    
    class GetLocationByWifi implements Runnable{

		@Override
		public void run() {
			LocationManager locationManager = (LocationManager) (NearMainActivity.this).getSystemService(Context.LOCATION_SERVICE);
		    // The cached "network" fix is used first, which posts 1000; only when it is null does
		    // the thread fall back to the wifi request and post 2000.
		    location = locationManager.getLastKnownLocation("network");

		    if(location == null){
		    	requestWIFILocation();
		    	handler.sendEmptyMessage(2000);
		    }else{
		    	handler.sendEmptyMessage(1000);
		    }
		}
    	
    }

	
	
}
