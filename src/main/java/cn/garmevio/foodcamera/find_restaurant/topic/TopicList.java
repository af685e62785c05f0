/*
 * Shows the topic activities. onCreate builds the views and starts a HandlerThread, then posts
 * runnable to it. runnable fetches the topics through SearchImpl off the main thread and signals
 * handler with message 1 or Cons.CONN_ERROR. handler hides the progress layout and either installs
 * a TopicList_Adapt with a click listener or shows a toast. The title-bar back button and the back
 * key both navigate through PocoCBeautyMain.main.mainToFoundRes(null) instead of finishing the
 * activity. onDestroy quits the background looper.
 */
package cn.garmevio.foodcamera.find_restaurant.topic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.BlogTopicListActivity;
import cn.garmevio.foodcamera.find_restaurant.bean.BlogTopic;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.daohang.SearchImpl;

import java.io.Serializable;
import java.util.List;

public class TopicList extends  Activity{
    private ListView listView;
    
    private Handler tHandler;
    
    private List<BlogTopic> topics;
    
    private TextView  title;
    
    TopicList_Adapt  LsitAdpter;
    
    private SharedPreferences sp;
    
    private String  cityCode,cityName;
    
    private LinearLayout  progressLayout;
    LinearLayout viewMore;
    
    private TextView listFooterTextView;
    private ProgressBar listFooterProgressbar;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_order_reslist);
        
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Navigation is handed to the static main instance rather than calling finish().
				 PocoCBeautyMain.main.mainToFoundRes(null);;
			}
		});
        
        
        listView = (ListView)findViewById(R.id.listview);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        title = (TextView)findViewById(R.id.show_title_hotlist);
        title.setText("主题活动");
        
        progressLayout = (LinearLayout)findViewById(R.id.progressbar);
        
        sp = getSharedPreferences("gpscitycode", MODE_PRIVATE);
        cityCode = sp.getString("citycode", "123123");
        cityName =  sp.getString("cityname", "");
        
        // The HandlerThread provides a Looper off the main thread, so the network fetch in
        // runnable does not block the UI; runnable is posted only once.
        HandlerThread ht=new HandlerThread("  ");
        ht.start();
        tHandler=new Handler(ht.getLooper());
        tHandler.post(runnable);
        
        viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
        listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper lets the background thread end once the activity is destroyed.
        tHandler.getLooper().quit();
    }

    int startIndex = 0;
    int pageSize = 11;

    Runnable runnable = new Runnable() {
		
		// topics is assigned before message 1 is sent, so handleMessage sees the loaded list.
		// On a failure message 401 is sent, and handleMessage hides the progress layout and shows an error.
		public void run() {
            try {
                SearchImpl  search = new SearchImpl(TopicList.this);
                topics = search.getBlogTopic();
               
                
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                handler.sendEmptyMessage(Cons.CONN_ERROR);
                e.printStackTrace();
            }         
		}
	};
	
	// 处理消息句柄
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                progressLayout.setVisibility(View.GONE);
                // The ListView is passed in so that image callbacks can find their row by tag.
                LsitAdpter = new TopicList_Adapt(TopicList.this, topics,listView);
                listView.setAdapter(LsitAdpter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
                        // The cast requires BlogTopic to be Serializable, or the click throws
                        // ClassCastException; the topic travels under the extra key "topic".
                        startActivity(new Intent(TopicList.this,BlogTopicListActivity.class).putExtra("topic", (Serializable)topics.get(position)));
                    }
                });
                break;
            case Cons.CONN_ERROR:
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(TopicList.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling that would finish the
        // activity never runs; other keys go to the superclass.
        boolean flag = false;
        if (keyCode  == KeyEvent.KEYCODE_BACK) {
            PocoCBeautyMain.main.mainToFoundRes(null);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }
}
