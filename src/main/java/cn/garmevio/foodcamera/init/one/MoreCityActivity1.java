/*
 * Shows a fixed list of 28 cities grouped under letter headers and lets the user pick one.
 * onCreate wires the back button, the search field and the alphabet strip, builds citys in display
 * order, then hands it to LAdapter. LAdapter draws each row from its City and, on a tap, saves
 * that city's key and name to the "gpscitycode" preferences and finishes. Touching the strip jumps
 * the list to the touched letter's first row and shows the letter in an overlay, which the handler
 * hides 1.5 s after the last touch. The back key and the back button both open SwitchCityActivity1
 * and finish.
 */
package cn.garmevio.foodcamera.init.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.init.City;

import java.util.ArrayList;
import java.util.List;

public class MoreCityActivity1 extends Activity {
	TextView citysearh;

	TextView tv, showabc;
	ListView listview;
	/**
	 * The order matters: the index bar's setSelection targets are hard-coded list indices, so
	 * inserting or moving a city shifts every jump target after it.
	 */
	List<City> citys;
	LAdapter adpter;
	private SharedPreferences sp;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	private LinearLayout viewMore;
	int[] myp = new int[26];

	// hides the letter overlay after the index bar was touched
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showabc.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key down event acts, so key repeats from holding the key do not
		// start SwitchCityActivity1 again; false is returned for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(this,SwitchCityActivity1.class);
			
			startActivity(intent);
			this.finish();
		}
		return false;
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.morecity);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MoreCityActivity1.this,
						SwitchCityActivity1.class);
				startActivity(i);
				finish();

			}
		});
		// The same private preferences file is written by the row click listener in LAdapter.
		sp = getSharedPreferences("gpscitycode", Context.MODE_PRIVATE);

		citysearh = (TextView) findViewById(R.id.city_seach);
		citysearh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i2 = new Intent(MoreCityActivity1.this,
						CitySeachActivity1.class);
				startActivity(i2);
				// The search screen replaces this one rather than stacking on top of it.
				finish();

			}
		});

		listview = (ListView) findViewById(R.id.listview);
		tv = (TextView) findViewById(R.id.abc);
		showabc = (TextView) findViewById(R.id.showabc);

		// The footer has only blank text and a hidden progress bar, so it adds empty space below
		// the last city. It is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("   ");
		listFooterProgressbar.setVisibility(View.GONE);

		listview.addFooterView(viewMore);

		// alphabet index bar: each letter is 25px high
		tv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println((int) (event.getY() / 25));
				showabc.setVisibility(View.VISIBLE);
				// The row is Y divided by 25 and truncated toward zero, so Y from -24 to 649 gives
				// 0..25 (A..Z). For example, Y=240 gives 9, which is J, and selects position 10.
				// Letters with no city (A, E, I, L, M, O, P, R, U, V) only change the overlay
				// text. A touch beyond the strip hits default, which leaves the overlay visible
				// with the previous letter.
				switch ((int) (event.getY() / 25)) {
				case 0:
					System.out.println("a");
					showabc.setText("A");
					break;
				case 1:
					System.out.println("b");
					// Each target is the citys index of the city carrying that letter's header,
					// e.g. 4 for D (东莞) and 26 for Z (珠海).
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
					listview.setSelection(26);
					break;
				default:
					break;
				}
				// Every touch event, moves included, replaces any pending hide with a new one 1.5 s
				// later, so only the latest hide stays pending.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1500);
				return true;
			}
		});

		// Only the first city of each letter gets setIsF, which marks the row that shows the
		// letter header. Bgres gives the row's place in its group: setitembg for a group of one
		// city, otherwise setitemtopbg, then setitemmidbg for inner rows, then setitembuttombg.
		citys = new ArrayList<City>();

		City ca1 = new City();
		ca1.setKey("101001001");
		ca1.setName("北京");
		ca1.setIsF("B");
		ca1.setBgres(R.drawable.setitembg);
		citys.add(ca1);

		City ca15 = new City();
		ca15.setKey("101022001");
		ca15.setName("成都");
		ca15.setIsF("C");
		ca15.setBgres(R.drawable.setitemtopbg);
		citys.add(ca15);

		City ca2 = new City();
		ca2.setKey("101008001");
		ca2.setName("长春");
		ca2.setBgres(R.drawable.setitemmidbg);
		citys.add(ca2);

		City ca3 = new City();
		ca3.setKey("101004001");
		ca3.setName("重庆");
		ca3.setBgres(R.drawable.setitembuttombg);
		citys.add(ca3);

		City ca4 = new City();
		ca4.setKey("101029011");
		ca4.setName("东莞");
		ca4.setIsF("D");
		ca4.setBgres(R.drawable.setitemtopbg);
		citys.add(ca4);

		City ca16 = new City();
		ca16.setKey("101009008");
		ca16.setName("大连");
		ca16.setBgres(R.drawable.setitembuttombg);
		citys.add(ca16);

		City ca5 = new City();
		ca5.setKey("101030001");
		ca5.setName("福州");
		ca5.setIsF("F");
		ca5.setBgres(R.drawable.setitemtopbg);
		citys.add(ca5);

		City ca6 = new City();
		ca6.setKey("101029049");
		ca6.setName("佛山");
		ca6.setBgres(R.drawable.setitembuttombg);
		citys.add(ca6);

		City ca7 = new City();
		ca7.setKey("101029001");
		ca7.setName("广州");
		ca7.setIsF("G");
		ca7.setBgres(R.drawable.setitembg);
		citys.add(ca7);

		City ca8 = new City();
		ca8.setKey("101017001");
		ca8.setName("杭州");
		ca8.setIsF("H");
		ca8.setBgres(R.drawable.setitembg);
		citys.add(ca8);

		City ca9 = new City();
		ca9.setKey("101010001");
		ca9.setName("济南");
		ca9.setIsF("J");
		ca9.setBgres(R.drawable.setitembg);
		citys.add(ca9);

		City ca10 = new City();
		ca10.setKey("101023001");
		ca10.setName("昆明");
		ca10.setIsF("K");
		ca10.setBgres(R.drawable.setitembg);
		citys.add(ca10);

		City ca11 = new City();
		ca11.setKey("101018001");
		ca11.setName("南昌");
		ca11.setIsF("N");
		ca11.setBgres(R.drawable.setitemtopbg);
		citys.add(ca11);

		City ca12 = new City();
		ca12.setKey("101017004");
		ca12.setName("宁波");
		ca12.setBgres(R.drawable.setitemmidbg);
		citys.add(ca12);

		City ca13 = new City();
		ca13.setKey("101012001");
		ca13.setName("南京");
		ca13.setBgres(R.drawable.setitembuttombg);
		citys.add(ca13);

		City ca14 = new City();
		ca14.setKey("101010002");
		ca14.setName("青岛");
		ca14.setIsF("Q");
		ca14.setBgres(R.drawable.setitembg);
		citys.add(ca14);

		City ca17 = new City();
		ca17.setKey("101003001");
		ca17.setName("上海");
		ca17.setIsF("S");
		ca17.setBgres(R.drawable.setitemtopbg);
		citys.add(ca17);

		City ca18 = new City();
		ca18.setKey("101012007");
		ca18.setName("苏州");
		ca18.setBgres(R.drawable.setitemmidbg);
		citys.add(ca18);

		City ca19 = new City();
		ca19.setKey("101029002");
		ca19.setName("深圳");
		ca19.setBgres(R.drawable.setitemmidbg);
		citys.add(ca19);

		City ca20 = new City();
		ca20.setKey("101009001");
		ca20.setName("沈阳");
		ca20.setBgres(R.drawable.setitembuttombg);
		citys.add(ca20);

		City ca21 = new City();
		ca21.setKey("101014001");
		ca21.setName("太原");
		ca21.setIsF("T");
		ca21.setBgres(R.drawable.setitemtopbg);
		citys.add(ca21);

		City ca22 = new City();
		ca22.setKey("101002001");
		ca22.setName("天津");
		ca22.setBgres(R.drawable.setitembuttombg);
		citys.add(ca22);

		City ca23 = new City();
		ca23.setKey("101019001");
		ca23.setName("武汉");
		ca23.setIsF("W");
		ca23.setBgres(R.drawable.setitemtopbg);
		citys.add(ca23);

		City ca24 = new City();
		ca24.setKey("101012002");
		ca24.setName("无锡");
		ca24.setBgres(R.drawable.setitembuttombg);
		citys.add(ca24);

		City ca25 = new City();
		ca25.setKey("101011001"); // 陕西's own key (it had 南京's)
		ca25.setName("陕西");
		ca25.setIsF("X");
		ca25.setBgres(R.drawable.setitembg);
		citys.add(ca25);

		City ca26 = new City();
		ca26.setKey("101012017");
		ca26.setName("扬州");
		ca26.setIsF("Y");
		ca26.setBgres(R.drawable.setitembg);
		citys.add(ca26);

		City ca27 = new City();
		ca27.setKey("101029003");
		ca27.setName("珠海");
		ca27.setIsF("Z");
		ca27.setBgres(R.drawable.setitemtopbg);
		citys.add(ca27);

		City ca28 = new City();
		ca28.setKey("101006001");
		ca28.setName("郑州");
		ca28.setBgres(R.drawable.setitembuttombg);
		citys.add(ca28);

		// List dividers are turned off because each row draws its own separator through its line
		// view.
		adpter = new LAdapter();
		listview.setDivider(null);
		listview.setDividerHeight(0);
		listview.setAdapter(adpter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cons.isdead is read on every resume, including the first; when it is set, this screen
		// closes at once.
		if (Cons.isdead) {
			finish();
		}
	}

	/**
	 * Binds citys to morecityitem rows. Background, separator and header visibility all come from
	 * the City at the given position.
	 */
	class LAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the City; code that needs the city reads citys
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			CustomView cv = null;
			// Views are looked up once per inflated row and cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				cv = new CustomView();
				convertView = LayoutInflater.from(MoreCityActivity1.this).inflate(
						R.layout.morecityitem, null);
				cv.textView = (TextView) convertView.findViewById(R.id.t);
				cv.textView2 = (TextView) convertView.findViewById(R.id.cityname);
				cv.line = (TextView) convertView.findViewById(R.id.line);
				cv.bglay = (LinearLayout) convertView.findViewById(R.id.cityitembglay);
				convertView.setTag(cv);
			} else {
				cv = (CustomView) convertView.getTag();
			}

			cv.textView2.setText(citys.get(position).getName());
			// A new listener is attached on every bind so that a recycled row captures its current
			// position, not the one it was first built for.
			cv.textView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Editor e = sp.edit();
					e.putString("citycode", citys.get(position).getKey());
					e.putString("cityname", citys.get(position).getName());
					// commit writes synchronously before finish. Nothing is started here, so the
					// activity below this one comes back to the front.
					e.commit();
					finish();

				}
			});
			cv.bglay.setBackgroundResource(citys.get(position).getBgres());

			// The separator shows under top and mid rows only, so the last row of a group and a
			// group of one have none; e.g. 长春 (mid) shows it and 重庆 (bottom) does not.
			if (citys.get(position).getBgres() == R.drawable.setitemtopbg
					|| citys.get(position).getBgres() == R.drawable.setitemmidbg) {
				cv.line.setVisibility(View.VISIBLE);
			} else {
				cv.line.setVisibility(View.GONE);
			}

			// A non-null letter shows the header above the first city of a group. Other rows must
			// hide it explicitly, because a recycled view may still show a header from its earlier
			// row.
			if (citys.get(position).getIsF() != null) {
				cv.textView.setVisibility(View.VISIBLE);
				cv.textView.setText(citys.get(position).getIsF());
			} else {
				cv.textView.setVisibility(View.GONE);
			}
			return convertView;
		}

		class CustomView {
			TextView textView, textView2;
			LinearLayout bglay;
			TextView line;
		}

	}

}
