/*
 * Hub screen of the restaurant-finding section: onCreate wires nine grid buttons, the search box,
 * the city switcher, the back button and the post button to other screens or to
 * PocoCBeautyMain.main, and most of them also write an event line through Tongji. A hint overlay
 * is shown until it is tapped, and that choice is kept in the show00 preferences. Each onResume
 * reads the city from the gpscitycode preferences, copies its code into FindSeachActivity.citycode
 * for later searches, and starts a GetAd thread. That thread posts the ad list to handler, which
 * shows the first ad and hides the ad area ten seconds later.
 */
package cn.garmevio.foodcamera.find_restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.BlogTabActivity;
import cn.garmevio.foodcamera.find_restaurant.ad.AdvertData;
import cn.garmevio.foodcamera.find_restaurant.ad.AdvertService;
import cn.garmevio.foodcamera.find_restaurant.collect.CollectActivity;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchMainActivity;
import cn.garmevio.foodcamera.find_restaurant.discover_list.DiscoverListActivity;
import cn.garmevio.foodcamera.find_restaurant.find_food.Find_atc_Activity;
import cn.garmevio.foodcamera.find_restaurant.foodWon.FoodWonActivity;
import cn.garmevio.foodcamera.find_restaurant.near.NearMainActivity;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService.ImageCallback;
import cn.garmevio.foodcamera.find_restaurant.resOrder.ResOrderMainActivity;
import cn.garmevio.foodcamera.init.SwitchCityActivity;
import cn.garmevio.tongji_poco.Tongji;

import java.util.ArrayList;
import java.util.List;

public class FindMainActivity extends Activity{

	private LinearLayout near,daohang;
	private TextView seach_text;
	private TextView switch_city;
	/**
	 * City preferences read in onResume under the keys citycode and cityname, both defaulting to
	 * an empty string.
	 */
	private SharedPreferences sp;
	Button btn01,btn02,btn03,btn04,btn05,btn06,btn07,btn08,btn09;
	GridView gridview;
	List<String> src_IDS;
	List<String> name;
	RelativeLayout adlay;
	ImageView adshow;
	/**
	 * Last ad list delivered to handler; only its first element is ever shown.
	 */
	ArrayList<AdvertData> addatas;
	private AsyncLoadImageService asyncImgLoader;
	/**
	 * Holds isshow, where "0" or a missing key means the show00 overlay is still to be displayed.
	 */
	private SharedPreferences sp_show00;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findres_main);
		sp_show00=getSharedPreferences("show00", Context.MODE_PRIVATE);
		// The default "0" makes the overlay appear whenever the key was never written; the click
		// handler stores "1" so later launches skip it.
		if(sp_show00.getString("isshow", "0").equals("0")){
			final LinearLayout showlay=(LinearLayout) 	findViewById(R.id.show00);
			showlay.setVisibility(View.VISIBLE);
			showlay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showlay.setVisibility(View.GONE);
					// commit() writes the flag at once, so the overlay stays hidden on the next
					// onCreate.
					sp_show00.edit().putString("isshow", "1").commit();
				}
			});
			
		}
		
		// Created here so it exists before onResume starts GetAd, whose result handler passes to
		// this loader.
		asyncImgLoader=new AsyncLoadImageService(this);
		adlay=(RelativeLayout) findViewById(R.id.adlay);
		adshow = (ImageView) findViewById(R.id.adshow);

		SwitchCityActivity.goFindActivity = false;// 进入美食页面后，把goFindActivity置为false
		sp = getSharedPreferences("gpscitycode", Context.MODE_PRIVATE); 

		btn01=(Button) findViewById(R.id.btn9_01);
		btn02=(Button) findViewById(R.id.btn9_02);
		btn03=(Button) findViewById(R.id.btn9_03);
		btn04=(Button) findViewById(R.id.btn9_04);
		btn05=(Button) findViewById(R.id.btn9_05);
		btn06=(Button) findViewById(R.id.btn9_06);
		btn07=(Button) findViewById(R.id.btn9_07);
		btn08=(Button) findViewById(R.id.btn9_08);
		btn09=(Button) findViewById(R.id.btn9_09);

		// The back button and the hardware back key in onKeyDown both route to mainToFirst on the
		// shared main instance instead of finishing this activity.
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PocoCBeautyMain.main.mainToFirst(null);
			}
		});
		
		Button send=(Button)findViewById(R.id.sendblog);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				PageStack.setStackInfo(2, new Object[]
						{ 4});
				Intent intent = new Intent(FindMainActivity.this, PocoCBeautyMain.class);
				intent.putExtra("PocoCBeautyMain_startby",  25);
				startActivity(intent);
			}
		});
		
		
		
		
		btn01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,NearMainActivity.class));
				// Each event line pairs an id with a time in whole seconds: 1234567890123 ms /
				// 1000 gives 1234567890, because integer division drops the remainder.
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109057&event_time="+System.currentTimeMillis()/1000);
			}
		});
		
		btn02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,SearchMainActivity.class));
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109057&event_time="+System.currentTimeMillis()/1000);
			}
		});
		btn03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,ResOrderMainActivity.class));
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109062&event_time="+System.currentTimeMillis()/1000);
			}
		});
		btn04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109097&event_time="+System.currentTimeMillis()/1000);
				
				startActivity(new Intent(FindMainActivity.this,DiscoverListActivity.class));
			}
		});
		btn05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109061&event_time="+System.currentTimeMillis()/1000);
				Intent intent = new Intent(FindMainActivity.this,FoodWonActivity.class);
				// This is the only grid button that passes an extra to the screen it opens.
				intent.putExtra("flag", true);
				startActivity(intent);

			}
		});
		btn06.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,Find_atc_Activity.class));
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109095&event_time="+System.currentTimeMillis()/1000);
			}
		});
		btn07.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,BlogTabActivity.class));
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109060&event_time="+System.currentTimeMillis()/1000);
			}
		});
		
		
		
		
		btn08.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation here goes through the main container, not through an Intent started
				// by this activity.
				PocoCBeautyMain.main.mainToTopicList(null);
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109065&event_time="+System.currentTimeMillis()/1000);
			}
		});
		
		
		btn09.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,CollectActivity.class));
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109080&event_time="+System.currentTimeMillis()/1000);
			}
		});
		seach_text=(TextView) findViewById(R.id.findres_seach);
		seach_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FindMainActivity.this,FindSeachActivity.class));
				Tongji.writeStrToFile(FindMainActivity.this, "event_id=109080&event_time="+System.currentTimeMillis()/1000);
			}
		});

		switch_city=(TextView) findViewById(R.id.switch_city);
		switch_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// City switching is delegated to the main container, and Cons.issetATC and
				// Cons.isintent are reset to false at the same time.
				PocoCBeautyMain.main.mainToSwitchCity();
				Cons.issetATC = false;
				Cons.isintent = false;
			}
		});

	}

	/**
	 * Runs after onCreate and again each time the screen returns, so the city label and
	 * FindSeachActivity.citycode follow any value saved in gpscitycode, and a new ad request
	 * starts every time. An empty cityname still produces the bracketed label, with an empty city
	 * part.
	 */
	protected void onResume() {
		super.onResume();
		FindSeachActivity.citycode = sp.getString("citycode", "");
		String cityname=sp.getString("cityname", "");
		switch_city.setText("找餐厅["+cityname+"站]");
		/**
		 * 获取广告信息
		 */
		new Thread(new GetAd()).start();
	}

	/**
	 * Consumes BACK by returning true after routing to mainToFirst; every other key falls through
	 * to Activity's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			PocoCBeautyMain.main.mainToFirst(null);
			r = true;
		}
		else
			r = super.onKeyDown(keyCode, event);

		return r;
	}

	/**
	 * 获取广告
	 */
	class GetAd implements Runnable {

		/**
		 * Runs off the UI thread and hands the list to the handler, which sets addatas and touches
		 * the views. A null or empty result throws at get(0), the exception is caught, message 0 is
		 * never sent, and the ad area is left as it was.
		 */
		public void run() {

			AdvertService advertService = new AdvertService(FindMainActivity.this);
			try {

				ArrayList<AdvertData> datas = advertService.getAdvertDatas("2277");
				System.out.println("广告"+datas.get(0).toString());
				handler.obtainMessage(0, datas).sendToTarget();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	/**
	 * Created on the UI thread together with the activity, so messages sent from the GetAd thread
	 * run here and can touch views. Message 0 carries the ad list; message 400 hides the ad area.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//显示广告
			case 0:
				addatas = (ArrayList<AdvertData>) msg.obj;
				if(addatas!=null){

					// GetAd only sends a list after its own get(0) call has succeeded, so element
					// 0 exists here.
					final AdvertData advert=addatas.get(0);
					if(advert.getFileUrl()!=null&&!advert.getFileUrl().equals(""))
					{
						// The URL is stored as the view's tag so imageLoaded can find the view by
						// tag; if no view under adlay carries that tag, the lookup returns null
						// and the bitmap is dropped.
						adshow.setTag(advert.getFileUrl());
						Bitmap bitmap=asyncImgLoader.loadBitmap(advert.getFileUrl(), new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								
								ImageView adImageView=(ImageView) adlay.findViewWithTag(advert.getFileUrl());
								if(adImageView!=null)
								{
									adImageView.setImageBitmap(imageBitmap);
									adlay.setVisibility(View.VISIBLE);
								}
								
								
							}
						}, false, false, Cons.showWidth);
						// The returned bitmap is shown right away, or the adtest drawable is shown
						// when loadBitmap returns null.
						if(bitmap==null)
							adshow.setImageResource( R.drawable.adtest);
						else
							adshow.setImageBitmap(bitmap);

						adshow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The click URL is parsed only when the ad is tapped, not when the
								// ad arrives.
								Uri uri = Uri.parse(advert.getClickUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						});
						
						
					}else
						adlay.setVisibility(View.GONE);


					// Scheduled for every list that arrives, even when the ad has no image: 10000
					// ms later case 400 hides adlay. Each onResume that receives a list adds
					// another timer.
					handler.sendEmptyMessageDelayed(400, 10000l);
				}
				break;
			case 400:
				adlay.setVisibility(View.GONE);
			break;
			default:
				break;
			}

		};
	};

}
