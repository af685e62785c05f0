/*
 * A city picker screen: it builds an in-memory catalogue of cities, each with a key, a display
 * name, a search string and layout hints. Each edit of the input starts a worker thread that
 * filters the catalogue by substring and posts the matches, tagged with their query, to a
 * main-thread handler. The handler refills the shown list only if that query still equals the
 * input text. Tapping a row saves its key and name to the "gpscitycode" preferences and closes the
 * screen, while the back button and back key open MoreCityActivity1 instead. A separate pull
 * parser turns restaurant XML into Seachkey objects.
 */
package cn.garmevio.foodcamera.init.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Seachkey;
import cn.garmevio.foodcamera.init.City;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CitySeachActivity1 extends Activity{
	public static String citycode ="";
	private EditText et;
	private Button go_search;
	private List<City> skshow;
	private ListView reskeylist;
	/**
	 * True while the input is empty; the handler drops every result while it is set, so a filter
	 * that finishes after the user clears the box cannot refill the list.
	 */
	private boolean show_zuijin =true;
	private SharedPreferences sp;
	private List<String> keyDB;
	/**
	 * The full catalogue, filled once in onCreate; the filter threads only read it afterwards.
	 */
	List<City> citys;
	ListAdapter listadapter;
	/**
	 * The very list object handed to ListAdapter, so clearing and refilling it in the handler and
	 * then notifying is how the rows change; it is only modified on the main thread.
	 */
	private List<City> sk_adapter;
	private TextView seach_grey;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press (repeat count 0) acts, so holding the key does
		// not launch the other screen repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			startActivity(new Intent(this,MoreCityActivity1.class));
			this.finish();
		}
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_seach);
		citys = new ArrayList<City>();
		// Private preferences file that the row click writes "citycode" and "cityname" into.
		sp=this.getSharedPreferences("gpscitycode",MODE_PRIVATE);
		// Entries are grouped by initial letter. The first city of each group carries the letter
		// via setIsF. A single-city group uses setitembg, while larger groups run from
		// setitemtopbg through setitemmidbg to setitembuttombg. Each search key joins the Chinese
		// name with its initials in both cases, e.g. "成都CDcd", so typing "成", "CD" or "cd" all
		// match.
		City c = new City();
        c.setKey("101001001");//北京
        c.setName("北京");
        c.setIsF("B");
        c.setBgres(R.drawable.setitembg);
        c.setSerkey("北京BJbj");
        citys.add(c);
        c = new City();
        c.setKey("101022001");//成都
        c.setName("成都");
        c.setIsF("C");
        c.setBgres(R.drawable.setitemtopbg);
        c.setSerkey("成都CDcd");
        citys.add(c);
        c = new City();
        c.setKey("101008001"); //长春
        c.setName("长春");
        c.setSerkey("长春CCcc");
        c.setBgres(R.drawable.setitemmidbg);
        citys.add(c);
        c = new City();
        c.setKey("101004001");//重庆
        c.setName("重庆");
        c.setSerkey("重庆CQcq");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
        c = new City();
        c.setKey("101029011");//东莞
        c.setName("东莞");
        c.setIsF("D");
        c.setSerkey("东莞DGdg");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101009008");//大连
        c.setName("大连");
        c.setSerkey("大连DLdl");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
        c = new City();
        c.setKey("101030001");//福州
        c.setName("福州");
        c.setSerkey("福州FZfz");
        c.setIsF("F");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101029049");//佛山
        c.setName("佛山");
        c.setSerkey("佛山FSfs");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
		c = new City();
        c.setKey("101029001");//广州
        c.setName("广州");
        c.setSerkey("广州GZgz");
        c.setIsF("G");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101017001");//杭州
        c.setName("杭州");
        c.setSerkey("杭州HZhz");
        c.setIsF("H");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101010001");//济南
        c.setName("济南");
        c.setSerkey("济南JNjn");
        c.setIsF("J");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101023001");//昆明
        c.setName("昆明");
        c.setSerkey("昆明KMkm");
        c.setIsF("K");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101018001");//南昌
        c.setName("南昌");
        c.setSerkey("南昌NCnc");
        c.setIsF("N");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101017004");//宁波
        c.setName("宁波");
        c.setSerkey("宁波NBnb");
        c.setBgres(R.drawable.setitemmidbg);
        citys.add(c);
        c = new City();
        c.setKey("101012001");//南京
        c.setName("南京");
        c.setSerkey("南京NJnj");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
        c = new City();
        c.setKey("101010002");//青岛
        c.setName("青岛");
        c.setSerkey("青岛QDqd");
        c.setIsF("Q");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101003001");//上海
        c.setName("上海");
        c.setSerkey("上海SHsh");
        c.setIsF("S");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101012007");//苏州
        c.setName("苏州");
        c.setSerkey("苏州SZsz");
        c.setBgres(R.drawable.setitemmidbg);
        citys.add(c);
        c = new City();
        // Shares "SZsz" with 苏州, so typing "sz" matches both cities.
        c.setKey("101029002");//深圳
        c.setName("深圳");
        c.setSerkey("深圳SZsz");
        c.setBgres(R.drawable.setitemmidbg);
        citys.add(c);
        c = new City();
        c.setKey("101009001");//沈阳
        c.setName("沈阳");
        c.setSerkey("沈阳SYsy");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
        c = new City();
        c.setKey("101014001");//太原
        c.setName("太原");
        c.setSerkey("太原TYty");
        c.setIsF("T");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101002001");//天津
        c.setName("天津");
        c.setSerkey("天津TJtj");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
        c = new City();
        c.setKey("101019001");//武汉
        c.setName("武汉");
        c.setSerkey("武汉whWH");
        c.setIsF("W");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101012002");//无锡
        c.setName("无锡");
        c.setSerkey("无锡WXwx");
        c.setBgres(R.drawable.setitembuttombg);
        citys.add(c);
        c = new City();
        c.setKey("101011001");//陕西 (its own key; it had 南京's)
        c.setName("陕西");
        c.setSerkey("陕西XXxx");
        c.setIsF("X");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101012017");//扬州
        c.setName("扬州");
        c.setSerkey("扬州YZyz");
        c.setIsF("Y");
        c.setBgres(R.drawable.setitembg);
        citys.add(c);
        c = new City();
        c.setKey("101029003");//珠海
        c.setName("珠海");
        c.setIsF("Z");
        c.setSerkey("珠海ZHzh");
        c.setBgres(R.drawable.setitemtopbg);
        citys.add(c);
        c = new City();
        c.setKey("101006001");//郑州
        c.setName("郑州");
        c.setSerkey("郑州ZZzz");
        c.setBgres(R.drawable.setitembuttombg);
    	citys.add(c);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CitySeachActivity1.this,MoreCityActivity1.class));
				CitySeachActivity1.this.finish();
			}
		});
		seach_grey=(TextView)findViewById(R.id.seach_grey);
		// Kept hidden at start and hidden again whenever the text becomes non-empty.
		seach_grey.setVisibility(View.GONE);
		go_search=(Button)findViewById(R.id.go_seach);
		skshow = new ArrayList<City>();
		sk_adapter=new ArrayList<City>();
		
		reskeylist = (ListView)findViewById(R.id.reskeylist);
		reskeylist.setDivider(null);
		reskeylist.setDividerHeight(0);
		listadapter = new ListAdapter(sk_adapter, CitySeachActivity1.this);
		reskeylist.setAdapter(listadapter);
		
		et = (EditText) findViewById(R.id.seachinput);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println(">>>"+s);
				// Clearing the text sets the flag without emptying the list, so the last matches
				// stay on screen.
				if(s.length() == 0) {
					show_zuijin=true;
				} else {
					show_zuijin = false;
					String st = s.toString();
					new Thread(new GetKeyfromNet(st)).start();//后台线程中按关键词筛选城市
				
					seach_grey.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		reskeylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				reskeylist.getCount();
	            SharedPreferences.Editor editor=sp.edit();
	            // position indexes sk_adapter, the list behind the rows, so the saved key and name
	            // belong to the tapped row; commit writes synchronously before finish.
	            editor.putString("citycode",sk_adapter.get(position).getKey());
	            editor.putString("cityname",sk_adapter.get(position).getName());
            	editor.commit();
				CitySeachActivity1.this.finish();
			}
		});
		
		go_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input shows a prompt, and non-empty input with no matches shows a toast
				// naming the text; with matches nothing further happens, since they are already
				// listed. As filtering is asynchronous, sk_adapter may still hold the previous
				// query's results.
				if(!et.getText().toString().equals("")) {
					if(sk_adapter.size()>0){

					}
					else
					{
						Toast.makeText(CitySeachActivity1.this, "暂无"+et.getText().toString().toString()+"城市数据，请重新输入", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					Toast.makeText(CitySeachActivity1.this, "请输入关键词搜索", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
	}
	
	/**
	 * Filters the catalogue for one query on a worker thread and reports the matches through
	 * handler.
	 */
	class GetKeyfromNet implements Runnable {

		private String key;

		public GetKeyfromNet(String key) {
			this.key = key;
		}

		/**
		 * Runs on a new thread per keystroke, and every thread fills its own result list, sent
		 * with its key to handler. It only reads citys and never touches the adapter's list; the copy into sk_adapter
		 * happens on the main thread in handler.
		 */
		public void run() {
			try {
				List<City> found = new ArrayList<City>();
				for(int i=0;i<citys.size();i++)
				{
					// contains is case-sensitive; holding both cases in the search key is what
					// makes "BJ" and "bj" both find 北京. An empty key never gets here, because
					// empty text starts no thread.
					if(citys.get(i).getSerkey().contains(key))
					{
						found.add(citys.get(i));
					}
				}
				// The matches travel as obj and the query in the data bundle, so the handler can
				// tell whether they are still current.
				Message m = handler.obtainMessage(0x00, found);
				m.getData().putString("key", key);
				handler.sendMessage(m);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so it binds to the main looper and
	 * handleMessage runs where touching sk_adapter and the adapter is allowed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x00:
				@SuppressWarnings("unchecked")
				List<City> found = (List<City>) msg.obj;
				String key = msg.getData().getString("key");
				// Applies a result only while the box is non-empty and its query equals the
				// current text; anything else is stale and is dropped.
				if (!show_zuijin && key != null && key.equals(et.getText().toString())) {
					if(found!=null){
						sk_adapter.clear();
						sk_adapter.addAll(found);
						listadapter.notifyDataSetChanged();
					}
				} 
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Reads UTF-8 XML and returns one Seachkey per closing restaurant tag, built from the latest
	 * id, title and address text seen. These three values carry over between records until a later
	 * tag overwrites them, so a record lacking one gets the previous record's value.
	 */
	public List<Seachkey> parseXML2(InputStream inputStream) throws Exception {

		/**
		 * 这个类的步骤： 1--判断开始节点还是结束节点 2--如果开始节点，利用Pull解析器解析开始节点里面的内容（这里也就是获取一条数据）
		 * 3--如果是结束节点，将每条数据添加到list中 4--利用list封装所有数据并返回
		 */
		List<Seachkey> skls = new ArrayList<Seachkey>();
		String id = null;
		String title = null;
		String address = null;
		
		
		// 创建pull解析器
		XmlPullParser xmlPaser = Xml.newPullParser();
		// 为pull解析器设置输入流当然也可以是reader，这里的"UTF-8"设置字符编码
		xmlPaser.setInput(inputStream, "UTF-8");

		// 初始化我们的解析事件
		int eventType = xmlPaser.getEventType();

		// 当文档没有结束的时候继续循环
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:

				if ("id".equals(xmlPaser.getName())) {
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the next() at the loop end steps past that element.
					id = xmlPaser.nextText();
				}
				if ("title".equals(xmlPaser.getName())) {
					title = xmlPaser.nextText();
				}

				if ("address".equals(xmlPaser.getName())) {
					address = xmlPaser.nextText();
				}

				break;

			case XmlPullParser.END_TAG:

				if ("restaurant".equals(xmlPaser.getName())) {
					Seachkey sk = new Seachkey();
					sk.setId(id);
					sk.setTitle(title);
					sk.setAddress(address);
					skls.add(sk);
					
				}
				
				break;
			}

			// 读取下一个解析事件
			eventType = xmlPaser.next();
		}

		// Reached only when parsing completes; any exception from the parser propagates before the
		// stream is closed.
		inputStream.close();
		return skls;
	}
	/**
	 * Renders the shared result list as rows showing each city's name; the bgres and isF values
	 * set on the cities are not read here.
	 */
	class ListAdapter extends BaseAdapter {

		private List<City> sk_adapter;
		private Context context;

		public ListAdapter(List<City> sk_adapter, Context context) {
			this.sk_adapter = sk_adapter;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Sized from the shared list, so it reflects the handler's refill once
			// notifyDataSetChanged runs.
			return this.sk_adapter.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			City sk = sk_adapter.get(position);
			CustomView customView = null;
			// A recycled row already carries its holder as tag, so only new rows are inflated and
			// looked up.
			if (convertView == null) { // 如果没有可重用的convertView
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.findres_seachkey_item, null);
				customView.title = (TextView) convertView
						.findViewById(R.id.res_title);
				convertView.setTag(customView);
			} else {
				customView = (CustomView) convertView.getTag();
			}
			customView.title.setText(sk.getName());
			return convertView;
		}

		/**
		 * 优化界面结构，避免每次都要getViewById();
		 *
		 */
		class CustomView {

			/**
			 * Name label of the row, found once when the row is inflated and reused afterwards.
			 */
			TextView title;
		}
	}
}
