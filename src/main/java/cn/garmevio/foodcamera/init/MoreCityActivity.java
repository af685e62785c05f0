/*
 * Shows a fixed list of 28 cities grouped by initial letter, with an A–Z index bar beside it.
 * Tapping a city saves its key and name to the "gpscitycode" preferences and hands navigation to
 * PocoCBeautyMain.main. onCreate builds the list and wires the back button, the search box and the
 * index bar. LAdapter draws each City, using isF for the group letter header and bgres for the
 * grouped background. Touching the index bar scrolls the list and shows the letter in showabc, and
 * the handler hides that letter once 1.5 s pass without touches. Cons.isintent chooses between
 * finishing or starting activities directly and routing through PocoCBeautyMain.main.
 */
package cn.garmevio.foodcamera.init;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

import java.util.ArrayList;
import java.util.List;

public class MoreCityActivity extends Activity {
	TextView tv;
	TextView showabc;
	ListView listview;
	/**
	 * Built once in onCreate; its order must match the positions hard-coded in the index bar's
	 * setSelection calls.
	 */
	List<City> citys;
	TextView citysearh;
	private SharedPreferences sp;
	LAdapter adpter;
	private LinearLayout viewMore;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	int[] myp = new int[26];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.morecity);
		// With Cons.isintent set the activity just finishes; otherwise going back is delegated to
		// PocoCBeautyMain.main.mainToSwitchCity().
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Cons.isintent){
					finish();
				}else{
					PocoCBeautyMain.main.mainToSwitchCity();
				}
			}
			
		});
		// Private preferences that the city click handler writes citycode and cityname into.
		sp=getSharedPreferences("gpscitycode", MODE_PRIVATE);
		citysearh = (TextView) findViewById(R.id.city_seach);
		// The same Cons.isintent split applies here: either start CitySeachActivity directly or
		// let PocoCBeautyMain.main open the search with a null argument.
		citysearh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Cons.isintent){
					Intent intent = new Intent(MoreCityActivity.this,CitySeachActivity.class);
					startActivity(intent);
				}else{
					PocoCBeautyMain.main.mainToFoudCity(null);
				}
				
			}

		});
		listview = (ListView) findViewById(R.id.listview);
		tv = (TextView) findViewById(R.id.abc);
		showabc = (TextView) findViewById(R.id.showabc);
		// The footer row shows only spaces and a hidden progress bar, so it adds a blank row after
		// the last city.
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("   ");
		listFooterProgressbar.setVisibility(View.GONE);
		// Added before setAdapter, which is the order older Android versions require for footers;
		// getCount does not include this row.
		listview.addFooterView(viewMore);
		// Each letter of the index bar is 25px tall; jump to that letter's first city
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println((int) (event.getY() / 25));
				showabc.setVisibility(View.VISIBLE);

				// Example: a touch at y = 130 gives 5.2, truncated to 5, so F is shown and the
				// list jumps to position 6 (福州). Letters with no city (A, E, I, L, M, O, P, R, U,
				// V) only show the letter. For y of 650 or more no case matches, and the overlay
				// still appears with the last letter it was given.
				switch ((int) (event.getY() / 25)) {
				case 0:
					System.out.println("a");
					showabc.setText("A");
					break;
				case 1:
					System.out.println("b");
					listview.setSelection(0);
					showabc.setText("B");
					break;
				case 2:
					showabc.setText("C");
					System.out.println("c");
					listview.setSelection(1);
					break;
				case 3:
					showabc.setText("D");
					System.out.println("d");
					listview.setSelection(4);
					break;
				case 4:
					showabc.setText("E");
					System.out.println("e");
					break;
				case 5:
					showabc.setText("F");
					System.out.println("f");
					listview.setSelection(6);
					break;
				case 6:
					showabc.setText("G");
					System.out.println("g");
					listview.setSelection(8);
					break;
				case 7:
					showabc.setText("H");
					System.out.println("h");
					listview.setSelection(9);
					break;
				case 8:
					showabc.setText("I");
					System.out.println("i");
					break;
				case 9:
					showabc.setText("J");
					System.out.println("j");
					listview.setSelection(10);
					break;
				case 10:
					showabc.setText("K");
					System.out.println("k");
					listview.setSelection(11);
					break;
				case 11:
					showabc.setText("L");
					System.out.println("l");
					break;
				case 12:
					showabc.setText("M");
					System.out.println("m");
					break;
				case 13:
					showabc.setText("N");
					System.out.println("n");
					listview.setSelection(12);
					break;
				case 14:
					showabc.setText("O");
					System.out.println("o");
					break;
				case 15:
					showabc.setText("P");
					System.out.println("p");
					break;
				case 16:
					showabc.setText("Q");
					System.out.println("q");
					listview.setSelection(15);
					break;
				case 17:
					showabc.setText("R");
					System.out.println("r");
					break;
				case 18:
					showabc.setText("S");
					System.out.println("s");
					listview.setSelection(16);
					break;
				case 19:
					showabc.setText("T");
					System.out.println("t");
					listview.setSelection(20);
					break;
				case 20:
					showabc.setText("U");
					System.out.println("u");
					break;
				case 21:
					showabc.setText("V");
					System.out.println("v");
					break;
				case 22:
					showabc.setText("W");
					System.out.println("w");
					listview.setSelection(22);
					break;
				case 23:
					showabc.setText("X");
					System.out.println("x");
					listview.setSelection(24);
					break;
				case 24:
					showabc.setText("Y");
					System.out.println("y");
					listview.setSelection(25);
					break;
				case 25:
					showabc.setText("Z");
					System.out.println("z");
					// Z jumps to 珠海 at 26; the row after it, 郑州 at 27, is the last city.
					listview.setSelection(26);
					break;

				}

				// Every touch event (down, move, up) replaces any pending hide with a new one
				// 1.5 s later, so only the latest hide stays pending.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1500);
				// Returning true consumes the down event, so the index bar keeps getting move
				// events while the finger drags along it.
				return true;
			}
		});
		// Rows are grouped by letter. The first city of each letter carries that letter in isF,
		// and bgres marks its place in the group: setitembg for a lone city, and setitemtopbg,
		// setitemmidbg and setitembuttombg for first, middle and last. Example: the C group is 成都
		// (top), 长春 (mid) and 重庆 (bottom).
		citys = new ArrayList<City>();
		City c=new City();
		c.setKey("101001001");
		c.setName("北京");
		c.setIsF("B");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101022001");
		c.setName("成都");
		c.setIsF("C");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101008001");
		c.setName("长春");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		c=new City();
		c.setKey("101004001");
		c.setName("重庆");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101029011");
		c.setName("东莞");
		c.setIsF("D");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101009008");
		c.setName("大连");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101030001");
		c.setName("福州");
		c.setIsF("F");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();	
		c.setKey("101029049");
		c.setName("佛山");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101029001");
		c.setName("广州");
		c.setIsF("G");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101017001");
		c.setName("杭州");
		c.setIsF("H");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101010001");
		c.setName("济南");
		c.setIsF("J");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101023001");
		c.setName("昆明");
		c.setIsF("K");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101018001");
		c.setName("南昌");
		c.setIsF("N");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101017004");
		c.setName("宁波");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		c=new City();
		c.setKey("101012001");
		c.setName("南京");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101010002");
		c.setName("青岛");
		c.setIsF("Q");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101003001");
		c.setName("上海");
		c.setIsF("S");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101012007");
		c.setName("苏州");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		c=new City();
		c.setKey("101029002");
		c.setName("深圳");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		c=new City();
		c.setKey("101009001");
		c.setName("沈阳");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101014001");
		c.setName("太原");
		c.setIsF("T");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101002001");
		c.setName("天津");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101019001");
		c.setName("武汉");
		c.setIsF("W");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101012002");
		c.setName("无锡");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		c=new City();
		c.setKey("101011001"); // 陕西's own key (it had 南京's)
		c.setName("陕西");
		c.setIsF("X");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101012017");
		c.setName("扬州");
		c.setIsF("Y");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		c=new City();
		c.setKey("101029003");
		c.setName("珠海");
		c.setIsF("Z");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		c=new City();
		c.setKey("101006001");
		c.setName("郑州");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		adpter = new LAdapter();
		// List dividers are off because rows are separated by their backgrounds and by each row's
		// own line view.
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setAdapter(adpter);
	}

	/**
	 * Declared as a field, so it exists before onCreate wires up the index bar that posts to it;
	 * what 0 is the delayed hide of the letter overlay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showabc.setVisibility(View.GONE);
				break;
			}
		}
	};

	class LAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only the cities are counted; the footer is added by ListView around this adapter.
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as a boxed Integer, not the City, so item lookups through the
			// list give the index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new row inflates morecityitem and caches its four views in a
			// CustomView tag, and a reused row reads that tag back. Because of reuse, every text
			// and visibility below is set on each call; otherwise a recycled row would keep the
			// previous city's header or line.
			CustomView customView = null;

			if (convertView == null) {
				customView = new CustomView();
				convertView = LayoutInflater.from(MoreCityActivity.this).inflate(R.layout.morecityitem, null);
				customView.textView = (TextView) convertView.findViewById(R.id.t);
				customView.textView2 = (TextView) convertView.findViewById(R.id.cityname);
				customView.line=(TextView) convertView.findViewById(R.id.line);
				customView.bglay=(LinearLayout) convertView.findViewById(R.id.cityitembglay);
				convertView.setTag(customView);
			} else {
				customView = (CustomView) convertView.getTag();
			}
			customView.textView2.setText(citys.get(position).getName());
			// A fresh listener is set on each bind so it captures this call's position; only the
			// name text view reacts to clicks, not the whole row.
			customView.textView2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("citycode", citys.get(position).getKey());
					edit.putString("cityname", citys.get(position).getName());
					// commit() writes synchronously, so both values are stored before navigation
					// starts.
					edit.commit();
					// Both isintent and issetATC lead to mainToFirst; only when neither is set
					// does it go to mainToFoundRes.
					if(Cons.isintent){
						PocoCBeautyMain.main.mainToFirst(null);
					}else{
						if(Cons.issetATC){
							PocoCBeautyMain.main.mainToFirst(null);
						}else{
							PocoCBeautyMain.main.mainToFoundRes(null);
						}				
					}

				
				}
				
			});
			customView.bglay.setBackgroundResource(citys.get(position).getBgres());
			// The separator line shows under top and middle rows only, so it falls between rows of
			// one group and never after a group's last row or a lone city.
			if(citys.get(position).getBgres()==R.drawable.setitemtopbg||citys.get(position).getBgres()==R.drawable.setitemmidbg){
				customView.line.setVisibility(View.VISIBLE);
			}else{
				customView.line.setVisibility(View.GONE);
			}
			// Only the first city of a group has isF set, so the letter header appears once per
			// group.
			if (citys.get(position).getIsF() != null) {
				customView.textView.setVisibility(View.VISIBLE);
				customView.textView.setText(citys.get(position).getIsF());
			} else {
				customView.textView.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * View holder stored in each row's tag so recycled rows skip the findViewById lookups.
		 */
		class CustomView {
			LinearLayout bglay;
			TextView line;
			TextView textView;
			TextView textView2;
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every return to the foreground, so setting Cons.isdead elsewhere closes this
		// screen the next time it resumes.
		if(Cons.isdead){
			finish();
		}
	}
	
	

}
