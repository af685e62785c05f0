/*
 * Shows a list of cities to pick from, saves the pick in the private "gpscitycode" preferences,
 * and then either finishes or passes navigation to PocoCBeautyMain.main. onCreate sets up the
 * views and listeners and posts GetCity to a background HandlerThread; GetCity builds a fixed city
 * list and messages the main-thread handler, which puts a locating placeholder at row 0 and
 * attaches the adapter. Row 0 is then filled in one of three ways: from the city cached in Cons,
 * by GetCityThread from cached coordinates, or after a network or Wi-Fi location lookup. Each
 * background step reports back only by sending a message code to handler.
 */
package cn.garmevio.foodcamera.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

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

public class SwitchCityActivity extends Activity{
    private ListView cityListView;
    private List<City> list;
    public static final String TAG = "SwitchCityActivity1";
    private AdapterSwitchCityList adapter;
	private LinearLayout viewMore;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	private LinearLayout progressbar;
	private Handler myHandler;
    private boolean isrun = true;
    /**
     * Static, so it survives across instances; when true, picking a city also starts
     * PocoCBeautyMain as a new activity.
     */
    public static boolean goFindActivity = false;
    /**
     * Coordinates passed to GetCityThread as strings; the main thread sets them right before each
     * GetCityThread is started.
     */
    private String GPSlat;
    private String GPSlog;
    private SharedPreferences sp;
    private static final int CITY_SUCCESS = 1;
    private Double lat0;
    private Double log0;
    
    
    /**
     * Written on the GetLocationByWifi thread and read by handler case 6000.
     */
    Location location;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.switch_city);
	
        cityListView = (ListView)this.findViewById(R.id.listview);
        cityListView.setDivider(null);
        cityListView.setDividerHeight(0);
		progressbar = (LinearLayout)findViewById(R.id.progressbar);
		// Holds the "citycode" and "cityname" of the city the user last picked.
		sp = this.getSharedPreferences("gpscitycode", this.MODE_PRIVATE);
		//下拉控件加载
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("   ");
		// The footer adds one extra row at index list.size(); the click guard below ignores that
		// row.
		listFooterProgressbar.setVisibility(View.GONE);
		cityListView.addFooterView(viewMore);
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With Cons.isintent set, back just finishes this activity; otherwise it navigates
				// inside the hosting PocoCBeautyMain.
				if(Cons.isintent)
				{
					SwitchCityActivity.this.finish();
				}else
				{
					if(Cons.issetATC)
					{
						
						if(Cons.isf)
						{
							// isf is cleared here, so a later back press with issetATC still set
							// goes to mainToSetting instead.
							Cons.isf = false;
							PocoCBeautyMain.main.mainToFirst(null);
						}else
						{
							
							PocoCBeautyMain.main.mainToSetting();
						}
						
						
					}else
					{
						PocoCBeautyMain.main.mainToFoundRes(null);
						
					}
					
					
				}
			}
		});
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						// This is set before the row is checked, so clicks on the placeholder or
						// the footer set it too.
						Cons.qixu = "qixu_yes";
						System.out.println("..."+position);
						// Rows whose key is "222222" (the locating placeholder and the more-cities
						// row) are not saved. With 11 rows, the footer's position 11 fails the
						// size test.
						if(list.size()>position && !list.get(position).getKey().equals("222222"))
						{
								list.get(position).getKey();
								City city = list.get(position);
								System.out.println("..44."+position);
								//记录选取城市
								if(SwitchCityActivity.goFindActivity){
									
									// The activity is started before the preferences are written;
									// commit() is synchronous, so both values are stored before
									// this listener returns.
									startActivity(new Intent(SwitchCityActivity.this, PocoCBeautyMain.class));
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("citycode", list.get(position).getKey());
									editor.putString("cityname", list.get(position).getName());
									editor.commit();
								}else{
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("citycode", list.get(position).getKey());
									editor.putString("cityname", list.get(position).getName());
									editor.commit();
								}
								
								if(SwitchCityActivity.goFindActivity)
								{
									PocoCBeautyMain.main.mainToFirst(null);
									System.out.println("..finsh."+position);
								}else
								{
									if(Cons.issetATC){
										PocoCBeautyMain.main.mainToFirst(null);
									}else
									{
										PocoCBeautyMain.main.mainToFoundRes(null);
									}
									
								}
						}else if(position==10){
								if(Cons.isintent)
								{
									startActivity(new Intent(SwitchCityActivity.this, MoreCityActivity.class));
								}else
								{
									PocoCBeautyMain.main.mainToMoreCity(null);
								}
						}
			}
		});
        // The thread's looper runs GetCity off the main thread; onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        myHandler.post(new GetCity());
	}
	
    
    
    
     	/**
     	 * Replaces the list field with a fresh fixed list each time it runs; the last row, keyed
     	 * "222222", opens the more-cities screen rather than being a city.
     	 */
     	public class GetCity implements Runnable
     	{
     		
     		@Override
     		public void run() {
     			try {
     				// 支持的城市列表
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
     				
     				City cmore = new City();
     				cmore.setKey("222222");
     				cmore.setName("更多城市...");
     				list.add(cmore);
     				
     				if (list != null)
     					handler.sendEmptyMessage(CITY_SUCCESS);
     			} catch (Exception e) {
     				e.printStackTrace();
     				handler.sendEmptyMessage(401);
     			}
     			
     		}
         }

	 	@Override
	 	protected void onDestroy() {
	 		super.onDestroy();
	 		isrun = false;
	 		// Quitting the looper ends the HandlerThread started in onCreate; without this, the
	 		// thread would outlive the activity.
	 		myHandler.getLooper().quit();
	 	}

	    /**
	     * Created while the activity is constructed on the main thread, so handleMessage runs
	     * there and can touch views; the background runnables only send codes here.
	     */
	    Handler handler = new Handler()
		{
	    	
	    	
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					//显示数据
                	case CITY_SUCCESS:
                		//隐藏进度条
                		progressbar.setVisibility(View.GONE);
                		City more3 = new City();
                        more3.setKey("222222");
                        more3.setName("正在定位...");
                        // The placeholder uses the "222222" key so it cannot be picked until a
                        // real city replaces it.
                        list.add(0, more3);
        				adapter = new AdapterSwitchCityList(SwitchCityActivity.this,list);
        				cityListView.setAdapter(adapter);
        				cityListView.setVisibility(View.VISIBLE);
                        if(Cons.GPSCITYNAMEx!=null&&!Cons.GPSCITYNAMEx.equals("")){
                       		City city = new City();
            				city.setKey(Cons.GPSCITYIDx);
            				city.setName(Cons.GPSCITYNAMEx);
            				
            				// Replaces the placeholder in place, then asks the adapter to redraw.
            				list.remove(0);
            				list.add(0, city);
            				adapter.notifyDataSetChanged();
                        }else if(Cons.GPSCITYNAMEx==null||Cons.GPSCITYNAMEx.equals(""))
                        {
                        	if(Cons.GPS_LAT_DATA==null||Cons.GPS_LON_DATA==null){
                            	// With no cached coordinates, the lookup runs on a new thread
                            	// because it may make a network request.
                            	new Thread(new GetLocationByWifi()).start();                               		
                        		
                        	}else{
                        		GPSlat=Cons.GPS_LAT_DATA+"";
                        		GPSlog=Cons.GPS_LON_DATA+"";
                        		
                        		new Thread(new GetCityThread()).start();
                        	}
                        	

                        }
            			
                	break;
                	// Sent by GetCityThread after it stores the resolved city in Cons; whatever is
                	// in row 0 is swapped for that city.
                	case 9999:

        				City city = new City();
        				city.setKey(Cons.GPSCITYIDx);
        				city.setName(Cons.GPSCITYNAMEx);
        				list.remove(0);
            			list.add(0, city);
            			adapter.notifyDataSetChanged();
            			
                	break;
                	// The last network location was found; its coordinates are cached in Cons so a
                	// later visit can skip the lookup, and then the city is resolved.
                	case 6000:
        				Cons.GPS_LAT_DATA=location.getLatitude()+"";
        				Cons.GPS_LON_DATA=location.getLongitude()+"";
                		
                		GPSlat=location.getLatitude()+"";
                		GPSlog=location.getLongitude()+"";
                		new Thread(new GetCityThread()).start();
                		break;
                	// The Wi-Fi lookup succeeded; lat_wifi and lon_wifi were set on the request
                	// thread before this message was sent.
                	case 8000:
                		Cons.GPS_LAT_DATA=lat_wifi;
                		Cons.GPS_LON_DATA=lon_wifi;
                		
                		GPSlat=lat_wifi+"";
                		GPSlog=lon_wifi+"";
                		new Thread(new GetCityThread()).start();
                		break;
				}
			}
		};
		
		//定位求城市请求
		class GetCityThread implements Runnable
        {
            @Override
            public void run() {
            	ICity cityimlp = new CityImpl();
				try {
					City ciyt = cityimlp.switchCitybyGps2(GPSlat,GPSlog);
					System.out.println("--------"+ciyt.getName());
	                Cons.GPSCITYNAMEx=ciyt.getName();
					Cons.GPSCITYIDx=ciyt.getKey();
					handler.sendEmptyMessage(9999);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }

		class GetLocationByWifi implements Runnable {
			@Override
			public void run() {
				LocationManager locationManager = (LocationManager) SwitchCityActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				// Asks only the "network" provider for its last fix; if there is none, it falls
				// back to the Wi-Fi request, still on this thread.
				location = locationManager.getLastKnownLocation("network");
				if (location == null) {
					requestWIFILocation();
				} else {
					handler.sendEmptyMessage(6000);
				}
			}
		}
		
	    String lat_wifi;
		String lon_wifi;
		/**
		 * Sends the current connection's mac_address and ssid as a one-element "wifi_towers" array
		 * inside the request object. It runs on the GetLocationByWifi thread, so the blocking HTTP
		 * call stays off the main thread.
		 */
		private void requestWIFILocation(){
	        
	        
	        WifiManager wifiMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	        WifiInfo info = wifiMan.getConnectionInfo();
	        String mac = info.getMacAddress();
	        String ssid = info.getSSID();
	        JSONObject wifi = new JSONObject();
	        try {
	            wifi.put("mac_address", mac);
	            wifi.put("ssid", ssid);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        JSONArray array = new JSONArray();
	        array.put(wifi);
	        JSONObject object = createJSONObject("wifi_towers",array);
	        try {
	            requestLocation(object);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * A JSONException is swallowed, so the caller gets whatever fields were added before it.
	     */
	    private JSONObject createJSONObject(String arrayName,JSONArray array){
	        JSONObject object = new JSONObject();
	        try {
	            object.put("version", "1.1.0");
	            object.put("host", "maps.google.com");
	            object.put(arrayName, array);
	        } catch (JSONException e) {
	        }
	        return object;
	    }
	    
	    /**
	     * Posts the object as the request body; a missing "location", "latitude" or "longitude" in
	     * the reply throws JSONException to requestWIFILocation, and then no 8000 message is sent.
	     */
	    private void requestLocation(JSONObject object) throws JSONException{
	        
	        
	    
	        HttpClient client = new DefaultHttpClient();
	        HttpPost post = new HttpPost("http://www.google.com/loc/json");
	        StringEntity se = null;

	        try {
	            se = new StringEntity(object.toString());
	            post.setEntity(se);
	        } catch (UnsupportedEncodingException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            HttpResponse resp = client.execute(post);
	            HttpEntity entity = resp.getEntity();
	            BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
	            StringBuffer sb = new StringBuffer();
	            // Reads the whole body line by line, dropping the line breaks, before parsing it
	            // as one JSON object.
	            String result = br.readLine();
	            while(result != null){
	                sb.append(result);
	                result = br.readLine();
	            }
	            JSONObject json = new JSONObject(sb.toString());
	            json = json.getJSONObject("location");
	            lat_wifi=json.getDouble("latitude")+"";
	            lon_wifi=json.getDouble("longitude")+"";
                handler.sendEmptyMessage(8000);
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Runs on success and failure alike, releasing the client's connections.
	            client.getConnectionManager().shutdown();
	        }
	    }
	    
	    

		
		
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Cons.isdead makes this screen close as soon as it resumes; both flags are then reset
	    	// so the next instance is not closed as well.
	    	if(Cons.isdead)
	    	{
	    		
	    		this.finish();
	    		Cons.isintent = false;
	    		Cons.isdead = false;
	    	}
	    }
}
