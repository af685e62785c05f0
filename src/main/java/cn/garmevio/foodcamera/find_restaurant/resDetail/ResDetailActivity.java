/*
 * Shows one restaurant's page with three tabs that share one header: restaurant information, a
 * paged list of blog reviews, and a paged wall of food photos shown two per row. Network and
 * database work runs as Runnables posted to tHandler, a background HandlerThread. Each Runnable
 * reports back by sending numbered messages to handler on the main thread, which updates adapters
 * and list footers. The restaurant comes from the starting Intent or from a fetch by id; once
 * known, the header is filled, the info list is built (waiting for a discount fetch when the
 * restaurant has one) and the visit is recorded locally. In shake mode, a strong accelerometer
 * reading replaces the page with a random restaurant from a shared list.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.adapter.BlogListAdapter;
import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.bean.Discount;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.collect.dao.CacheDbService;
import cn.garmevio.foodcamera.find_restaurant.collect.dao2.CacheDbService2;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.FoodInfoData;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.FoodResPhotoBean;
import cn.garmevio.foodcamera.find_restaurant.resDetail.photo.ResPhotoAdapter;
import cn.garmevio.tongji_poco.Tongji;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 页面名称：餐厅详细首页 
 * 页面功能描述： 显示餐厅基本信息，以及餐厅资料，照片墙，和微博列表
 */
public class ResDetailActivity extends Activity implements SensorEventListener {
	public static final String TAG = "ResDetailActivity";
	// 提示相关参数
	private LinearLayout yytip;
	private TextView yytiptxt;
	/**
	 * Set from the isYY Intent extra in initView. It gates the shake handling in onSensorChanged
	 * and the first-visit tip, and it is passed on as true when a shake opens the next restaurant.
	 */
	private boolean isyy = false;
	private TextView showTitle;// 动态显示标题
	private TextView resName;// 餐厅名
	private ImageView titleStarts;// 星级
	private ImageView titleJoin;// 大家推荐
	private ImageView titleImgPepsi;// 百事可乐活动
	private ImageView titleDiscount;// 特卖
	private TextView titleAverage;// 人均
	private TextView titleDish;// 菜系
	private Button titlePublisthedBtn;// 发表按钮
	private Button titleAddFavoritesBtn;// 收藏按钮
	private Button titleZuoPingImageBtn;// 查看图片按钮
	private TextView titleAddress;// 地址
	private TextView titleTelphone;// 餐厅电话
	private RelativeLayout titleAddressLay;// 地址布局
	private RelativeLayout titlePhoneLay;// 餐厅电话布局
	private RadioGroup resRadiogroup;// 选项卡组
	private RadioButton radioBtnTrends;// 微博列表按钮
	private RadioButton radioBtndetails;// 餐厅资料按钮
	private RadioButton radioBtnphoto;// 餐厅图片
	private LinearLayout resListlayout;// 微博列表布局
	private LinearLayout resDetailsMain;// 餐厅详细主布局（包括tab 和 listview）
	private LinearLayout resPhotoLayout;// 美食图片布局
	// 底部三个按钮
	private Button btn01;
	private Button btn02;
	private Button btn03;
	private LinearLayout progressLayout;// 进度条布局
	private ListView lView;// 微博列表
	private ListView lView3;// 美食图片
	private ListView lView2;// 餐厅详细列表
	private ProgressBar listFooterProgressbar;// 微博列表 footer载入更多
	private ProgressBar listFooterProgressbar1;// 餐厅详细列表 footer载入更多
	private ProgressBar listFooterProgressbar3;// 美食图片 footer载入更多
	private TextView listFooterTextView;// 微博列表 footer载入更多
	private TextView listFooterTextView1;// 餐厅详细列表 footer载入更多
	private TextView listFooterTextView3;// 美食图片 footer载入更多
	private LinearLayout viewMore;// 微博列表 footer载入更多
	private LinearLayout viewMore1;// 餐厅详细列表 footer载入更多
	private LinearLayout viewMore3;// 美食图片 footer载入更多
	private LinearLayout hearderViewLayout;// headerview
	private LinearLayout resDetailsLayout;// 餐厅详细布局
	private ProgressBar topProgressBar;// 顶部进度条
	private TextView noneDataMessage;// 列表无数据显示
	private Button topRightBtn;// 最右边刷新按钮
	/**
	 * Set in initView from the resdata extra, or on the worker thread by runnableId. The header,
	 * tab loaders, share, favorite and map listeners all read it without a null check, so they
	 * rely on it being set before they run.
	 */
	private Restaurant res;// 餐厅数据对象
	/**
	 * Taken from the rescode extra, or rebuilt from res.getId() when res arrived in the Intent;
	 * runnableId fetches by it and the photo adapter receives it.
	 */
	private String resId;// 得到餐厅id
	private boolean isphotoshow = false;// 美食图片是否显示
	private boolean freshphoto = false;// 刷新美食图片
	private boolean freshblog = false;// 刷新微博列表
	/**
	 * Each flag lets the first click on its tab start exactly one initial load; later loads come
	 * only from scrolling to the bottom or from the refresh button.
	 */
	private boolean runblog_one = true;
	private boolean runphoto_one = true;
	/**
	 * Read by the refresh button to pick what to reload. Its numbering (1, 2, 3) differs from the
	 * showTabView arguments (isResInfor, isListView, isResphoto).
	 */
	private int tab = 1;// 标记当前可视区域，1-餐厅详细 2-微博列表 3-美食图片
	private boolean isfirstBlog = false;// 标记是否是第一条发表的微博
	/**
	 * Offset for the next review page. runnableRe adds a literal 10 before each fetch and treats
	 * fewer than 10 results as the last page, so l must stay 10 for paging to line up.
	 */
	private int s = 0;// 微博列表加载条数setting（设置起始位置）
	private int l = 10;// 微博列表加载条数length（设置加载多少条）
	/**
	 * Offset for the next photo page. The bottom-scroll listener advances it by pp_l before
	 * posting runnableId_getphoto, and refresh resets it to 0; the runnable itself never changes
	 * it.
	 */
	private int pp_s = 0;// 美食图片加载条数setting（设置起始位置）
	private int pp_l = 6;// 美食图片加载条数length（设置加载多少条）
	private boolean isPublishSuccess = false;// 标记是否发表微博成功
	private ArrayList<Blog> bloglist; // 放置微博数据
	private ArrayList<Blog> bloglistRe; // 放置刷新之后的微博数据
	private BlogListAdapter fLAdapter2;// 微博列表adapter
	private Context context;
	private GuestImpl gImpl; // 得到数据 动作
	private DiscountImpl dImpl; //折扣信息动作
	private boolean isLastData1 = false;// 微博列表最后一条数据标志
	private boolean isLastData2 = false;// 美食图片最后一条数据标志
	/**
	 * Both start true, so scroll-triggered loads are blocked until a first load has finished. The
	 * matching runnable sets its flag to true, and handler messages 666/6666/6666400/444 clear it.
	 */
	private boolean isLoadding1 = true;// 上一次加载微博列表是否完成
	private boolean isLoadding2 = true;// 上一次加载美食图片是否完成
	ResPhotoAdapter photoAdapter;// 美食图片adapter
	/**
	 * Each FoodResPhotoBean holds one or two photos, one list row; built by runnableId_getphoto
	 * and appended by message 6666.
	 */
	private List<FoodResPhotoBean> applist;// 美食图片，两张一组
	ArrayList<FoodInfoData> photolist;// 存放美食图片
	private AsyncLoadImageService asyncImgLoader;// 异步加载图片呼叫层
	private PopupWindow pw = null;// 分享菜单
	private SoundPool mSoundPool;
	private int mSoundId;
	private SensorManager mSensorManager;
	/**
	 * Bound to the looper of a HandlerThread started in initView, so posted Runnables run one at a
	 * time off the main thread. onDestroy quits that looper.
	 */
	private Handler tHandler;// 此类子线程
	private int memeberIdMe;
	private AlertDialog dlg;
	private AlertDialog aDialog;
	/**
	 * True until the first review fetch, and set again by refresh, so that runnableRe starts from
	 * offset 0 instead of 10.
	 */
	private boolean getweibo_one = true;
	private File pictureFile;
	private Discount dis; //放置折扣信息的对象
	private ResDetailDetailsAdapter resAdapter;//餐厅详细列表adapter
	private SharedPreferences sptime;
	Long mytime;

	// msg静态变量
	private static final int SHOW_SETP2 = 7;
	/**
	 * isListView, isResInfor and isResphoto select the visible tab in showTabView. SHOW_SETP2 is a
	 * handler message; the other message codes appear as literals in handleMessage.
	 */
	private static final int isResId = 1;
	private static final int isResBean = 2;
	private static final int isListView = 3;
	private static final int isResInfor = 4;
	private static final int isProgress = 5;
	private static final int isResphoto = 119;
	private static final int isLoaed1 = 61;
	private static final int isLoaed2 = 62;

	/**
	 * Main-thread receiver for the worker Runnables: 888 restaurant loaded, SHOW_SETP2 discount
	 * loaded, 666/333 review page or none, 6666/6666400 photo page or none, 444 failure, 6502/6503
	 * refresh started, 40444 hide the shake tip.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SETP2:
				// Discount arrived. This replaces the empty placeholder adapter set by
				// initDeatailsViewDis with the real one, now given dis, and drops the loading
				// footer.
				resAdapter = new ResDetailDetailsAdapter(res,
						ResDetailActivity.this,dis);
				lView2.setAdapter(resAdapter);
				lView2.removeFooterView(viewMore1);
				break;
			case 888:

				// 显示详细界面
				initListView();
				if(res.getDiscount()==1){
					initDeatailsViewDis();
					tHandler.post(runnableDis);
				}else{
					initDeatailsViewNoDis();
				}
				
					addmylook(context);

				break;
			// bloglistRe was filled by runnableRe just before this message. If no further page
			// exists, the footer is removed so scrolling to the end no longer triggers loads.
			case 666:
				topProgressBar.setVisibility(View.GONE);
				isLoadding1 = false;
				bloglist.addAll(bloglistRe);
				fLAdapter2.notifyDataSetChanged();
				// 是否还有更多
				if (isLastData1) {
					lView.removeFooterView(viewMore);
				} else {
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("显示更多");
				}
				// Checked after the branch above so the empty-list text wins. For example, after a
				// refresh returns nothing, the footer reads as having no reviews instead of
				// offering more.
				if (bloglist.size() == 0) {
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("暂无食评信息");
				}
				if (freshphoto) {
					freshphoto = false;
				}
				break;
			// No reviews came back, or the call returned null. The list always holds the header
			// and the loading footer, so a count above 2 means earlier pages are shown and the
			// footer is simply removed. With only those two rows, the list invites the first post
			// and isfirstBlog is set for the publish button.
			case 333:
				if (lView.getCount() > 2) {
					lView.removeFooterView(viewMore);
				} else {
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("暂无内容，发布你的美食微博吧!");
					isfirstBlog = true;
				}
				break;
			// msg.obj is the row list built by runnableId_getphoto. On the last page the footer
			// stays attached but is blanked, instead of being removed as in the review list.
			case 6666:
				topProgressBar.setVisibility(View.GONE);
				isLoadding2 = false;
				applist.addAll((List<FoodResPhotoBean>) msg.obj);
				photoAdapter.notifyDataSetChanged();
				if (isLastData2) {
					listFooterTextView3.setText(" ");
					listFooterProgressbar3.setVisibility(View.GONE);
				} else {
					listFooterProgressbar3.setVisibility(View.GONE);
					listFooterTextView3.setText("显示更多");
				}
				if (applist.size() == 0) {
					listFooterProgressbar3.setVisibility(View.GONE);
					listFooterTextView3.setText("暂无美食美图");
				}
				if (freshphoto) {
					freshphoto = false;
				}
				break;
			// Empty or null photo page. The footer is blanked and shows the no-photos text only
			// when nothing has loaded at all.
			case 6666400:
				topProgressBar.setVisibility(View.GONE);
				isLoadding2 = false;
				listFooterProgressbar3.setVisibility(View.GONE);
				listFooterTextView3.setText(" ");
				if (freshphoto) {
					freshphoto = false;
				}
				if (applist.size() == 0) {
					listFooterTextView3.setText("暂无美食美图");
				}
				break;
			// Refresh feedback sent right after the list was cleared, so notifying the adapter
			// empties the visible rows while the footer shows the updating text.
			case 6502:
				listFooterProgressbar.setVisibility(View.VISIBLE);
				listFooterTextView.setText("正在更新");
				fLAdapter2.notifyDataSetChanged();
				break;
			case 6503:
				listFooterProgressbar3.setVisibility(View.VISIBLE);
				listFooterTextView3.setText("正在更新");
				photoAdapter.notifyDataSetChanged();
				break;
			// Failure report. arg1 says which loader failed: 1 reviews, 2 photos, 3 discount. For
			// 3, the info list falls back to the adapter built without a discount.
			case 444:
				topProgressBar.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					isLoadding1 = false;
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("显示更多");
				} else if (msg.arg1 == 2) {
					isLoadding2 = false;
					freshphoto = false;
					listFooterProgressbar3.setVisibility(View.GONE);
					listFooterTextView3.setText("显示更多");
				} else if (msg.arg1 == 3) {
					resAdapter = new ResDetailDetailsAdapter(res,
							ResDetailActivity.this);
					lView2.setAdapter(resAdapter);
					lView2.removeFooterView(viewMore1);
				} else {
					progressLayout.setVisibility(View.GONE);
				}
				Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			// Posted with a 2000 ms delay by initView to hide the first-visit shake tip.
			case 40444:
				yytip.setVisibility(View.GONE);

			}
		}
	};

	/**
	 * 子线程
	 */
	// 获取美食微博数据
	Runnable runnableRe = new Runnable() {
		// Offset trace: the first run adds 10, then getweibo_one forces it back to 0. Later runs
		// give 10, 20 and so on. Refresh resets both, so its run fetches offset 0 again.
		public void run() {
			try {
				isLoadding1 = true;
				s = s + 10;
				if (getweibo_one) {
					s = 0;
					getweibo_one = false;
				}
				if (freshblog) {
					bloglistRe = gImpl.getResBlogByResID_fresh(
							ResDetailActivity.this,
							String.valueOf(res.getId()), l, s);
					freshblog = false;
				} else {
					bloglistRe = gImpl.getResBlogByResID(
							ResDetailActivity.this,
							String.valueOf(res.getId()), l, s);
				}
				if (bloglistRe != null) {
					int size = bloglistRe.size();
					if (size != 0) {
						// A full page of 10 means more may exist. A short page, for example 7,
						// marks the end, and message 666 removes the footer.
						if (size < 10) {
							isLastData1 = true;
						} else {
							isLastData1 = false;
						}
						if (isPublishSuccess) {
							bloglist.clear();
						}
						handler.sendEmptyMessage(666);
					} else {
						handler.sendEmptyMessage(333);
					}
				} else {
					handler.sendEmptyMessage(333);
				}
			} catch (Exception e) {
				handler.obtainMessage(444, 1, 0).sendToTarget();
				e.printStackTrace();
			}
		}
	};

	// 获取餐厅基本信息
	Runnable runnableId = new Runnable() {
		// Fetches the restaurant by resId when none came with the Intent. A null result or an
		// exception reports failure with 444 and arg1 0.
		public void run() {
			try {
				res = gImpl
						.getResDetailsByResID(ResDetailActivity.this, resId);
				if (res != null) {
					handler.sendEmptyMessage(888);
				} else {
					handler.sendEmptyMessage(444);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(444);
				e.printStackTrace();
			}

		}
	};

	// 获取美食图片
	Runnable runnableId_getphoto = new Runnable() {
		// Fetches pp_l photos starting at pp_s, using the _fresh variant once after the refresh
		// button sets freshphoto. Fewer than 6 results marks the last page.
		public void run() {
			try {
				isLoadding2 = true;
				if (freshphoto) {
					photolist = gImpl.getResPhotoByResID_fresh(
							ResDetailActivity.this,
							String.valueOf(res.getId()), pp_l, pp_s);
					freshphoto = false;
				} else {
					photolist = gImpl.getResPhotoByResID(
							ResDetailActivity.this,
							String.valueOf(res.getId()), pp_l, pp_s);
				}
				if (photolist != null) {
					int size = photolist.size();
					if (size != 0) {
						if (size < 6) {
							isLastData2 = true;
						} else {
							isLastData2 = false;
						}

						// Pairs consecutive photos into rows for the two-column adapter. For 5
						// photos, indexes 0, 2 and 4 start rows, giving [0,1], [2,3] and [4]. The
						// bounds check keeps the odd last photo alone.
						List<FoodResPhotoBean> rows = new ArrayList<FoodResPhotoBean>();
						for (int i = 0; i < photolist.size(); i++) {
							if (i % 2 == 0) {// 每两张图片放到一组
								FoodResPhotoBean bean = new FoodResPhotoBean();
								List<FoodInfoData> b = new ArrayList<FoodInfoData>();
								b.add(photolist.get(i));
								if (i + 1 <= photolist.size() - 1) {
									b.add(photolist.get(i + 1));
								}
								bean.setBean(b);
								rows.add(bean);
							}
						}
						handler.obtainMessage(6666, rows).sendToTarget();
						System.out.println(">>>>>??有多少美食图片??>>>>>>"
								+ photolist.size());
					} else {
						handler.sendEmptyMessage(6666400);
					}
				} else {
					handler.sendEmptyMessage(6666400);
				}
			} catch (Exception e) {
				handler.obtainMessage(444, 2, 0).sendToTarget();
				e.printStackTrace();
			}
		}
	};
	
	// 获取折扣信息
	Runnable runnableDis = new Runnable() {
		// Posted only when res.getDiscount() is 1. Only a non-null result sends SHOW_SETP2; an
		// exception sends 444 with arg1 3 so the list is built without discount data.
		public void run() {
			try {
				dis = dImpl
						.getDiscountByResId(context, String.valueOf(res.getId()));
				if(dis!=null)
				{
					handler.sendEmptyMessage(SHOW_SETP2);
				}									
			}
			catch (Exception e) {
				handler.obtainMessage(444, 3, 0).sendToTarget();
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		mSoundId = mSoundPool.load(this, R.raw.shake, 1);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_details);
		context = this;
		initView();
		// 调用返回按钮
		Button back_button = (Button) this.findViewById(R.id.back);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 为标题栏返回按钮添加监听
				finish(); // 结束此页面
			}
		});
		asyncImgLoader = new AsyncLoadImageService(ResDetailActivity.this);
		this.context = this;
		gImpl = new GuestImpl();
		dImpl = new DiscountImpl();
		// 筛选是不是有res数据
		if (res != null) {
			resId = res.getId() + "";
			initListView();
			if(res.getDiscount()==1){
				initDeatailsViewDis();
				tHandler.post(runnableDis);
			}else{
				initDeatailsViewNoDis();
			}
				addmylook(context);
		} else {
			showIntView(1);
			tHandler.post(runnableId);
		}
		// The photo list is set up at once for both paths, even before res is known. The photo and
		// review loads start only from their tab clicks.
		initPhotoView();
		showTabView(isResInfor);
		// 美食图片
		radioBtnphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks photos as the visible tab for the refresh button and for the two scroll
				// listeners, which check isphotoshow before loading more.
				tab = 3;
				showTabView(isResphoto);
				radioBtnTrends
						.setBackgroundResource(R.drawable.res_details_b);
				radioBtndetails.setBackgroundResource(R.drawable.res_details_b);
				radioBtnphoto.setBackgroundResource(R.drawable.res_details_a);
				radioBtnphoto.setTextColor(Color.parseColor("#FFFFFF"));
				radioBtnTrends.setTextColor(Color.parseColor("#7B7B7B"));
				radioBtndetails.setTextColor(Color.parseColor("#7B7B7B"));
				isphotoshow = true;
				if (runphoto_one) {
					runphoto_one = false;
					tHandler.post(runnableId_getphoto);
				}
			}
		});
		// 微博列表
		radioBtnTrends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tab = 2;
				showTabView(isListView);
				isphotoshow = false;
				radioBtnTrends
						.setBackgroundResource(R.drawable.res_details_a);
				radioBtndetails.setBackgroundResource(R.drawable.res_details_b);
				radioBtnphoto.setBackgroundResource(R.drawable.res_details_b);
				radioBtnTrends.setTextColor(Color.parseColor("#FFFFFF"));
				radioBtndetails.setTextColor(Color.parseColor("#7B7B7B"));
				radioBtnphoto.setTextColor(Color.parseColor("#7B7B7B"));
				if (runblog_one) {
					runblog_one = false;
					tHandler.post(runnableRe);
				}
			}
		});
		// 餐厅详细资料（餐厅基本信息）
		radioBtndetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				tab = 1;
				showTabView(isResInfor);
				isphotoshow = false;
				radioBtnTrends
						.setBackgroundResource(R.drawable.res_details_b);
				radioBtndetails
						.setBackgroundResource(R.drawable.res_details_a);
				radioBtnphoto.setBackgroundResource(R.drawable.res_details_b);
				radioBtnphoto.setTextColor(Color.parseColor("#7B7B7B"));
				radioBtnTrends.setTextColor(Color.parseColor("#7B7B7B"));
				radioBtndetails.setTextColor(Color.parseColor("#FFFFFF"));

			}
		});
		// 微博列表 滚动监听
		lView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						System.out.println(isphotoshow + "  " + isLastData1
								+ "  " + isLoadding1);
						if (isphotoshow == false) {
							if (!isLastData1) {
								if (isLoadding1 == false) {
									listFooterProgressbar
											.setVisibility(View.VISIBLE);
									listFooterTextView.setText("正在加载");
									tHandler.post(runnableRe);
								}
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// 美食图片 滚动监听
		lView3.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (isphotoshow) {
							if (!isLastData2) {
								if (isLoadding2 == false) {
									// The offset moves here rather than in the runnable. For
									// example, pp_s goes 0, 6, 12 across pages of pp_l = 6.
									pp_s = pp_s + pp_l;
									listFooterProgressbar3
											.setVisibility(View.VISIBLE);
									listFooterTextView3.setText("正在加载");
									tHandler.post(runnableId_getphoto);
								}
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		// 刷新按钮
		topRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only on the review (2) and photo (3) tabs, and only when no load of that
				// kind is running; the info tab has nothing to refresh.
				switch (tab) {
				case 2:
					if (!isLoadding1) {
						s = 0;
						bloglist.clear();
						getweibo_one = true;
						freshblog = true;
						tHandler.post(runnableRe);
						Toast.makeText(context, "更新微博列表", Toast.LENGTH_SHORT)
								.show();
						handler.sendEmptyMessage(6502);
					}
					break;
				case 3:
					if (!isLoadding2) {
						pp_s = 0;
						applist.clear();

						freshphoto = true;
						tHandler.post(runnableId_getphoto);
						Toast.makeText(context, "更新美食美图", Toast.LENGTH_SHORT)
								.show();

						handler.sendEmptyMessage(6503);
					}
					break;
				}
			}
		});

		titleAddressLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Location is expected as two comma-separated values, for example "23.1,113.2"
					// gives geo:23.1,113.2?q= followed by the title. A null location or one
					// without a comma throws, and the catch shows the no-location toast. The
					// statistics event is written either way.
					String[] locations = res.getLocation().split(",");
					// The geo URI is sent to the maps app package only when checkGoogleMap finds
					// it installed; otherwise a web map URL with the same coordinates is opened.
					if (checkGoogleMap()) {
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse("geo:" + locations[0] + ","
										+ locations[1] + "?q="
										+ res.getTitle()));
						intent.addFlags(0);
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivity(intent);
					} else {
						Intent it = new Intent(
								"android.intent.action.VIEW",
								Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
										+ locations[0] + "," + locations[1]));
						it.addFlags(0);
						startActivity(it);
					}
					System.out.println(">>>>http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
							+ locations[0] + "," + locations[1]);

				} catch (Exception e) {
					Toast.makeText(ResDetailActivity.this, "暂无该餐厅地理信息",
							Toast.LENGTH_LONG).show();
				}
				Tongji.writeStrToFile(ResDetailActivity.this,
						"event_id=109073&event_time="
								+ System.currentTimeMillis() / 1000);
			}
		});

		titlePhoneLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialer opens only for numbers 11 or 12 characters long, or ones matching
				// this mobile-prefix pattern. For example, "12345678" fails all three tests, so
				// tapping does nothing.
				String marchs = "^(13[0-9]|15[0-9]|18[7|8|9|6|5])\\d{4,8}$";
				if (res.getTel() != null
						&& (res.getTel().length() == 11
								|| res.getTel().length() == 12 || res.getTel()
								.matches(marchs))) {
					Uri callUri = Uri.parse("tel:" + res.getTel());
					Intent returnIt = new Intent(Intent.ACTION_DIAL, callUri);
					startActivity(returnIt);
				}
			}
		});
		// 第一个按钮,发表
		btn01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes 3, res and isfirstBlog to PageStack before starting PocoCBeautyMain with
				// start code 25.
				Object[] objs = { 3, res, isfirstBlog };
				PageStack.setStackInfo(2, objs);
				Intent intent = new Intent(ResDetailActivity.this,
						PocoCBeautyMain.class);
				intent.putExtra(
						"PocoCBeautyMain_startby",
						25);
				startActivity(intent);
				// 写入统计数据
				Tongji.writeStrToFile(ResDetailActivity.this,
						"event_id=109071&event_time="
								+ System.currentTimeMillis() / 1000);

			}
		});
		// 第二个按钮,收藏
		btn02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					CacheDbService cService = new CacheDbService(
							ResDetailActivity.this);
					// Saves a favorite only when no record with this restaurant id exists yet, so
					// repeated taps do not create duplicates. Database errors are only printed.
					if (cService.checkReview(String.valueOf(res.getId()))
							.intValue() < 1) {
						cService.savereview(String.valueOf(res.getId()),
								String.valueOf(res.getTitle()), res.getStar(),
								res.getAverage(), res.getDish(), res.getArea(),
								String.valueOf(res.getAddress()),
								String.valueOf(res.getTel()),
								String.valueOf(res.getMaindish()),
								String.valueOf(res.getComment()),
								String.valueOf(res.getBlog()), res.getIntro(),
								String.valueOf(res.getLocation()),
								String.valueOf(res.getVouch()),
								String.valueOf(res.getPepsi()),
								String.valueOf(res.getDiscount()),
								res.getCard(), res.getCardInfor(),
								res.getTraffic(), res.getPark(),
								res.getOpening(), res.getSeat());
						Toast.makeText(ResDetailActivity.this, "添加成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ResDetailActivity.this, "此餐厅已经添加",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Tongji.writeStrToFile(ResDetailActivity.this,
						"event_id=109072&event_time="
								+ System.currentTimeMillis() / 1000);
			}
		});
		// 第三个按钮，分享
		btn03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tongji.writeStrToFile(ResDetailActivity.this,
						"event_id=109119&event_time="
								+ System.currentTimeMillis() / 1000);
				// The share popup is inflated once and reused on later taps. Its button listeners
				// read pw when clicked, by which time pw has been assigned below.
				if (pw == null) {
					View view = getLayoutInflater().inflate(
							R.layout.ppbook_popupmenu, null);

					Button phtomassBtn = (Button) view
							.findViewById(R.id.new_id);
					Button start = (Button) view.findViewById(R.id.rename_id);
					Button song = (Button) view.findViewById(R.id.qxcy_id);
					Button sendtoBtn = (Button) view.findViewById(R.id.send_id);
					Button cancel = (Button) view.findViewById(R.id.qx_id);

					phtomassBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (pw.isShowing()) {
								pw.dismiss();
							}
							QUtil.shareResToPoco(ResDetailActivity.this,
									res.getTitle(), res.getAddress(),
									res.getTel());
						}
					});
					start.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (pw.isShowing()) {
								pw.dismiss();
							}
							QUtil.shareResToSina(ResDetailActivity.this,
									res.getId(), res.getTitle(),
									res.getAddress(), res.getTel());
						}
					});
					song.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (pw.isShowing()) {
								pw.dismiss();
							}
							QUtil.shareResToQQ(ResDetailActivity.this,
									res.getId(), res.getTitle(),
									res.getAddress(), res.getTel());
						}
					});

					// The SMS share button is shown only when Cons.isphone is set.
					if (Cons.isphone) {
						sendtoBtn.setVisibility(View.VISIBLE);
					} else {
						sendtoBtn.setVisibility(View.GONE);
					}
					// 短信分享
					sendtoBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (pw.isShowing()) {
								pw.dismiss();
							}
							// The SMS body is title, address and phone joined by commas, plus a
							// fixed suffix. The smsto: URI has no recipient, so the user picks
							// one.
							String message = res.getTitle()
									+ ", "
									+ res.getAddress()
									+ ", "
									+ res.getTel()
									+ " 。来自POCO美食相机";
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									Uri.parse("smsto:"));
							intent.putExtra("sms_body", message);
							startActivity(intent);
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (pw.isShowing()) {
								pw.dismiss();
							}
						}
					});

					// true makes the popup focusable.
					pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				}
				pw.showAtLocation(btn03, Gravity.BOTTOM, 0, 0);

			}
		});
	}

	// 初始化页头控件，刷新按钮，读取传入的餐厅数据
	void initView() {
		// 底部三个按钮
		btn01 = (Button) this.findViewById(R.id.res_detail_bottom01);
		btn02 = (Button) this.findViewById(R.id.res_detail_bottom02);
		btn03 = (Button) this.findViewById(R.id.res_detail_bottom03);
		// yytipview
		yytip = (LinearLayout) this.findViewById(R.id.yytip);
		yytiptxt = (TextView) findViewById(R.id.tiptext);
		// 标题及进度条
		topProgressBar = (ProgressBar) this.findViewById(R.id.top_progress);
		showTitle = (TextView) this.findViewById(R.id.show_title);
		topRightBtn = (Button) this.findViewById(R.id.top_rightbtn);
		resDetailsMain = (LinearLayout) this.findViewById(R.id.res_detail_main);
		progressLayout = (LinearLayout) this
				.findViewById(R.id.progressbar_layout);
		resListlayout = (LinearLayout) this.findViewById(R.id.res_list_layout);
		lView = (ListView) this.findViewById(R.id.listview);
		noneDataMessage = (TextView) this.findViewById(R.id.nodata_message);
		lView2 = (ListView) this.findViewById(R.id.listview2);
		resDetailsLayout = (LinearLayout) this
				.findViewById(R.id.res_detail_layout);
		resPhotoLayout = (LinearLayout) this
				.findViewById(R.id.res_photos_layout);
		lView3 = (ListView) this.findViewById(R.id.listview3);
		lView.setDivider(null);
		lView.setDividerHeight(0);
		lView2.setDivider(null);
		lView2.setDividerHeight(0);
		lView3.setDivider(null);
		lView3.setDividerHeight(0);
		// footer
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
		// footer1
		viewMore1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listFooterProgressbar1 = (ProgressBar) viewMore1
				.findViewById(R.id.list_footer_progress);
		listFooterTextView1 = (TextView) viewMore1
				.findViewById(R.id.list_footer_text);
		// footer3
		viewMore3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		listFooterProgressbar3 = (ProgressBar) viewMore3
				.findViewById(R.id.list_footer_progress);
		listFooterTextView3 = (TextView) viewMore3
				.findViewById(R.id.list_footer_text);
		// 页头
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.res_details_header1, null);
		resName = (TextView) hearderViewLayout.findViewById(R.id.res_name);
		titleStarts = (ImageView) hearderViewLayout
				.findViewById(R.id.title_starts);
		titleJoin = (ImageView) hearderViewLayout.findViewById(R.id.title_join);
		titleImgPepsi = (ImageView) hearderViewLayout
				.findViewById(R.id.title_pepsi);
		titleDiscount = (ImageView) hearderViewLayout
				.findViewById(R.id.title_discount);
		titleAverage = (TextView) hearderViewLayout
				.findViewById(R.id.title_average);
		titleDish = (TextView) hearderViewLayout.findViewById(R.id.title_dish);
		titlePublisthedBtn = (Button) hearderViewLayout
				.findViewById(R.id.title_publisthed);
		titleAddFavoritesBtn = (Button) hearderViewLayout
				.findViewById(R.id.title_add_favorites);
		titleZuoPingImageBtn = (Button) hearderViewLayout
				.findViewById(R.id.title_viewimages);
		titleAddress = (TextView) hearderViewLayout
				.findViewById(R.id.title_address);
		titleTelphone = (TextView) hearderViewLayout
				.findViewById(R.id.title_telphone);
		titleAddressLay = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.title_address_layout);
		titlePhoneLay = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.title_phone_layout);
		resRadiogroup = (RadioGroup) hearderViewLayout
				.findViewById(R.id.res_radiogroup);
		radioBtnTrends = (RadioButton) hearderViewLayout
				.findViewById(R.id.radio_btn_trends);
		radioBtndetails = (RadioButton) hearderViewLayout
				.findViewById(R.id.radio_btn_details);
		radioBtnphoto = (RadioButton) hearderViewLayout
				.findViewById(R.id.radio_btn_photo);
		// Creates the worker thread that tHandler posts to. It runs until onDestroy quits its
		// looper.
		HandlerThread handlerThread = new HandlerThread(
				"ResDetailActivity");
		handlerThread.start();
		tHandler = new Handler(handlerThread.getLooper());
		// res is read here, before onCreate checks it. A null res means the page was opened with
		// only a rescode id.
		res = (Restaurant) getIntent().getSerializableExtra("resdata");
		resId = getIntent().getStringExtra("rescode");
		isyy = getIntent().getBooleanExtra("isYY", false);
		// In shake mode, the tip shows only while the stored last_time is 0. Storing the current
		// time right away means later shake visits skip it.
		if (isyy) {
			// 首次通过摇一摇进入时显示提示
			sptime = getSharedPreferences("DETAILtime", Context.MODE_PRIVATE);
			mytime = sptime.getLong("last_time", 0L);
			if (mytime.longValue() == 0L) {
				yytip.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(40444, 2000L);
				sptime.edit().putLong("last_time", System.currentTimeMillis())
						.commit();
				yytiptxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						yytip.setVisibility(View.GONE);
					}
				});
			}
		}
		topRightBtn.setVisibility(View.VISIBLE);

	}
	// 显示进度条
	void showIntView(int status) {
		// 1 hides the page body behind the progress layout while the restaurant is fetched; 2
		// shows the body again.
		switch (status) {
		case 1: // 显示加载 progressbar
			resDetailsMain.setVisibility(View.GONE);// 餐厅详细主要布局
			progressLayout.setVisibility(View.VISIBLE);// 进度条布局
			break;
		case 2:
			resDetailsMain.setVisibility(View.VISIBLE);// 餐厅详细主要布局
			progressLayout.setVisibility(View.GONE);// 进度条布局
			break;
		}
	}

	// 切换选项卡
	void showTabView(int status) {
		// Shows exactly one of the three tab layouts. Opening the photo tab also writes a
		// statistics event.
		switch (status) {
		case isListView:
			resListlayout.setVisibility(View.VISIBLE);
			resDetailsLayout.setVisibility(View.GONE);
			resPhotoLayout.setVisibility(View.GONE);
			break;
		case isResInfor:
			resListlayout.setVisibility(View.GONE);
			resDetailsLayout.setVisibility(View.VISIBLE);
			resPhotoLayout.setVisibility(View.GONE);
			break;
		case isResphoto:
			resListlayout.setVisibility(View.GONE);
			resDetailsLayout.setVisibility(View.GONE);
			resPhotoLayout.setVisibility(View.VISIBLE);
			Tongji.writeStrToFile(this, "event_id=109070&event_time="
					+ System.currentTimeMillis() / 1000);
			break;
		}
	}

	// show微博列表
	void showListView(int status) {
		// Visibility states for the review list and its no-data message, keyed by Cons constants;
		// only SHOW_ERROR also touches the outer layouts and shows a toast.
		switch (status) {
		case Cons.SHOW_SUCCESS: // 正常显示
			lView.setVisibility(View.VISIBLE);
			noneDataMessage.setVisibility(View.GONE);
			break;
		case Cons.SHOW_START:
			lView.setVisibility(View.GONE);
			noneDataMessage.setVisibility(View.GONE);
			break;
		case Cons.SHOW_NODATA: // 无数据
			lView.setVisibility(View.GONE);
			noneDataMessage.setVisibility(View.VISIBLE);
			noneDataMessage.setText("此餐厅暂无食评信息");
			break;
		case Cons.SHOW_ERROR: // 网络不正常
			resListlayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			lView.setVisibility(View.GONE);
			noneDataMessage.setVisibility(View.GONE);
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	// 餐厅详细显示状态
	void showResDetailView(int status) {
		// Visibility states for the lists keyed by Cons constants. SHOW_SUCCESS and SHOW_ERROR act
		// on the review list, while SHOW_START hides the info list.
		switch (status) {
		case Cons.SHOW_SUCCESS: // 正常显示
			lView.setVisibility(View.VISIBLE);
			break;
		case Cons.SHOW_START:
			lView2.setVisibility(View.GONE);
			break;
		case Cons.SHOW_ERROR: // 网络不正常
			lView.setVisibility(View.GONE);
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// 设置header数据
	void setHeaderValue() {
		// Fills the shared header from res. Each badge shows only when its value is 1, and each
		// text field falls back to a placeholder string when null or empty.
		if (res.getVouch() != null && !res.getVouch().equals("")) {
			if (res.getVouch().intValue() == 1) {
				titleJoin.setVisibility(View.VISIBLE);
			} else {
				titleJoin.setVisibility(View.GONE);
			}
		} else {
			titleJoin.setVisibility(View.GONE);
		}

		if (res.getPepsi() != null && !res.getPepsi().equals("")) {
			if (res.getPepsi().intValue() == 1) {
				titleImgPepsi.setVisibility(View.VISIBLE);
			} else {
				titleImgPepsi.setVisibility(View.GONE);
			}
		} else {
			titleImgPepsi.setVisibility(View.GONE);
		}

		if (res.getDiscount() == 1) {
			titleDiscount.setVisibility(View.VISIBLE);
		} else {
			titleDiscount.setVisibility(View.GONE);
		}

		if (res.getTitle() != null && !res.getTitle().equals("")) {
			resName.setText(res.getTitle());
		} else {
			resName.setText("未知");
		}
		TextPaint tp = resName.getPaint();
		tp.setFakeBoldText(true);

		if (res.getStar() != null && !res.getStar().equals("")) {
			// Stars 1 to 5 map to the x1 to x5 images, and any other number to x0. A non-numeric
			// star string makes Integer.parseInt throw, which is not caught here.
			switch (Integer.parseInt(res.getStar())) {
			case 1:
				titleStarts.setImageResource(R.drawable.x1);
				break;
			case 2:
				titleStarts.setImageResource(R.drawable.x2);
				break;
			case 3:
				titleStarts.setImageResource(R.drawable.x3);
				break;
			case 4:
				titleStarts.setImageResource(R.drawable.x4);
				break;
			case 5:
				titleStarts.setImageResource(R.drawable.x5);
				break;
			default:
				titleStarts.setImageResource(R.drawable.x0);
				break;
			}
		} else {
			titleStarts.setImageResource(R.drawable.x0);
		}

		if (res.getDish() != null && !res.getDish().equals("")) {
			titleDish.setText(res.getDish());
		} else {
			titleDish.setText("暂无菜系");
		}

		if (res.getAverage() != null && !res.getAverage().equals("")) {
			titleAverage.setText("人均：" + res.getAverage());
		} else {
			titleAverage.setText("暂无人均");
		}

		if (res.getAddress() != null && !res.getAddress().equals("")) {
			titleAddress.setText(res.getAddress() + "");
		} else {
			titleAddress.setText("暂无地址");
		}

		if (res.getTel() != null && !res.getTel().equals("")) {
			titleTelphone.setText(res.getTel() + "");
		} else {
			titleTelphone.setText("暂无电话");
		}
	}

	// 加载微博列表
	void initListView() {
		// Builds the review list and shows the page body. It needs res set, because setHeaderValue
		// reads it.
		showIntView(2);
		setHeaderValue();
		// 页头
		// 页脚
		lView.addHeaderView(hearderViewLayout);
		// Header and footer are added before setAdapter, as older platform versions require. The
		// footer starts in its loading state until the first review load reports back.
		lView.addFooterView(viewMore);
		listFooterProgressbar.setVisibility(View.VISIBLE);
		listFooterTextView.setText("正在加载");
		bloglist = new ArrayList<Blog>();
		fLAdapter2 = new BlogListAdapter(this, bloglist, lView, false);
		lView.setAdapter(fLAdapter2);
		// 显示微博列表
		showListView(Cons.SHOW_SUCCESS);
	}

	// 有折扣时的餐厅详细列表，先显示加载中，折扣信息到达后再设置adapter
	void initDeatailsViewDis() {
		// Uses an empty SimpleAdapter only so the header and loading footer can show while
		// runnableDis runs; message SHOW_SETP2 or 444 swaps in the real adapter.
		List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		listFooterProgressbar1.setVisibility(View.VISIBLE);
		listFooterTextView1.setText("正在加载");
		lView2.addHeaderView(hearderViewLayout);
		lView2.addFooterView(viewMore1);
		SimpleAdapter MyCustomAdapter = new SimpleAdapter(this, datas,
				R.layout.guest_list_item, new String[] { "userimage" },
				new int[] { R.id.user_image });
		lView2.setAdapter(MyCustomAdapter);

	}
	// 无折扣时的餐厅详细列表
	void initDeatailsViewNoDis() {
				// Without a discount, the info adapter is built at once, and no loading footer is
				// added.
				resAdapter = new ResDetailDetailsAdapter(res,
				this);
				lView2.addHeaderView(hearderViewLayout);
				lView2.setAdapter(resAdapter);
	}
	// 加载照片墙
	void initPhotoView() {
		// The footer shows loading until the first photo page arrives. applist is shared with the
		// adapter, so messages 6666 and refresh change the list in place and then notify it.
		lView3.addFooterView(viewMore3);
		listFooterProgressbar3.setVisibility(View.VISIBLE);
		listFooterTextView3.setText("正在加载");
		/**
		 * 照片墙
		 */
		applist = new ArrayList<FoodResPhotoBean>();
		/**
		 * 在当前餐厅底下拿美食图片
		 */
		photoAdapter = new ResPhotoAdapter(resId, applist, this, asyncImgLoader, lView3);
		lView3.addHeaderView(hearderViewLayout);
		lView3.setAdapter(photoAdapter);
	}

	// shake声音
	protected void playSound(int repeat) {
		// Plays the loaded shake sound once at half volume when repeat is 0. The null check covers
		// calls after onDestroy has released the pool.
		if (mSoundPool != null) {
			mSoundPool.play(mSoundId, 0.5f, 0.5f, 1, repeat, 1.0f);
		}

	}

	// 监听生命周期
	@Override
	protected void onStop() {
		// The listener is registered only while resumed, so shakes are ignored when the page is
		// not in front.
		mSensorManager.unregisterListener(this);
		super.onStop();
	}
	// 监听生命周期
	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}
	// 监听生命周期
	@Override
	protected void onResume() {
		super.onResume();
		// Registers at normal sensor rate each time the page resumes, pairing with the unregister
		// calls in onPause and onStop.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onDestroy() {
		// Stops the worker looper; Runnables posted after this are not run. The sound pool is
		// released and nulled so playSound does nothing afterwards.
		tHandler.getLooper().quit();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 是否含有googleMap
	protected boolean checkGoogleMap() {
		// Scans installed packages for the maps app package name. Packages without a versionName
		// are skipped, and the loop stops at the first match.
		boolean isInstallGMap = false;
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if ((p.versionName != null)) {
				if ("com.google.android.apps.maps".equals(p.packageName)) {
					isInstallGMap = true;
					break;
				}
			}
		}
		return isInstallGMap;
	}

	// 加入本地数据库（足迹）
	protected void addmylook(Context context) {
		// Records the visit in the local history table each time the restaurant is shown. Failures
		// show a toast and are printed.
		try {

			CacheDbService2 cService = new CacheDbService2(
					context);
			// Deleting any existing record first means the check below normally finds none, so the
			// record is saved again with current data.
			cService.removeReView2(String.valueOf(res
					.getId()));// 每次添加需要删除当前item在重新获取
			if (cService.checkReview2(String
					.valueOf(res.getId())).intValue() < 1) {
				cService.savereview2(
						String.valueOf(res.getId()),
						String.valueOf(res.getTitle()),
						res.getStar(), res.getAverage(),
						res.getDish(), res.getArea(),
						String.valueOf(res.getAddress()),
						String.valueOf(res.getTel()),
						String.valueOf(res.getMaindish()),
						String.valueOf(res.getComment()),
						String.valueOf(res.getBlog()),
						res.getIntro(), String.valueOf(res
								.getLocation()),
						String.valueOf(res.getVouch()),
						String.valueOf(res.getPepsi()),
						String.valueOf(res.getDiscount()),
						res.getCard(), res.getCardInfor(),
						res.getTraffic(), res.getPark(),
						res.getOpening(), res.getSeat());
			} else {
				Toast.makeText(context, "此餐厅已经添加",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "添加失败",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	// 摇一摇随机切换餐厅
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			// Counts as a shake when any axis exceeds its threshold (13 on X, 16 on Y, 20 on Z),
			// and only in shake mode.
			if ((Math.abs(values[0]) > 13 || Math.abs(values[1]) > 16 || Math
					.abs(values[2]) > 20) && isyy) {
				System.out.println("?#$%^@^RTER^#$^#$^#$%^");
				System.out.println(Math.abs(values[0]) + "    "
						+ Math.abs(values[1]) + "    " + Math.abs(values[2]));
				// Cons.yytime is shared across instances, so shakes less than 1000 ms after the
				// last accepted one are ignored, even right after a new page opens.
				if (System.currentTimeMillis() - Cons.yytime > 1000) {
					Cons.yytime = System.currentTimeMillis();
					playSound(0);
					// 跳转detail Intent
					if (Cons.yylist_res != null
							&& Cons.yylist_res.size() == 30) {
						// Acts only when the shared list holds exactly 30 restaurants. It picks an
						// index from 0 to 29, opens it in a new instance in shake mode, and
						// finishes this one.
						Random r = new Random();
						int k = r.nextInt(30);
						Restaurant restaurant = Cons.yylist_res
								.get(k);
						Intent intent = new Intent(this,
								ResDetailActivity.class);
						intent.putExtra("isYY", true);
						intent.putExtra("resdata", restaurant);
						startActivity(intent);
						finish();
					}
				}
			}

		}
	}

}
