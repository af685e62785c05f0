/*
 * Shows the content items for one dish, whose id, image path and return URL come from the
 * launching intent. onCreate chooses an image cache folder and starts GetImageData, which
 * optionally empties that folder, fetches the items through NewImageService.getFreshContentDatas,
 * and reports success, empty or error to handler by message code. On success handler builds a
 * DiscoverContentAdapter sized to the screen. The up and down buttons set the static upFlag and
 * downFlag and invalidate the list; onResume clears both flags. Other buttons open related
 * restaurants or a share popup that sends the first item's title and content.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.foodWon.NewImageService;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.utils.SDUtils;

import java.io.File;
import java.util.List;

public class DiscoverContentActivity extends Activity implements View.OnClickListener{
	
	private Button mBack;
	
	private Button mTextUp;
	
	private Button mTextDown;
	
	private LinearLayout mRelateLayout;	
	
	private LinearLayout mBlogSharedLayout;
	
	private ListView listView;
	
	private DiscoverContentAdapter listAdapter;
	
	public static boolean upFlag;
	
	public static boolean downFlag;
	
	private LinearLayout progressLayout;
	
	private List<FreshContentData> listDatas;
	
	private List<FreshContentData> freshContentDatas;
	
	private String cityId;
	
	private String dishId;//用于获取内容的ID

	private int dataStart = 0;
	
	private String imgUrl;// 图片url
	
	private int dataLength = 24;
	
	private boolean refreshFlag;
	
	private static final int MESSAGE_SUCCESS = 1;
	
	private static final int MESSAGE_ERROR = 2;
	
	private static final int MESSAGE_NULL = 3;
	
	private String path ="http://img-wifi2.garmevio.cn/mypoco/mtmpfile/MobileAPI/FoodSearch/get_res_fresh_topic_content.php";

	private NewImageService imageService;
	
	private File cacheDir;
	
	private PopupWindow pw = null;
	
	private LinearLayout pl;
	
	private String returnUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_content);
		initView();
		listView.setDivider(null);
		//缓存图片路径
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&SDUtils.isSDAvailable) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "foodCamera/discoverlist");
		} else {
			cacheDir = new File(getCacheDir(), "foodCamera/discoverlist");
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			cityId = bundle.getString("cityid");
			dishId = bundle.getString("dishid");
			imgUrl = bundle.getString("imgurl");
			returnUrl = bundle.getString("returnurl");
			// returnUrl falls back to an empty string so the share calls never get null; if there
			// are no extras at all, every field here stays null.
			if(returnUrl == null){
				returnUrl = "";
			}
		}
		imageService = new NewImageService();
		// refreshFlag is still false here, so this first load leaves the cache folder untouched.
		new GetImageData(DiscoverContentActivity.this, dataStart, dataLength,
				dishId, refreshFlag).start();
	}
	
	private void initView() {
		mBack = (Button) findViewById(R.id.back);
		mTextUp = (Button) findViewById(R.id.text_up_btn);
		mTextDown = (Button) findViewById(R.id.text_down_btn);
		mRelateLayout = (LinearLayout) findViewById(R.id.discover_content_rest_layout);
		mBlogSharedLayout =(LinearLayout) findViewById(R.id.discover_content_wblog_layout);
		listView = (ListView) findViewById(R.id.discover_content_listview);
		progressLayout = (LinearLayout) findViewById(R.id.progressbar);
		pl = (LinearLayout) findViewById(R.id.pl);
		mBack.setOnClickListener(this);
		mTextUp.setOnClickListener(this);
		mTextDown.setOnClickListener(this);
		mRelateLayout.setOnClickListener(this);
		mBlogSharedLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.text_up_btn://向上展开
			if(listAdapter != null){
				// Both flags are static and are reset to false in onResume, so each visit starts
				// with neither set.
				listAdapter.notifyDataSetInvalidated();
				upFlag = true;
				downFlag = false;
			}
			break;
		case R.id.text_down_btn://向下展开
			if(listAdapter != null){
				listAdapter.notifyDataSetInvalidated();
				upFlag=false;
				downFlag=true;
			}
			break;
		case R.id.discover_content_rest_layout://选择相关餐厅页面
			// The event time is in whole seconds; for example 1700000000123 milliseconds becomes
			// 1700000000.
			Tongji.writeStrToFile(this, "event_id=" + 109105 + "&event_time="
					+ System.currentTimeMillis() / 1000L);
			// tid is a static field read by DisAboutResList's loader, so it must be set before
			// that activity starts.
			DisAboutResList.tid = dishId;
			startActivity(new Intent(this, DisAboutResList.class));
			break;
		case R.id.discover_content_wblog_layout://分享到微博
			Tongji.writeStrToFile(this, "event_id=" + 109106 + "&event_time="
					+ System.currentTimeMillis() / 1000L);
			// The popup and its listeners are built on the first tap and reused on later taps.
			if (pw == null) {
				View views = getLayoutInflater()
						.inflate(R.layout.discover_popupmenu, null);

				Button new_id = (Button) views.findViewById(R.id.new_id);
				new_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pw.isShowing())
							pw.dismiss();
						// listDatas stays null until a successful load, so sharing does nothing
						// before then.
						if (listDatas == null)
							return;
						// Only the first content item is shared; the image file is null when no
						// imgurl extra was given.
						FreshContentData freshContentData = listDatas.get(0);
						QUtil.shareResToPoco(DiscoverContentActivity.this,freshContentData.getTitle(),
								freshContentData.getContent(),
								returnUrl, imgUrl == null ? null : new File(imgUrl));
					}
				});
				Button rename = (Button) views.findViewById(R.id.rename_id);
				rename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pw.isShowing())
							pw.dismiss();
						if (listDatas == null)
							return;
						FreshContentData freshContentData = listDatas.get(0);
						QUtil.shareResToSina(DiscoverContentActivity.this,freshContentData.getTitle(),
								freshContentData.getContent(),
								returnUrl, imgUrl == null ? null : new File(imgUrl));
					}
				});
				Button qxcy = (Button) views.findViewById(R.id.qxcy_id);
				qxcy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pw.isShowing())
							pw.dismiss();
						if (listDatas == null)
							return;
						FreshContentData freshContentData = listDatas.get(0);
						QUtil.shareResToQQ(DiscoverContentActivity.this,freshContentData.getTitle(),
								freshContentData.getContent(),
								returnUrl, imgUrl == null ? null : new File(imgUrl));
					}
				});
				Button qx = (Button) views.findViewById(R.id.qx_id);
				qx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pw.isShowing())
							pw.dismiss();
					}
				});
				// The last argument makes the popup focusable, so it takes input while shown.
				pw = new PopupWindow(views, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);		
			}
			pw.showAtLocation(mBlogSharedLayout, Gravity.BOTTOM, 0, 0);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, clearing both flags and logging a view event.
		upFlag=false;
		downFlag=false;
		Tongji.writeStrToFile(this, "event_id=" + 109104 + "&event_time="
				+ System.currentTimeMillis() / 1000L);
	}

	//获得内容
	private class GetImageData extends Thread {
		
		private Context context;
		
		private int pageStart;
		
		private int pageLength;
		
		private String dishID;
		
		private boolean refreshFlag;

		private GetImageData(Context context, int dataStart, int dataLength,
				String dish, boolean refreshFlag) {
			this.context = context;
			this.pageStart = dataStart;
			this.pageLength = dataLength;
			this.dishID = dish;
			this.refreshFlag = refreshFlag;
		}

		public void run() {
			// With refreshFlag set, every file in the cache folder is deleted before fetching.
			if (refreshFlag) {
				if(cacheDir.exists()){
					File[] files = cacheDir.listFiles();
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
			
			try {
				// The request uses the activity's dataStart and dataLength, 0 and 24, together
				// with the dish id passed in.
				freshContentDatas = imageService.getFreshContentDatas(context, path,
						dataStart, dataLength,dishID);
				// A non-empty list reports success and an empty one reports no data; a null result
				// reaches isEmpty, and the exception it throws is caught below and sent as
				// MESSAGE_ERROR.
				if(freshContentDatas != null && !freshContentDatas.isEmpty()){
					handler.sendEmptyMessage(MESSAGE_SUCCESS);
				}else if(freshContentDatas.isEmpty()){
					handler.sendEmptyMessage(MESSAGE_NULL);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}
		}
	}

	//设置数据
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				progressLayout.setVisibility(View.GONE);
				pl.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// freshContentDatas was assigned on the worker thread before the message was sent,
				// so it is complete here.
				listDatas = freshContentDatas;
				listAdapter = new DiscoverContentAdapter(
						DiscoverContentActivity.this, listDatas, listView,getDisWidth(),getDisHeight());
				listView.setAdapter(listAdapter);
				break;
			case MESSAGE_ERROR:
				progressLayout.setVisibility(View.GONE);
				pl.setVisibility(View.GONE);
				Toast.makeText(DiscoverContentActivity.this, "获取数据失败,请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_NULL:
			    progressLayout.setVisibility(View.GONE);
			    pl.setVisibility(View.GONE);
				Toast.makeText(DiscoverContentActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	
	//获得屏幕分辨率长度
	private int getDisWidth(){
		// Reads the current size of the default display in pixels; getDisHeight below does the
		// same for height.
		Display disPlay = getWindowManager().getDefaultDisplay();
		return disPlay.getWidth();
	}
	
	//获得屏幕分辨率高度
	private int getDisHeight(){
		Display disPlay = getWindowManager().getDefaultDisplay();
		return disPlay.getHeight();
	}
	
}
