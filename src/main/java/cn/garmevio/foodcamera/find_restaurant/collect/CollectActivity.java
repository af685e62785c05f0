/*
 * Shows two lists of saved restaurants in one ListView: one loaded from CacheDbService (the mycoll
 * tab) and one from CacheDbService2 (the myzuiji tab). Each loader reads the database on a worker
 * thread, stores the result in restaurants or restaurants_zuijin, and posts a message to handler.
 * The handler copies that list into show_restaurants, which the adapter renders, and sets iszuijin
 * so that later delete, clear and resume actions use the matching service. The right button
 * switches, through flag, between a selection mode that shows a checkbox on each row and a pass
 * that deletes the checked rows and reloads.
 */
package cn.garmevio.foodcamera.find_restaurant.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.collect.dao.CacheDbService;
import cn.garmevio.foodcamera.find_restaurant.collect.dao2.CacheDbService2;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;
import cn.garmevio.tongji_poco.Tongji;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏、最近浏览
 */
public class CollectActivity extends Activity {
	
	/**
	 * Favourites as last read from cService. getData replaces the object, getDataRe refills it in
	 * place, and onResume sets it to null while the other tab is active.
	 */
	private ArrayList<Restaurant> restaurants;
	/**
	 * Holds getDataRe's fresh read until it is copied into restaurants.
	 */
	private ArrayList<Restaurant> restaurantsRe;
	private ArrayList<Restaurant> restaurants2;
	/**
	 * Recently viewed list, read from cService2 by getData2.
	 */
	private ArrayList<Restaurant> restaurants_zuijin;
	
	// 列表
	private ListView lView;
	/**
	 * Reads show_restaurants only; the handler refreshes it after each change to that list.
	 */
	private CollectAdapt cAdapt;
	// 标题
	private TextView textView;
	// 收藏服务
	private CacheDbService cService;
	// 返回
	private Button leftButton;
	// 功能
	private Button rightButton;
	// 进度条布局
	private LinearLayout progress_layout;
	// 删除的FLAG
	private Boolean flag = true;
	// 列表底部的清空记录
	LinearLayout viewMore;
	public TextView myfoottext;
	/**
	 * The list the adapter shows. Handler messages 1 and 4 clear it and copy one source list into
	 * it, so the adapter keeps the same object across tab switches.
	 */
	private ArrayList<Restaurant> show_restaurants;
	private CacheDbService2 cService2;
	private TextView mycoll;
	private TextView myzuiji;
	/**
	 * Set to true by handler message 4 and to false by message 1. It picks the list and service
	 * used by the right button, cleanAll and onResume.
	 */
	private boolean iszuijin=false;
	

	/**
	 * 初始化控件
	 */
	void initView() {

		mycoll = (TextView) findViewById(R.id.mycoll);
		myzuiji = (TextView) findViewById(R.id.myzuiji);
		leftButton = (Button) findViewById(R.id.back_button);
		rightButton = (Button) findViewById(R.id.top_rightbtn);
		rightButton.setVisibility(View.VISIBLE);
		
		rightButton.setText("管理");
		textView = (TextView) findViewById(R.id.show_title);
		lView = (ListView) findViewById(R.id.listview);
		lView.setDivider(null);
		lView.setDividerHeight(0);
		// The list stays hidden behind the progress layout until handler message 1 or 4 shows it.
		lView.setVisibility(View.GONE);

		progress_layout = (LinearLayout) findViewById(R.id.progressbar_layout);
		progress_layout.setVisibility(View.VISIBLE);
		
		// The footer's text starts blank and is set by the handler once the loaded size is known.
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.res_clean_list_footer, null);
		myfoottext = (TextView)viewMore.findViewById(R.id.clean_list_footer_text);
		myfoottext.setText(" ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_list);

		initView();

		
		show_restaurants = new ArrayList<Restaurant>();
		cAdapt = new CollectAdapt(this,handler);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		lView.addFooterView(viewMore);
		lView.setAdapter(cAdapt);

		cService = new CacheDbService(this);
		cService2 = new CacheDbService2(this);

		
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// First press: mark every row of the active list visible, so getView swaps the
				// tel/map buttons for a checkbox. Second press: remove the checked rows through
				// the matching service, then reload.
				if (flag == true) {
					if(iszuijin){
						for (int i = 0; i < restaurants_zuijin.size(); i++) {
							restaurants_zuijin.get(i).setVisibility(true);
							// Posts one message per row; message 2 only calls
							// notifyDataSetChanged.
							handler.sendEmptyMessage(2);
						}
					}else{
						for (int i = 0; i < restaurants.size(); i++) {
							restaurants.get(i).setVisibility(true);
							handler.sendEmptyMessage(2);
						}
					}
					rightButton.setText("删除");
					flag = false;
				} else {
					if(iszuijin){
						for (int i = 0; i < restaurants_zuijin.size(); i++) {
							Restaurant restaurantTemp = restaurants_zuijin.get(i);
							if(restaurantTemp.isChecked()){
								System.out.println(i+""+restaurantTemp.getTitle());
								// The id is passed to the service as a String.
								cService2.removeReView2(String.valueOf(restaurantTemp.getId()));
							}
						}
						getData2();
					}else{
						for (int i = 0; i < restaurants.size(); i++) {
							Restaurant restaurantTemp = restaurants.get(i);
							if(restaurantTemp.isChecked()){
								System.out.println(i+""+restaurantTemp.getTitle());
								cService.removeReView(String.valueOf(restaurantTemp.getId()));
							}
						}
						getDataRe();
					}
					rightButton.setText("管理");
					flag= true;
				}
			}
		});
		
		mycoll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching tabs always returns to normal mode before loading.
				rightButton.setText("管理");
				flag= true;
				getData();
				// 配置文本的颜色
				myzuiji.setTextColor(Color.parseColor("#7B7B7B"));
				mycoll.setTextColor(Color.parseColor("#FFFFFF"));
				// 配置背景颜色
				myzuiji.setBackgroundResource(R.drawable.res_details_b);
				mycoll.setBackgroundResource(R.drawable.res_details_a);
			}
		});
		
		myzuiji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightButton.setText("管理");
				flag= true;
				// Sends Tongji an event string with this id and the current time in whole seconds
				// (milliseconds divided by 1000).
				Tongji.writeStrToFile(CollectActivity.this, "event_id=109099&event_time="+
						System.currentTimeMillis() / 1000L);
				getData2();
				// 配置文本的颜色
				mycoll.setTextColor(Color.parseColor("#7B7B7B"));
				myzuiji.setTextColor(Color.parseColor("#FFFFFF"));
				// 配置背景颜色
				mycoll.setBackgroundResource(R.drawable.res_details_b);
				myzuiji.setBackgroundResource(R.drawable.res_details_a); 
			}
		});
		
		viewMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
 System.out.println("清除所有记录啊，哇哈哈");
 dialog();
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there. The loaders only assign fields on
	 * worker threads and post here, keeping all view updates on the main thread. Message 1 shows
	 * favourites, 2 refreshes rows, 3 refreshes and shows the list, and 4 shows the recent list.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(restaurants!=null){
                   if(restaurants.size()>0){
                	 myfoottext.setText("清空我的收藏");
                 }else{
                	 myfoottext.setText("暂时没有收藏");
                 }
				}else{ 
					System.out.println("??????????****************???????");
					myfoottext.setText("暂时没有收藏");
				}
				
				// Clearing and refilling keeps show_restaurants the same object that the adapter
				// reads.
				show_restaurants.clear();
				progress_layout.setVisibility(View.GONE);
				lView.setVisibility(View.VISIBLE);
				if(restaurants!=null){
					show_restaurants.addAll(restaurants);
				}
				cAdapt.notifyDataSetChanged();
				iszuijin = false;
				cAdapt.notifyDataSetChanged();
				break;
			case 2:
				cAdapt.notifyDataSetChanged();
				break;
			case 3:
				cAdapt.notifyDataSetChanged();
				lView.setVisibility(View.VISIBLE);
				break;
			case 4:
				// An empty or null list gets the "no records" footer text, and the list is left
				// empty.
				if(restaurants_zuijin!=null&&restaurants_zuijin.size()>0){
					myfoottext.setText("清空最近浏览记录");
				}else{
					myfoottext.setText("暂时没有浏览记录");
				}
				show_restaurants.clear();
				progress_layout.setVisibility(View.GONE);
				lView.setVisibility(View.VISIBLE);
				if(restaurants_zuijin!=null){
					show_restaurants.addAll(restaurants_zuijin);
				}
				cAdapt.notifyDataSetChanged();
				iszuijin = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取我的收藏
	 */
	void getData() {
		// Runs the database read off the main thread. The new list becomes visible to the adapter
		// only after handler message 1 copies it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				restaurants = cService.getReviewRestaurant();
				
				handler.sendEmptyMessage(1);
			}
		}).start();

	}
	/**
	 * Refills the existing restaurants object rather than replacing it, so restaurants must be
	 * non-null. The list is cleared and refilled only when the read returned rows.
	 */
	void getDataRe(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				restaurantsRe = cService.getReviewRestaurant();
				restaurants.clear();
				if (restaurantsRe.size() > 0) {
					restaurants.clear();
					restaurants.addAll(restaurantsRe);
				} 
				handler.sendEmptyMessage(1);
			}
		}).start();
		
		// Runs on the calling thread right after the worker starts, so it sees whatever
		// restaurants holds at that moment. Handler message 1 sets the text again after the load.
		if(restaurants!=null&&restaurants.size()>0){
			myfoottext.setText("清空我的收藏");
		}else{
			myfoottext.setText("暂时没有收藏");
		}
	}
	
	void getData2(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				restaurants_zuijin = cService2.getReviewRestaurant2();
				handler.sendEmptyMessage(4);
			}
		}).start();
	}
	/**
	 * 清空当前列表的所有记录
	 */
	void cleanAll() {
		// The worker thread removes every row of the active list, empties the local copy, and then
		// calls the matching loader, which starts its own thread and posts the refresh.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(iszuijin){
					cService2.removeAllReView2(restaurants_zuijin);
					restaurants_zuijin.clear();
					getData2();
				}else{
					cService.removeAllReView(restaurants);
					restaurants.clear();
					getData();
				}
			}
		}).start();
	}

	/**
	 * 列表适配器
	 * 
	 */
	class CollectAdapt extends BaseAdapter {
		public final class ViewHolderItem {
			LinearLayout coll_tel_map;
			public Button map;
			public Button tel;
			public TextView title;
			public CheckBox checkBox;
			public ImageView image;
			public TextView average;
			public TextView dish;
			public TextView circle;
			public ImageView join;
			public ImageView pepsi;
			public ImageView discount;
			public TextView distance;
			public LinearLayout layout;
		}

		private static final String TAG = "SearchResultListAdapter";
		private Context context;
		private Handler handler;

		public CollectAdapt(Context context,Handler handler) {
			this.context = context;
			this.handler = handler;
		}

		@Override
		public int getCount() {
			// The count comes from show_restaurants, not from either source list.
			return show_restaurants.size();
		}

		@Override
		public Object getItem(int position) {
			return show_restaurants.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolderItem holder;
			// A recycled view reuses the holder stored in its tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null) {
				holder = new ViewHolderItem();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.collect_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				TextPaint tp = holder.title.getPaint(); 
				tp.setFakeBoldText(true);
				holder.coll_tel_map =(LinearLayout)convertView.findViewById(R.id.collect_tel_map);
				holder.tel = (Button) convertView.findViewById(R.id.res_coll_tel);
				holder.map = (Button) convertView.findViewById(R.id.res_coll_map);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.del_checkbox);
				holder.image = (ImageView) convertView.findViewById(R.id.star);
				holder.average = (TextView) convertView.findViewById(R.id.average);
				holder.dish = (TextView) convertView.findViewById(R.id.dish);
				holder.circle = (TextView) convertView.findViewById(R.id.circle);
				holder.join= (ImageView) convertView.findViewById(R.id.join);
				holder.pepsi= (ImageView) convertView.findViewById(R.id.pepsi);
				holder.discount= (ImageView) convertView.findViewById(R.id.discount);
				holder.distance= (TextView) convertView.findViewById(R.id.distance);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.collect_layout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderItem) convertView.getTag();
			}

			final Restaurant res = show_restaurants.get(position);
			// Titles longer than 18 characters are cut. A 20-character title shows its first 18
			// characters followed by "...".
			if(res.getTitle().length()>18){
				holder.title.setText(res.getTitle().substring(0, 18)+"...");
			}else{
				holder.title.setText(res.getTitle());
			}
			if(res.getVouch()==1){
			    holder.join.setVisibility(View.VISIBLE);
			}else{ holder.join.setVisibility(View.GONE);}
			if(res.getPepsi()==1){
			    holder.pepsi.setVisibility(View.VISIBLE);
			}else{holder.pepsi.setVisibility(View.GONE);}
			if(res.getDiscount()==1){
				holder.discount.setVisibility(View.VISIBLE);
			}else{ holder.discount.setVisibility(View.GONE);}
			// The star string is parsed as an int: 1 to 5 choose x1 to x5, and any other number
			// chooses x0. A non-numeric value makes parseInt throw NumberFormatException.
			int star =Integer.parseInt(res.getStar());
			switch (star) {
			case 1:
				holder.image.setImageResource(R.drawable.x1);
				break;
			case 2:
				holder.image.setImageResource(R.drawable.x2);
				break;
			case 3:
				holder.image.setImageResource(R.drawable.x3);
				break;
			case 4:
				holder.image.setImageResource(R.drawable.x4);
				break;
			case 5:
				holder.image.setImageResource(R.drawable.x5);
				break;

			default:
				holder.image.setImageResource(R.drawable.x0);
				break;
			}
			holder.average.setText("人均："+res.getAverage());
			holder.dish.setText(res.getDish());
			holder.circle.setText(res.getArea());
			// Distance is shown only when the adapter's context class name contains
			// "NearActivity". Here the context is CollectActivity.
			if(context.getClass().toString().contains("NearActivity")){
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(res.getDistance()+"米");
			}
			// In selection mode the checkbox replaces the tel/map buttons. Outside it, the model's
			// checked state is reset, so leaving selection mode drops earlier selections.
			if(res.isVisibility()){
				holder.checkBox.setVisibility(View.VISIBLE); 
				holder.coll_tel_map.setVisibility(View.GONE);
				if(res.isChecked()){
					holder.checkBox.setChecked(true);
				}else{
					holder.checkBox.setChecked(false);
				}
			}else{
				holder.checkBox.setVisibility(View.GONE);
				holder.coll_tel_map.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(false);
				res.setChecked(false);
			}
			// Listeners are set again on every bind, so a recycled view toggles the Restaurant it
			// currently shows.
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(res.isChecked()){
						res.setChecked(false);
					}else{
						res.setChecked(true);
					}
					
				}
			});
			holder.tel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialer opens when the number has 11 or 12 characters, or when it matches
					// this pattern: 13 or 15 plus any digit, or 18 plus one of the listed
					// characters, then 4 to 8 digits. For example, "13812345678" has 11 characters
					// and is dialed. ACTION_DIAL only fills in the dialer; it does not place the
					// call.
					String marchs = "^(13[0-9]|15[0-9]|18[7|8|9|6|5])\\d{4,8}$";//正则表达式
					if(res.getTel()!=null){
						if(res.getTel().length()==11||res.getTel().length()==12||res.getTel().matches(marchs)){
							Uri callUri = Uri.parse("tel:"+ res.getTel());
							Intent returnIt = new Intent(Intent.ACTION_DIAL,callUri);
							startActivity(returnIt);
						}
					}
				}
			});
			holder.map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The location is split on commas, and its first two parts go into the geo
						// URI. A null location or fewer than two parts throws, and the catch below
						// shows a toast instead.
						String [] locations =res.getLocation().split(",");
						if(checkGoogleMap()){
							Intent map =new Intent(Intent.ACTION_VIEW,Uri.parse("geo:"+locations[0]+","+locations[1]+"?q="+res.getTitle()));
							map.addFlags(0);
							// The explicit class targets the Maps app when checkGoogleMap finds it
							// installed. Otherwise a web map URL is opened.
							map.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
							startActivity(map);
						}else{
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&" + "q="+locations[0]+","+locations[1]));
							it.addFlags(0);
							startActivity(it);
						}
					} catch (Exception e) {
						Toast.makeText(CollectActivity.this, "暂无该餐厅地理信息", Toast.LENGTH_LONG).show();
					}
				}
			});
			holder.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					  
					System.out.println("---------------->");
					// Row taps open the detail screen only in normal mode (flag true). The
					// Restaurant goes in as an extra, so it must be Serializable or Parcelable.
					if(flag){
						Intent intent = new Intent(CollectActivity.this, ResDetailActivity.class);
						intent.putExtra("resdata", res);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Scans every installed package for the Maps package name, skipping entries whose versionName
	 * is null, and stops at the first match.
	 */
	protected boolean checkGoogleMap() {
		boolean isInstallGMap = false;
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (p.versionName == null) {
				continue;
			}
			if ("com.google.android.apps.maps".equals(p.packageName)) {
				isInstallGMap = true; 
				break;
			} 
		}
		return isInstallGMap;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate. iszuijin starts false, so favourites load first;
		// later it reloads whichever tab was last shown and nulls the other tab's list.
		if(iszuijin){
      		getData2();
      		restaurants = null;
		}else{
			getData();
			restaurants_zuijin = null;
		}
	}
	
	/**
	 * The positive button dismisses the dialog and runs cleanAll on the active list. The negative
	 * button only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否要清除所有记录？");
		builder.setTitle("清空列表");
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cleanAll();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
