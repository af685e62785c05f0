/*
 * Restaurant search screen: while the input is empty it lists recent keywords from DBtool, and as
 * text is typed it queries the search service with FindSeachActivity.citycode and lists the
 * matching restaurant titles. The worker threads GetKeyfromDB and GetKeyfromNet load data off the
 * UI thread and signal handler, which refills sk_adapter, the same list ListAdapter displays, then
 * calls notifyDataSetChanged. The footer row serves as a status line and, when it shows the
 * clear-records text, as a clear button. Choosing a row or pressing the search button records the
 * keyword in the database and opens SearchResultActivity with it.
 */
package cn.garmevio.foodcamera.find_restaurant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Seachkey;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultActivity;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.zuijin_DB.DBtool;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 找餐厅--搜索
 */
public class FindSeachActivity extends Activity {

	private EditText et;
	private Button go_search;
	ListAdapter listadapter;
	private TextView seach_grey;
	/**
	 * skshow holds the latest accepted network result. sk_adapter is the list on screen and is
	 * shared by reference with listadapter, so it is only cleared and refilled, never reassigned.
	 */
	private List<Seachkey> skshow,sk_adapter;
	/**
	 * Recent keywords read by GetKeyfromDB; the same list is passed to DBtool.delectAll when
	 * clearing.
	 */
	private List<String> keyDB;
	private ListView reskeylist;
	LinearLayout viewMore;
	/**
	 * True while the input is empty; case 0 applies network results only when it is false, so a
	 * reply that arrives after the input was cleared cannot overwrite the recent list.
	 */
	private boolean show_zuijin=true;
	/**
	 * Written by FindMainActivity.onResume and sent as lid in GetKeyfromNet's query.
	 */
	public static String citycode="";
	public TextView myfoottext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findres_seach);
		// The footer is added once, before setAdapter, so it always occupies the last list
		// position, which the item click handler relies on.
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.res_clean_list_footer,  null);
		myfoottext=(TextView) viewMore.findViewById(R.id.clean_list_footer_text);
		myfoottext.setText("暂无最近搜索记录");
		Button back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button clean=(Button) findViewById(R.id.cearn_all);
		// This button is hidden, so clearing is reached through the footer row instead.
		clean.setVisibility(View.GONE);
		clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DBtool.delectAll(FindSeachActivity.this, keyDB);
				handler.sendEmptyMessage(2);
			}
		});
		seach_grey =(TextView) findViewById(R.id.seach_grey);
		go_search=(Button) findViewById(R.id.go_seach);
		skshow=new ArrayList<Seachkey>();
		sk_adapter=new ArrayList<Seachkey>();
		reskeylist=(ListView) findViewById(R.id.reskeylist);//显示搜索词的listview
		reskeylist.setDivider(null);
		reskeylist.setDividerHeight(0);
		reskeylist.addFooterView(viewMore);
		listadapter=new ListAdapter(sk_adapter, this);
		reskeylist.setAdapter(listadapter);
		/**
		 * 从数据库获取信息
		 */
		new Thread(new GetKeyfromDB()).start();

		et=(EditText) findViewById(R.id.seachinput);

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println(">>>"+s);
				// Empty input switches back to history mode and reloads from the database.
				// Non-empty input starts one network thread per change, and each thread carries
				// its own key.
				if(s.length()==0){
					show_zuijin=true;
					seach_grey.setVisibility(View.VISIBLE);
					myfoottext.setText("清除记录");
					new Thread(new GetKeyfromDB()).start();
				}
				else
				{
					show_zuijin=false;
					String key=s.toString();
					new Thread(new GetKeyfromNet(key)).start();
					seach_grey.setVisibility(View.GONE);
					myfoottext.setText(" ");

				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		reskeylist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getCount includes the footer, so with 3 keywords the count is 4 and position 3
				// is the footer; positions 0–2 map directly to sk_adapter because no header view
				// is added.
				int count=reskeylist.getCount();
				if(position!=count-1)
				{
					Intent i=new Intent(FindSeachActivity.this,SearchResultActivity.class);
					DBtool.createdb_word(FindSeachActivity.this);
					DBtool.delectOne(FindSeachActivity.this, sk_adapter.get(position).getTitle().toString());
					DBtool.insert_one(FindSeachActivity.this, sk_adapter.get(position).getTitle().toString());
					Cons.isKeys=true;
	    			// The keyword is sent under both the empty-string key and hotsearchkeyword.
	    			i.putExtra("", sk_adapter.get(position).getTitle().toString());
	    			i.putExtra("hotsearchkeyword", sk_adapter.get(position).getTitle().toString());
	    			i.putExtra("ispepsires", "no");
	    			startActivity(i);
				}else{
					// A footer tap clears only when case 1 or onTextChanged has set the
					// clear-records text; with any other footer text the tap does nothing.
					if(myfoottext.getText().equals("清除记录")){
						DBtool.delectAll(FindSeachActivity.this, keyDB);
						handler.sendEmptyMessage(2);
					}
				}
			}
		});
		/**
		 * 搜索按钮，跳转到搜索结果列表页面
		 */
		go_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a toast instead of starting a search.
				if(!et.getText().toString().equals("")){
					Intent i=new Intent(FindSeachActivity.this,SearchResultActivity.class);
					DBtool.createdb_word(FindSeachActivity.this);
					DBtool.delectOne(FindSeachActivity.this, et.getText().toString());
					DBtool.insert_one(FindSeachActivity.this, et.getText().toString());
					Cons.isKeys=true;
					i.putExtra("", et.getText().toString());
					i.putExtra("hotsearchkeyword", et.getText().toString());
					i.putExtra("ispepsires", "no");
					startActivity(i); 
				}else{
					Toast.makeText(FindSeachActivity.this, "请输入关键词搜索", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 从数据库获取最近搜索过的餐厅关键词
	 */
	class GetKeyfromDB implements Runnable {

		public void run() {

			try {
				// keyDB is written here off the UI thread and read by handler case 1 on the UI
				// thread. On an exception no message is sent, and the list keeps its current rows.
				keyDB=DBtool.query_keystrs(FindSeachActivity.this);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}




	/**
	 * 从网络获取关键词
	 */
	class GetKeyfromNet implements Runnable {
		private String key;
		public GetKeyfromNet(String key) {

			this.key=key;
		}

		public void run() {

			try {
				// The key is URL-encoded as UTF-8 for the request. On any exception nothing is
				// posted and the list is left unchanged.
				InputStream is= UrlConnectionUtil.getRequest(
						"http://food-search.example/mtmpfile/MobileAPI/FoodSearch/search_res_fulltext.php?lid="+citycode
						+"&keyword="+URLEncoder.encode(key,"UTF-8"));
				System.out.println("...搜索"+"http://food-search.example/mtmpfile/MobileAPI/FoodSearch/search_res_fulltext.php?lid="+citycode
						+"&keyword="+key);
				// skshow is set on the main thread only when this reply matches the current input.
				final List<Seachkey> result=parseXML2(is);
				handler.post(new Runnable() {
					public void run() {
						// Replies to earlier input are dropped here: typing "ab" starts threads
						// for "a" and "ab", and if the "a" reply arrives last, its key no longer
						// matches the text, so skshow is left alone.
						if(key.equals(et.getText().toString())){
							skshow=result;
							handler.sendEmptyMessage(0);
						}
					}
				});
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * 搜索词数据获取后的处理
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message message) {
			switch (message.what) {
			//网络搜索后获取的搜索词数据处理
			case 0:
				// Skipped in history mode; an empty result empties the list and sets the
				// no-records footer.
				if(!show_zuijin){
					if(skshow!=null){
						sk_adapter.clear();
						sk_adapter.addAll(skshow);
						if(sk_adapter.size()>0){
							myfoottext.setText("");
						}else{
							myfoottext.setText("暂无最近搜索记录");
						}
						listadapter.notifyDataSetChanged();
					}
				}

				break;
				//数据库获取数据处理
			case 1:
				// Rebuilds the rows from keyDB in the order it was returned, wrapping each string
				// in a Seachkey that has only a title.
				if(keyDB!=null){
					sk_adapter.clear();
					for(int i=0;i<keyDB.size();i++){
						Seachkey sk=new Seachkey();
						sk.setTitle(keyDB.get(i));
						sk_adapter.add(sk);
					}
					if(sk_adapter.size()>0){
						myfoottext.setText("清除记录");
					}else{
						myfoottext.setText("暂无最近搜索记录");
					}
					listadapter.notifyDataSetChanged();
				}
				break;
				//清空数据后刷新页面
			case 2:
				// Sent after delectAll; the list is emptied in memory without querying the
				// database again.
				sk_adapter.clear();
				myfoottext.setText("暂无最近搜索记录");
				listadapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		};
	};

	/**
	 * 解析xml补充信息
	 */
	public List<Seachkey> parseXML2(InputStream inputStream)throws Exception{
		List<Seachkey> skls=null;
		Seachkey sk=null;
		String id=null,title=null,address=null;
		try {
		XmlPullParser xmlPaser=Xml.newPullParser();
		xmlPaser.setInput(inputStream,"UTF-8");
		int evenType=xmlPaser.getEventType();
		skls=new ArrayList<Seachkey>();
		while(evenType!=XmlPullParser.END_DOCUMENT){
			switch(evenType){
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:

				if(XmlPullParser.START_TAG == evenType){
					if("id".equals(xmlPaser.getName())){
						id=xmlPaser.nextText();
					}
					if("title".equals(xmlPaser.getName())){
						title=xmlPaser.nextText();
					}
					if("address".equals(xmlPaser.getName())){
						address=xmlPaser.nextText();
					}
				}

				break;
			case XmlPullParser.END_TAG:

				if(XmlPullParser.END_TAG == evenType){
					if("restaurant".equals(xmlPaser.getName())){
						sk=new Seachkey();
						sk.setId(id);
						sk.setTitle(title);
						sk.setAddress(address);
						skls.add(sk);
						id=null;
						title=null;
						address=null;
					}
				}
				break;
			}
			evenType=xmlPaser.next();
		}
		} finally {
			inputStream.close();
		}
		return skls;
	}

	/**
	 * Holds the activity's sk_adapter list itself, so changes made by handler appear once
	 * notifyDataSetChanged is called.
	 */
	class ListAdapter extends BaseAdapter {

		private List<Seachkey> sk_adapter;
		private Context context;
		public ListAdapter(List<Seachkey> sk_adapter, Context context) {
			this.sk_adapter = sk_adapter;
			this.context = context;
		}

		@Override
		public int getCount() {
			return sk_adapter.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Seachkey; the click handler reads sk_adapter
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Seachkey sk = sk_adapter.get(position);
			CustomView customView = null;
			// A recycled row reuses the CustomView stored in its tag, so findViewById runs only
			// when a new row is inflated.
			if(convertView == null){
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(R.layout.findres_seachkey_item, null);
				customView.title = (TextView) convertView.findViewById(R.id.res_title);
				convertView.setTag(customView);
			}
			else
			{
				customView = (CustomView) convertView.getTag();
			}
			customView.title.setText(sk.getTitle());

			return convertView;
		}
		class CustomView {
			TextView title;
		}
	}



}
