/*
 * Shows one blog post's pictures in a gallery with its title, author, content and restaurant name,
 * plus buttons to go back, open a map of the place, or open the restaurant detail screen. onCreate
 * reads ids and place data from the intent extras, then starts GetImageData. That thread fetches
 * the blog data off the main thread, flattens every image into dataList, and posts a message code
 * to handler. On the main thread, handler hides the progress layout and, on success, fills the
 * text views and attaches a BlogImageAdapter built over dataList. Gallery taps open
 * BigPictureActivity for the tapped image, and selection changes update the food caption.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOtherActivity extends Activity implements View.OnClickListener {
	
	private Context context;
	private LinearLayout mProgressLayout;
	private LinearLayout mGalleryLayout;
	private LinearLayout mBottomLayout;
	private FrameLayout mTopLayout;
	private LinearLayout mBlogTitleLayout;
	private FrameLayout mTitleInfoLayout; 	//标题中的信息层
	private NavigateGallery mGalleryOther;
	
	private Button mBackButton;  			//返回按钮
	private Button mMapButton; 
	private Button mRestButton;
	private TextView mRestTitle;
	private TextView mRestDescribe;
	private TextView mBlogTitle;
	private TextView mAuthor;
	private TextView mFoodName;
	
	private LinearLayout mBottomOther; // 底部布局根据屏幕高度设置
	
	private ProgressBar mProgressBar;
	
	private String path = "http://img.example/MobileAPI/Blog/get_blog_info.php";
	
	private String idStr;
	private String userIDStr;
	private String titleStr;
	private String restautId;
	private String restauStr;
	
	private String locationStr;
	private String addressStr;
	/**
	 * Read from the extras; when false, initView hides the map button and the title info layout.
	 */
	private boolean flag;
	
	private String lat;// 纬度
	private String log;// 经度 
	
	private List<BlogInfoData> blogDatas;
	private List<BlogInfoData> datas;
	private NewImageService imageService;
	private BlogImageAdapter blogAdapter;
	/**
	 * One map per image, with keys "name" and "imageurl", filled by GetImageData and indexed by
	 * gallery position in both listeners.
	 */
	private List<Map<String, String>> dataList;
	
	private int itemWidth;
	
	private File cacheDir;
	
	/**
	 * Codes that GetImageData sends and handler switches on.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int MESSAGE_NULL = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.work_other_layout);
		
		this.context = this;
		// Screen width in pixels, later passed to BlogImageAdapter as the item width.
		itemWidth = getDisWidth();
		
		Bundle bundle =getIntent().getExtras();
		if(bundle !=null){
			idStr = bundle.getString("id");
			userIDStr = bundle.getString("userid");
			titleStr = bundle.getString("title");
			restautId = bundle.getString("restautid");
			restauStr  = bundle.getString("restautitle");
			
			locationStr = bundle.getString("location");
			addressStr = bundle.getString("address");
			
			flag = bundle.getBoolean("flag", false);
		}
		
		
		// Must run after the extras are read, because initView checks flag.
		initView(); 
		
		dataList = new ArrayList<Map<String,String>>();
		
		imageService = new NewImageService();
		
		// Uses external storage only when it is mounted and SDUtils reports it available;
		// otherwise it falls back to the app's private cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&SDUtils.isSDAvailable){
			cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera/blogInfo");
		}else{
			cacheDir = new File(getCacheDir(), "foodCamera/blogInfo");
		}
		
		
		// dataList is created above before this starts, because the thread appends to it.
		new GetImageData(context, userIDStr, idStr).start();
		
		mGalleryOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				Intent intent = new Intent(WorkOtherActivity.this,  BigPictureActivity.class);
				Bundle otherBundle = new Bundle();
				
				otherBundle.putString("imageUrl", dataList.get(arg2).get("imageurl"));
				
				intent.putExtras(otherBundle);
				WorkOtherActivity.this.startActivity(intent);
			}
		});
		
		mGalleryOther.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// For the third of 8 images named "Noodles", the caption reads "Noodles (3/8)".
				mFoodName.setText(dataList.get(arg2).get("name")+" ("+(arg2+1)+"/"+dataList.size()+")");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
	}
	
	private void initView(){
		mBackButton = (Button)findViewById(R.id.back_btn);
		mMapButton = (Button)findViewById(R.id.other_map_btn);
		mRestButton = (Button)findViewById(R.id.restaurant_info_btn);
		mRestTitle = (TextView)findViewById(R.id.newest_other_title);
		mRestDescribe = (TextView)findViewById(R.id.restaurant_info_textView);
		mBlogTitle = (TextView)findViewById(R.id.other_blog_title);
		mAuthor = (TextView)findViewById(R.id.blog_author_text);
		mFoodName = (TextView)findViewById(R.id.food_title_text);
		mGalleryOther = (NavigateGallery)findViewById(R.id.newest_other_gallery);
		
		mGalleryLayout = (LinearLayout)findViewById(R.id.other_gallery_layout);
		mProgressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		
		mTopLayout = (FrameLayout)findViewById(R.id.work_other_top);
		mTitleInfoLayout = (FrameLayout)findViewById(R.id.info_title_layout);
		
		mBlogTitleLayout = (LinearLayout)findViewById(R.id.blog_title_layout);

		mBottomLayout = (LinearLayout)findViewById(R.id.newest_other_bottom);
		
		// 屏幕高度小于1000时隐藏底部布局
		mBottomOther = (LinearLayout)findViewById(R.id.bottom_other);
		int height = getDisHeight();
		// A 1280 px tall screen shows the extra bottom layout; an 800 px one removes it from
		// layout with GONE.
		if (height >= 1000) {
			mBottomOther.setVisibility(View.VISIBLE);
		} else {
			mBottomOther.setVisibility(View.GONE);
		}
		
		if(!flag){
			mMapButton.setVisibility(View.GONE);
			mTitleInfoLayout.setVisibility(View.GONE);
		}
		
		mBackButton.setOnClickListener(this);
		mMapButton.setOnClickListener(this);
		mRestButton.setOnClickListener(this);
		mRestDescribe.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.other_map_btn:
			// Expects "latitude,longitude": "31.2,121.5" gives lat "31.2" and log "121.5". A null
			// string, or one without a comma, throws here.
			String[] location_result = locationStr.split(",");
			lat = location_result[0];
			log = location_result[1];
			
			this.getGoogleMap(lat,log,addressStr);
			break;
		case R.id.restaurant_info_btn:
			
			Intent intent = new Intent(this, ResDetailActivity.class);
			intent.putExtra("rescode", restautId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built on the main thread and bound to its looper, so handleMessage runs there and may change
	 * views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				mProgressLayout.setVisibility(View.GONE);
				mBlogTitleLayout.setVisibility(View.VISIBLE);
				mGalleryLayout.setVisibility(View.VISIBLE);
				mBottomLayout.setVisibility(View.VISIBLE);
				mTopLayout.setVisibility(View.VISIBLE);
				
				// Index 0 exists here, because MESSAGE_SUCCESS is only sent for a non-empty list.
				datas = blogDatas;
				mBlogTitle.setText(datas.get(0).getTitle());
				mAuthor.setText(datas.get(0).getUserName());
				mRestTitle.setText(restauStr);
				mRestDescribe.setText(datas.get(0).getContent());
				
				blogAdapter = new BlogImageAdapter(context, dataList, mGalleryOther,  itemWidth);
				
				mGalleryOther.setAdapter(blogAdapter);
				
				break;
			case MESSAGE_ERROR:
				mProgressLayout.setVisibility(View.GONE);
				Toast.makeText(WorkOtherActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				
				break;
			case MESSAGE_NULL:
				mProgressLayout.setVisibility(View.GONE);
				Toast.makeText(WorkOtherActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				
				break;

			default:
				break;
			}
		};
	};
	
	private class GetImageData extends Thread{
		
		private Context context;
		
		private String authorId;
		private String blogId;
		
		private  boolean refreshFlag;
		
		private GetImageData(Context context,String aid,String bid){
			this.context = context;
			this.authorId = aid;
			this.blogId = bid;
		}
		
		@Override
		public void run() {
			// When refreshFlag is true, deletes each entry directly inside cacheDir before
			// fetching.
			if(refreshFlag){
				if(cacheDir.exists()){
					File[] files = cacheDir.listFiles();
					for(int i=0;i<files.length;i++){
						files[i].delete();
					}
				}
			}
			try {
				blogDatas = imageService.getBlogDatas(context, path, authorId, blogId);
				// Runs before the empty check. An empty list adds nothing and leads to
				// MESSAGE_NULL, while a null result throws on this loop and is reported as
				// MESSAGE_ERROR.
				for(BlogInfoData info : blogDatas){
					for(BlogImageData imgData : info.getImageDatas()){
						Map<String,String> map = new HashMap<String, String>();
						map.put("name", imgData.getTitle());
						map.put("imageurl", imgData.getImageUrl());
						dataList.add(map);
					}
				}
				
				if(blogDatas == null||blogDatas.isEmpty()){
					handler.sendEmptyMessage(MESSAGE_NULL);
					return;
				}
				// Sent only after dataList is complete, so the adapter built in handler sees every
				// image.
				handler.sendEmptyMessage(MESSAGE_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}
		}
	}
	
	@Override
	protected void onResume() {
		//统计 
		super.onResume();
		// Writes an event record stamped with the current time in whole seconds on every resume.
		Tongji.writeStrToFile(this, "event_id=109108&event_time="+System.currentTimeMillis()/1000);
	}
	
	
	
	/**
	 * 设置相册view左对齐
	 */
	private void alignGalleryToLeft(View parentView, Gallery gallery) {
		//设定view的属性
		int marginWidth = this.getDisWidth();
		int widthGallery = this.dip2px(context, 250);
		int leftMargin = 10 ;
		// Example at density 2, where 250 dip is 500 px: a 720 px screen gives 720 - 500 - 20 =
		// 200, and a 480 px screen gives (240 - 250) - 10 = -20. The negated value becomes the
		// left margin.
		if(marginWidth <= widthGallery){
			leftMargin = ((marginWidth / 2) - (widthGallery / 2)) - leftMargin;
		}else{
			leftMargin = marginWidth - widthGallery -20;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-(leftMargin), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	
	/**
	 * With the Maps app installed, opens a geo: URI with the address as the query, aimed at that
	 * app's map activity; otherwise opens a web map URL with only the coordinates. Any exception,
	 * such as no activity able to handle the intent, shows a toast instead.
	 */
	private void getGoogleMap(String latitude,String longitude,String address){
		
		try {
			boolean flag = checkGoogleMap();
			
			if (flag) {
				Intent it = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("geo:"
								+ latitude
								+ "," + longitude
								+ "?q="+address));
					it.addFlags(0);  
					it.setClassName(  
							"com.google.android.apps.maps",  
							"com.google.android.maps.MapsActivity");  
				startActivity(it);
				} else {
				Intent it = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
									+ latitude
									+ "," + longitude));
					it.addFlags(0);  
				startActivity(it);
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取地理信息出错", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Scans every installed package, skipping those with a null versionName, and stops at the
	 * first one named as the Maps app.
	 */
	protected boolean checkGoogleMap() {  
		boolean isInstallGMap = false;  
			List<PackageInfo> packs = getPackageManager()
					.getInstalledPackages(0);  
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
	
	/**
	 * 获取手机的屏幕像素
	 */
	private int getDisWidth() {
		Display disPlay = getWindowManager().getDefaultDisplay();
		return disPlay.getWidth();
	}

	private int getDisHeight() {
		Display disPlay = getWindowManager().getDefaultDisplay();
		return disPlay.getHeight();
	}

	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
}
