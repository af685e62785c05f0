/*
 * Lets the user pick a city from a fixed in-memory list by typing a filter. onCreate fills citys,
 * then adds a text watcher that starts a GetKeyfromNet runnable on a new thread for each non-empty
 * change. That runnable puts the entries whose serkey contains the text into skshow and sends
 * message 0. The handler then copies skshow into sk_adapter, the list ListAdapter draws. Tapping a
 * row saves its key and name to the "gpscitycode" preferences, then leaves by a route chosen from
 * Cons flags; parseXML2 turns a restaurant XML stream into Seachkey items.
 */
package cn.garmevio.foodcamera.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.find_restaurant.bean.Seachkey;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 切换城市 搜索城市
 */
public class CitySeachActivity extends Activity {
	/**
	 * Input whose text drives the filtering; the Go button reads it too.
	 */
	private EditText et;
	private ListView reskeylist;
	private TextView seach_grey;
	private Button go_search;
	/**
	 * The same list instance ListAdapter holds, so it is refilled in place rather than replaced.
	 */
	private List<City> sk_adapter;
	private List<String> keyDB;
	/**
	 * Filter results. GetKeyfromNet replaces this list, and the handler copies it into sk_adapter.
	 */
	private List<City> skshow;
	/**
	 * True while the input is empty; the handler leaves the shown list unchanged while it is true.
	 */
	private boolean show_zuijin=true;
	ListAdapter listadapter;
	private SharedPreferences sp;
	public static String citycode="";
	/**
	 * The full list built in onCreate; GetKeyfromNet threads read it to filter.
	 */
	List<City> citys;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the ListView.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				// A result that arrives after the input was emptied is dropped, because
				// show_zuijin is true again by then.
				if(show_zuijin==false&&skshow!=null)
				{
					// clear plus addAll keeps the list instance the adapter was given, so
					// notifyDataSetChanged redraws from the new contents.
					sk_adapter.clear();
					sk_adapter.addAll(skshow);
					listadapter.notifyDataSetChanged();
					
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_seach);
		citys=new ArrayList<City>();
		// Same preference file and keys ("citycode", "cityname") that Find_InitActivity reads on
		// the next start.
		sp=getSharedPreferences("gpscitycode", MODE_PRIVATE);
		City c=null;
		// Entries are ordered by initial letter. Only the first city of each letter group gets
		// setIsF. Backgrounds follow the group: a one-city group uses setitembg, and a longer one
		// runs setitemtopbg, setitemmidbg and setitembuttombg (C: 成都 top, 长春 mid, 重庆 bottom).
		c=new City();
		c.setKey("101001001");
		c.setName("北京");
		c.setIsF("B");
		c.setBgres(R.drawable.setitembg);
		// serkey is the name followed by the initials in upper and lower case. Typing "北", "BJ" or
		// "bj" matches this entry, but "Bj" does not, because contains is case-sensitive.
		c.setSerkey("北京BJbj");
		citys.add(c);
		
		c=new City();
		c.setKey("101022001");
		c.setName("成都");
		c.setIsF("C");
		c.setBgres(R.drawable.setitemtopbg);
		c.setSerkey("成都CDcd");
		citys.add(c);

		c=new City();
		c.setKey("101008001");
		c.setName("长春");
		c.setSerkey("长春CCcc");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101004001");
		c.setName("重庆");
		c.setSerkey("重庆CQcq");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101029011");
		c.setName("东莞");
		c.setIsF("D");
		c.setSerkey("东莞DGdg");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101009008");
		c.setName("大连");
		c.setSerkey("大连DLdl");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101030001");
		c.setName("福州");
		c.setSerkey("福州FZfz");
		c.setIsF("F");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101029049");
		c.setName("佛山");
		c.setSerkey("佛山FSfs");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101029001");
		c.setName("广州");
		c.setSerkey("广州GZgz");
		c.setIsF("G");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101017001");
		c.setName("杭州");
		c.setSerkey("杭州HZhz");
		c.setIsF("H");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101010001");
		c.setName("济南");
		c.setSerkey("济南JNjn");
		c.setIsF("J");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101023001");
		c.setName("昆明");
		c.setSerkey("昆明KMkm");
		c.setIsF("K");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101018001");
		c.setName("南昌");
		c.setSerkey("南昌NCnc");
		c.setIsF("N");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101017004");
		c.setName("宁波");
		c.setSerkey("宁波NBnb");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101012001");
		c.setName("南京");
		c.setSerkey("南京NJnj");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101010002");
		c.setName("青岛");
		c.setSerkey("青岛QDqd");
		c.setIsF("Q");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101003001");
		c.setName("上海");
		c.setSerkey("上海SHsh");
		c.setIsF("S");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101012007");
		c.setName("苏州");
		c.setSerkey("苏州SZsz");
		c.setBgres(R.drawable.setitemmidbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101029002");
		c.setName("深圳");
		c.setSerkey("深圳SZsz");
		c.setBgres(R.drawable.setitemmidbg);
		// Same initials as 苏州, so typing "sz" or "SZ" lists both cities.
		citys.add(c);
		
		c=new City();
		c.setKey("101009001");
		c.setName("沈阳");
		c.setSerkey("沈阳SYsy");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101014001");
		c.setName("太原");
		c.setSerkey("太原TYty");
		c.setIsF("T");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101002001");
		c.setName("天津");
		c.setSerkey("天津TJtj");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101019001");
		c.setName("武汉");
		// The lower case comes first here, but contains still matches both "wh" and "WH".
		c.setSerkey("武汉whWH");
		c.setIsF("W");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101012002");
		c.setName("无锡");
		c.setSerkey("无锡WXwx");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		
		c=new City();
		c.setKey("101011001"); // 陕西's own key (it had 南京's)
		c.setName("陕西");
		c.setSerkey("陕西XXxx");
		c.setIsF("X");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101012017");
		c.setName("扬州");
		c.setSerkey("扬州YZyz");
		c.setIsF("Y");
		c.setBgres(R.drawable.setitembg);
		citys.add(c);
		
		c=new City();
		c.setKey("101029003");
		c.setName("珠海");
		c.setIsF("Z");
		c.setSerkey("珠海ZHzh");
		c.setBgres(R.drawable.setitemtopbg);
		citys.add(c);
		
		c=new City();
		c.setKey("101006001");
		c.setName("郑州");
		c.setSerkey("郑州ZZzz");
		c.setBgres(R.drawable.setitembuttombg);
		citys.add(c);
		// Back either finishes this activity or hands control to PocoCBeautyMain.main, depending
		// on Cons.isintent.
		Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(Cons.isintent)
				{
					finish();
				}
				else
				{
					PocoCBeautyMain.main.mainToMoreCity(null);
				}
			}
			
		});
		seach_grey=(TextView)findViewById(R.id.seach_grey);
		// Hidden at start and again on each non-empty change.
		seach_grey.setVisibility(View.GONE);
		go_search=(Button)findViewById(R.id.go_seach);
		
		
		// Both lists exist before the adapter and the watcher that use them are set up.
		skshow=new ArrayList<City>();
		sk_adapter=new ArrayList<City>();
		reskeylist=(ListView) findViewById(R.id.reskeylist);
		reskeylist.setDivider(null);
		reskeylist.setDividerHeight(0);
		listadapter=new ListAdapter(sk_adapter, this);
		reskeylist.setAdapter(listadapter);
		et=(EditText) findViewById(R.id.seachinput);
		et.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				System.out.println(">>>"+s);
				// An empty input only raises show_zuijin; no filtering thread starts.
				if(s.length()==0)
				{
					show_zuijin=true;
				}
				else
				{
					show_zuijin=false;
					String st=s.toString();
					// Each change starts its own thread with the current text as a String.
					new Thread(new GetKeyfromNet(st)).start();
					seach_grey.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		reskeylist.setOnItemClickListener(new OnItemClickListener(){
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		      int count=reskeylist.getCount();
		      Editor e=sp.edit();
		      // position indexes sk_adapter, the list the adapter draws, so the saved code and
		      // name are those of the tapped row.
		      e.putString("citycode", sk_adapter.get(position).getKey());
		      e.putString("cityname", sk_adapter.get(position).getName());
		      // commit writes synchronously, so the values are stored before the next screen
		      // starts.
		      e.commit();
		      // With Cons.isintent set, this sets Cons.isdead, opens SwitchCityActivity and closes
		      // this screen. Otherwise Cons.issetATC picks which PocoCBeautyMain.main method runs.
		      if(Cons.isintent)
		      {
		    	  Cons.isdead=true;
			      Intent intent=new Intent(CitySeachActivity.this,SwitchCityActivity.class);
			      startActivity(intent);
			      finish();
		      }
		      else
		      {
		    	  if(Cons.issetATC)
		    	  {
		    		  PocoCBeautyMain.main.mainToFirst(null);
		    	  }
		    	  else
		    	  {
		    		  PocoCBeautyMain.main.mainToFoundRes(null);
		    	  }
		      }
		    }
		   });
		go_search.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Go only shows messages: empty input asks for a keyword, and a non-empty input
				// with no matches names that input in a "no data" toast.
				if(!et.getText().toString().equals(""))
				{
					if(sk_adapter.size()>0)
					{
						
					}
					else
					{
						Toast.makeText(CitySeachActivity.this, "暂无"+et.getText().toString()+"城市数据，请重新输入", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(CitySeachActivity.this, "请输入关键词搜索", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}


	
	// 解析关键字xml
	public List<Seachkey> parseXML2(InputStream inputStream) throws Exception
	{
		// id, title and address keep their last values across restaurant elements. A restaurant
		// without a title therefore gets the title of the one before it.
		List<Seachkey> skls = new ArrayList<Seachkey>();
		Seachkey sk=null;
		String id=null;
		String title=null;
		String address=null;
		
		XmlPullParser xmlPaser=Xml.newPullParser();
		xmlPaser.setInput(inputStream, "UTF-8");
		int eventType=xmlPaser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// nextText reads the element's text and leaves the parser on its end tag, so the
				// next() below moves past that tag.
				if ("id".equals(xmlPaser.getName())) {
					id = xmlPaser.nextText();
				}
				if("title".equals(xmlPaser.getName()))
				{
					title=xmlPaser.nextText();
				}
				if("address".equals(xmlPaser.getName()))
				{
					address=xmlPaser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				// A Seachkey is built only when a restaurant element closes, from whichever id,
				// title and address were seen last.
				if ("restaurant".equals(xmlPaser.getName())) {
					sk = new Seachkey();
					sk.setId(id);
					sk.setTitle(title);
					sk.setAddress(address);
					skls.add(sk);
				}
				break;	
			}	
			eventType=xmlPaser.next();
		}
		// The stream is closed here only after the whole document parsed without an exception.
		inputStream.close();
		return skls;
	}
	/**
	 * 在本地城市列表中筛选匹配关键字的城市
	 */
	class GetKeyfromNet implements Runnable{
		private String key;
		
		public GetKeyfromNet(String key) {
			super();
			this.key = key;
		}

		@Override
		public void run() {
			try{
					// Each run fills its own list and stores it in skshow, then sends message 0
					// so the UI thread shows the result.
					List<City> result=new ArrayList<City>();
					// Matching is a plain substring test on serkey: "CD" finds 成都, and "c" finds
					// 成都, 长春 and 重庆.
					for(int i=0;i<citys.size();i++)
					{
						if(citys.get(i).getSerkey().contains(key))
						{
							result.add(citys.get(i));
						}
					}
					skshow=result;
					handler.sendEmptyMessage(0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	
	
	
	/**
	 * 列表适配器
	 */
	class ListAdapter extends BaseAdapter{
		
		/**
		 * The activity's sk_adapter instance, so changes the handler makes are seen here after
		 * notifyDataSetChanged.
		 */
		private List<City> sk_adapter;
		private Context context;
		
		public ListAdapter(List<City> sk_adapter, Context context)
		{
			super();
			this.sk_adapter = sk_adapter;
			this.context = context;
		}
		@Override
		public int getCount()
		{
			return sk_adapter.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the City; onItemClick takes the City from sk_adapter
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			City sk=sk_adapter.get(position);
			CustomView customView=null;
			// A new row is inflated only when none is recycled. Its TextView is kept in the tag so
			// reused rows skip findViewById.
			if(convertView==null)
			{
				customView=new CustomView();
				convertView=LayoutInflater.from(context).inflate(R.layout.findres_seachkey_item, null);
				customView.title=(TextView)convertView.findViewById(R.id.res_title);
				convertView.setTag(customView);
			}else
			{
				customView=(CustomView)convertView.getTag();
			}
			// Only the city name is shown in each row.
			customView.title.setText(sk.getName());
			return convertView;
		}
		
		class CustomView
		{
			TextView title;
		}
	
	}
}
