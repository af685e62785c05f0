/*
 * Shows one topic's title and description above a paged list of related restaurants, fetching
 * pages of ten on a background HandlerThread and opening a restaurant's detail screen when a row
 * is tapped. onCreate reads the Topic from the intent, builds the header and footer views and
 * posts the first fetch. The fetch runnables store results in list or list2, then signal the
 * main-thread handler with a message code. The handler and the scroll listener share the offset s,
 * the page size l and the flags ismore and loading, which decide when the next page may be
 * requested.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;
import cn.garmevio.foodcamera.find_restaurant.daohang.ISearch;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchResultListAdapter;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;

import java.util.List;

public class Find_atc_Detail_Activity extends Activity{
	private ListView listView;
	private LinearLayout progressLayout;;
	private SearchResultListAdapter searchListAdapter;
	private Bitmap bm;
	private TextView atc_head;
	private TextView atc_body;
	private LinearLayout mainlayout;
	/**
	 * ismore is true while the last page came back with at least ten rows, so the footer is shown
	 * and more rows may exist; loading is true from the moment an extra page is requested until
	 * the handler processes the reply.
	 */
	boolean ismore = false;
	boolean loading = false;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;	
	private Handler tHandler;
	private String tid;
	LinearLayout moreview;
	LinearLayout headview;
	private List<Restaurant> list;
	private List<Restaurant> list2;
	private Topic topic;
	/**
	 * s is the row offset sent to the server and l is the page size. s grows by 10 for each extra
	 * page, so the third page asks for offset 20 with 10 rows.
	 */
	private int s =0;
	private int l = 10;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the HandlerThread started in onCreate, and any fetch still
		// queued on it never runs.
		tHandler.getLooper().quit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.find_atc_detail);
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The caller must put a Topic under this key; its id, turned into a string, selects the
		// related restaurants for every fetch.
		topic = (Topic)getIntent().getSerializableExtra("Topic_BEAN");	
		tid = topic.getId()+"";
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		mainlayout = (LinearLayout)findViewById(R.id.find_atc_main_layout);
		progressLayout = (LinearLayout)findViewById(R.id.progressbar);
		headview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.find_atc_detail_head, null);
		atc_head = (TextView)headview.findViewById(R.id.find_atc_head);
		atc_body = (TextView)headview.findViewById(R.id.find_atc_body);
		atc_head.setText(topic.getTitle());
		atc_body.setText(topic.getDiscription());
		moreview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer,null);
		listFooterProgressbar = (ProgressBar)moreview.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView)moreview.findViewById(R.id.list_footer_text);
		// The header takes list position 0, so the restaurants start at position 1.
		listView.addHeaderView(headview);
		// Fetches run one at a time, in posting order, on this thread's looper, which keeps
		// network work off the main thread.
		HandlerThread ht = new HandlerThread("OnHereRecoreActivity");
		ht.start();
		tHandler = new Handler(ht.getLooper());
		tHandler.post(runnable);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//如果是滑到最底端
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && ismore) {
						if(loading){}					
						else{
							//开始载入更多
							if(ismore)
							{
								// The offset is advanced before posting so runnablere asks for the
								// next ten rows; case 3 of the handler takes it back on failure.
								s+=10;
								tHandler.post(runnablere);
								listFooterProgressbar.setVisibility(View.VISIBLE);
								listFooterTextView.setText("正在载入...");
							}
							// Until the handler clears this flag, later scroll stops at the bottom
							// do nothing, so a page is never requested twice at once.
							loading = true;
						}
					}
					break;
				}
			}
			});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				int count = listView.getCount();
				// While ismore holds, the last row is the footer, and position 0 is always the
				// header; neither one opens a detail screen.
				if (position == count - 1 && ismore) {
					;
				}
				else if (position == 0){
					;
				}
				else {
					// getItemAtPosition accounts for the header, so position 1 gives the first
					// restaurant in list.
					Restaurant data = (Restaurant) parent.getItemAtPosition(position);
					Intent it = new Intent(Find_atc_Detail_Activity.this,ResDetailActivity.class);
					it.putExtra("resdata", data);
					startActivity(it);				
				}
			}
        });
	}
    /**
     * Built while the activity is constructed on the main thread, so messages sent from the fetch
     * thread are handled on the UI thread: 1 means first page loaded, 2 extra page loaded, 3 extra
     * page failed, 4 first page failed.
     */
    Handler handler = new Handler(){ 
        @Override 
        public void handleMessage(Message msg) { 
            switch(msg.what){
			case 1:
				searchListAdapter = new SearchResultListAdapter(Find_atc_Detail_Activity.this,list,handler);
				// A full first page suggests more rows exist. The footer is added before
				// setAdapter, an order that older Android versions require.
				if(list.size()>=10){
					listView.addFooterView(moreview);ismore = true;}
				listView.setAdapter(searchListAdapter);
				atc_head.setText(topic.getTitle());
				atc_body.setText(topic.getDiscription());
				progressLayout.setVisibility(View.GONE);
				loading = false;
				break;
			case 2:			
				// A short page means the end has been reached: the footer is removed and scrolling
				// stops triggering loads. Otherwise the footer goes back to its idle text.
				if(list2.size()<10){
					listView.removeFooterView(moreview);
					list.addAll(list2);
					ismore = false;
				}
				else{	
					ismore = true;
					list.addAll(list2);
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("显示更多");
					ismore = true;
				}
				loading = false;
				// The adapter was built on list, so appending to list and notifying the adapter
				// shows the new rows.
				searchListAdapter.notifyDataSetChanged();					
				break;
			case 3:
				// The failed page is asked for again on the next load.
				s-=10;
				listFooterProgressbar.setVisibility(View.GONE);
				listFooterTextView.setText("显示更多");
				loading = false;
				break;
			case 4:
				progressLayout.setVisibility(View.GONE);
				Toast.makeText(Find_atc_Detail_Activity.this, "暂时没有相关数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
        }
    };
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				// Each fetch builds its own SearchImpl. An exception sends code 4, so the spinner
				// is hidden even when nothing loads.
				ISearch serImpl = new SearchImpl(Find_atc_Detail_Activity.this);
				list = serImpl.getAboutRes(tid, s+"", l+"");				
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
		}
	};
	Runnable runnablere = new Runnable() {

		public void run() {
			try {
				ISearch serImpl = new SearchImpl(Find_atc_Detail_Activity.this);
				list2 = serImpl.getAboutRes(tid, s+"", l+"");				
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Find_atc_Detail_Activity.this, "暂时没有相关数据", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(3);
				}
			}
	};
	
}
