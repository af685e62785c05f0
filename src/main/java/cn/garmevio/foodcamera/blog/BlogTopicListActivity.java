/*
 * Shows the blog posts under one topic. onCreate builds a BlogTopicService from either a
 * serialized BlogTopic or a bare keyword, adds a header when the full topic is given, and then
 * onInit fetches the first page on a worker thread. Worker threads never touch views; they post
 * MSG_* codes to handler, which dispatches to the onInit* and onMore* methods on the UI thread.
 * The data list is shared: onInit replaces it, onMoreFinish appends to it, and onMore reads its
 * size for the next request. Scrolling to the last row triggers onMore, and the join button hands
 * the topic to PocoCBeautyMain's share page.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.adapter.BlogListAdapter;
import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.service.BlogTopicService;
import cn.garmevio.foodcamera.blog.util.AsyncLoadImageService;
import cn.garmevio.foodcamera.blog.util.Constant;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.bean.BlogTopic;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class BlogTopicListActivity extends Activity{
	/**
	 * Message codes posted from loader threads to handler: INIT codes for the first page and MORE
	 * codes for later pages.
	 */
	private static final int MSG_INIT_FINISH = 0;
	private static final int MSG_INIT_NONE = 1;
	private static final int MSG_INIT_ERROR = 2;
	private static final int MSG_REFRESH_FINISH = 3;
	private static final int MSG_REFRESH_NONE = 4;
	private static final int MSG_REFRESH_ERROR = 5;
	private static final int MSG_MORE_FINISH = 6;
	private static final int MSG_MORE_NONE = 7;
	private static final int MSG_MORE_ERROR = 8;
	
	private ListView listView;
	private Button join;
	private LinearLayout errorLayout;
	private LinearLayout loading;
	private BlogTopicService service;
	private List<Blog> data;
	private BlogListAdapter adapter;
	private String topicKey;
	private BlogTopic topic;
	private LayoutInflater layoutInflater;
	private View listFooter;
	/**
	 * Set while a next-page request runs so onScroll does not start a second one; onMoreNone
	 * leaves it true to stop paging for good.
	 */
	private boolean isLoadingMore = false;
	/**
	 * True when the screen was opened with a full BlogTopic; this selects the id-carrying join
	 * path.
	 */
	private boolean isByTid = false;
	public static final String EXTRA_TOPIC = "topic";
	public static final String EXTRA_KEY = "key";
	public static final int WITH_TOPIC_ID = 1;
	public static final int WITHOUT_TOPIC_ID = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_topic);
		layoutInflater = getLayoutInflater();
		//获取前一个activity传递过来的话题（含有话题标签）
		Intent i = getIntent();
		topicKey = i.getStringExtra(EXTRA_KEY);
		topic = (BlogTopic) i.getSerializableExtra(EXTRA_TOPIC);
		Log.i("BlogTopicListActivity", "topicKey:"+topicKey);
		// A BlogTopic extra wins over the key extra, and its keyword replaces topicKey so the
		// title text and the service use the same keyword.
		if(topic != null){
			isByTid = true;
			service = new BlogTopicService(topic.getKeyword());
			topicKey = topic.getKeyword();
		} else if(topicKey != null ){
			isByTid = false;
			service = new BlogTopicService(topicKey);
		}
		// Refreshes the shared Wi-Fi flag in Constant each time this screen is created.
		Constant.WIFI_CONNECT = QUtil.isWifi(this);
		join = (Button) findViewById(R.id.join);
		TextView topicTv = (TextView) findViewById(R.id.topic);
		listFooter = layoutInflater.inflate(R.layout.blog_footer, null);
		listView = (ListView) findViewById(R.id.blog_list);
		errorLayout = (LinearLayout) findViewById(R.id.blog_error_layout);
		loading = (LinearLayout) findViewById(R.id.blog_load);
		topicTv.setText("#" + topicKey + "#");
		// Header and footer are added before any adapter is set, and both count toward the
		// totalItemCount that onScroll sees.
		listView.addFooterView(listFooter);
		if(topic != null){
			onInitHead(topic);
		}
		findViewById(R.id.back).setOnClickListener(onClickListener);
		join.setOnClickListener(onClickListener);
		errorLayout.setOnClickListener(onClickListener);
		onInit();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// With a topic, the share page gets the keyword, id and restaurant id and title; resId
			// and restitle stay null when the topic's resid is null or empty. Without a topic,
			// only the keyword is passed.
			case R.id.join: {
				if(isByTid){
					String resId = null;
					String restitle = null;
					if(topic.getResid()!=null && !"".equals(topic.getResid())){
						resId = topic.getResid();
						restitle = topic.getRestitle();
					}
					Object[] objs = new Object[] { SendBlogActivity.FROM_TOPIC_WITH_KEY_AND_ID, topic.getKeyword(),topic.getId(),resId,restitle };
					PageStack.setStackInfo(PocoCBeautyMain.PAGE_SHARE, objs);
					QLog.log("objs为空不"+(objs == null));
					Intent i = new Intent(BlogTopicListActivity.this, PocoCBeautyMain.class);
					i.putExtra("PocoCBeautyMain_startby", PocoCBeautyMain.STARTBY_OTHER_SHARE);
					startActivity(i);
				} else {
					Object[] objs = new Object[] { SendBlogActivity.FROM_TOPIC_WITH_KEY, topicKey };
					PageStack.setStackInfo(PocoCBeautyMain.PAGE_SHARE, objs);
					QLog.log("objs为空不"+(objs == null));
					Intent i = new Intent(BlogTopicListActivity.this, PocoCBeautyMain.class);
					i.putExtra("PocoCBeautyMain_startby", PocoCBeautyMain.STARTBY_OTHER_SHARE);
					startActivity(i);
				}
			}
				break;
			// Tapping the error layout retries the first-page load.
			case R.id.blog_error_layout:
				onInit();
				break;

			default:
				break;
			}

		}	
	};

	Handler handler = new Handler() {								//此对象在主UI线程当中创建   
		@Override
		public void handleMessage(Message msg) {           			//此方法在主UI线程当中执行，此消息由子线程发送给该Handler，以便用来在主线程中更新组件的方法）  

			switch (msg.what) {

			case MSG_INIT_FINISH:
				onInitFinish();
				break;
			case MSG_INIT_NONE:
				onInitNone();
				break;
			case MSG_INIT_ERROR:
				onInitError();
				break;
			case MSG_REFRESH_FINISH:

				break;
			case MSG_REFRESH_NONE:
				break;
			case MSG_REFRESH_ERROR:
				break;
			case MSG_MORE_FINISH:
				@SuppressWarnings("unchecked")
				List<Blog> more = (List<Blog>) msg.obj;
				onMoreFinish(more);
				break;
			case MSG_MORE_NONE:
				onMoreNone();
				break;
			case MSG_MORE_ERROR:
				onMoreError();
				break;

			default:
				break;
			}

			super.handleMessage(msg);

		}
	};

	/**
	 * Builds the header from the topic fields. The restaurant row opens ResDetailActivity with
	 * rescode, or is hidden when resid is null or empty.
	 */
	private void onInitHead(final BlogTopic topic){
		final View v = layoutInflater.inflate(R.layout.blog_topic_head, null);
		((TextView) v.findViewById(R.id.topic_title)).setText(topic.getTitle());
		((TextView) v.findViewById(R.id.topic_click)).setText("关注数 : " + topic.getClick());
		((TextView) v.findViewById(R.id.topic_join)).setText("已参加 : " + topic.getJoin());
		((TextView) v.findViewById(R.id.topic_content)).setText(topic.getContent());
		if(topic.getResid()!= null && !"".equals(topic.getResid())){
			((TextView) v.findViewById(R.id.topic_res_text)).setText(topic.getRestitle());
			v.findViewById(R.id.topic_res).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BlogTopicListActivity.this, ResDetailActivity.class)
					.putExtra("rescode", topic.getResid()));
				}
			});
		} else {
			v.findViewById(R.id.topic_res_layout).setVisibility(View.GONE);
		}
		// The image lookup runs off the UI thread, and only setImageURI is posted back; any
		// exception leaves the image empty.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String topicImageUri;
				try {
					topicImageUri = new AsyncLoadImageService(BlogTopicListActivity.this).getUri(topic.getImage());
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							((ImageView) v.findViewById(R.id.topic_image)).setImageURI(Uri.parse(topicImageUri));
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();
		
		// The end date is read as midnight at the start of that day in GMT+8, so from that
		// midnight on the topic counts as ended and join is hidden. An unparseable end time leaves
		// the label unset and join visible.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			long longTime = sdf.parse(topic.getEnd_time()).getTime();
			long now = System.currentTimeMillis();
			if(longTime - now > 0){
				((TextView) v.findViewById(R.id.topic_endTime)).setText("征集中");
			} else {
				((TextView) v.findViewById(R.id.topic_endTime)).setText("已过时");
				join.setVisibility(View.GONE);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		listView.addHeaderView(v);
	}



	/**
	 * Fetches the first page on a new thread. data is assigned there before MSG_INIT_FINISH is
	 * posted, and a null or empty result posts MSG_INIT_NONE instead.
	 */
	private void onInit() {
		QLog.log("onInit");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<Blog> temp = service.getData(BlogTopicListActivity.this);
					if(temp != null && !temp.isEmpty()){
						data = temp;
						handler.sendEmptyMessage(MSG_INIT_FINISH);
					} else {
						handler.sendEmptyMessage(MSG_INIT_NONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_INIT_ERROR);
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a successful first load. Each bitmap still reachable
		// through its SoftReference and not yet recycled is recycled, in both the post-image cache
		// and the user-icon cache.
		if(adapter != null){
			HashMap<String, SoftReference<Bitmap>> imageCache = adapter.asyncLoadImageService.imageCache;
			for (Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache.entrySet()) {
				SoftReference<Bitmap> softReference = bitmaps.getValue();
				Bitmap bitmap = softReference.get();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			HashMap<String, SoftReference<Bitmap>> userIconCache = adapter.asyncLoadUserIconService.imageCache;
			for (Map.Entry<String, SoftReference<Bitmap>> bitmaps : userIconCache.entrySet()) {
				SoftReference<Bitmap> softReference = bitmaps.getValue();
				Bitmap bitmap = softReference.get();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * The adapter wraps the shared data list, so later addAll calls appear after
	 * notifyDataSetChanged.
	 */
	private void onInitFinish() {
		QLog.log("onInitFinish");
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.INVISIBLE);
		adapter = new BlogListAdapter(this, data,listView,true);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

			}			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row, the footer, is on screen. For example, first 12 plus
				// visible 8 equals a total of 20, which meets the test.
				if (!isLoadingMore && firstVisibleItem + visibleItemCount == totalItemCount) {
					onMore();
				}
			}
		});
	}

	/**
	 * The empty result and the failure share the tappable error layout; only the toast text
	 * differs.
	 */
	private void onInitNone() {
		QLog.log("onInitNone");
		listView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}

	private void onInitError() {
		QLog.log("onInitError");
		listView.setVisibility(View.INVISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	private void onMore() {
		QLog.log("onMore");
		isLoadingMore = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					
					// The current list size is passed on each call, so with 20 posts loaded the
					// request asks from 20.
					List<Blog> temp = service.getData(BlogTopicListActivity.this,data.size());
					if (temp != null && !temp.isEmpty()) {
						Message msg = handler.obtainMessage();
						msg.what = MSG_MORE_FINISH;
						msg.obj = temp;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(MSG_MORE_NONE);
					}

				} catch (Exception e) {
					QLog.log("error");
					handler.sendEmptyMessage(MSG_MORE_ERROR);
				}
			}
		}).start();
	}

	private void onMoreFinish(List<Blog> more) {
		QLog.log("onMoreFinish");
		isLoadingMore = false;
		data.addAll(more);
		adapter.notifyDataSetChanged();
	}


	private void onMoreNone() {
		QLog.log("onMoreNone");
		// Left true so onScroll never calls onMore again, and the footer is removed because no
		// more pages follow.
		isLoadingMore  = true;
		listView.removeFooterView(listFooter);
		Toast.makeText(this, "暂无数据更新", Toast.LENGTH_SHORT).show();
	}

	private void onMoreError() {
		QLog.log("onMoreError");
		// Cleared so the next scroll to the end retries the request.
		isLoadingMore  = false;
		Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

}
