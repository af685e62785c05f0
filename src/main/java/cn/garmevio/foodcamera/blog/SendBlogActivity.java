/*
 * Composes a short post (text, an optional image at filePath, an optional restaurant, @ mentions
 * and tags) and publishes it to up to five accounts: the one reached through SendBlogService,
 * Sina, QQ Weibo, Renren and QZone. onCreate reads the launch source from the PageStack entry for
 * PAGE_SHARE and fills the static draft fields, which onInitStatic copies into the views. onStart
 * reloads the stored tokens and redraws each account icon from its token and its static share_*_on
 * switch. On send, onClickSend validates the draft and onSend runs onSend2 on a worker thread that
 * posts to each account in turn; results come back to the UI through handler messages. The draft
 * lives in static fields so it survives trips to the camera, puzzle or beautify pages, and onLeave
 * clears it.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.blog.at.AtActivity;
import cn.garmevio.foodcamera.blog.at.AtItemInfo;
import cn.garmevio.foodcamera.blog.at.CacheAtUsers;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.service.SendBlogService;
import cn.garmevio.foodcamera.blog.service.ShareBlogService;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.ad.AdvertData;
import cn.garmevio.foodcamera.find_restaurant.ad.AdvertService;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;
import cn.garmevio.foodcamera.find_restaurant.daohang.Cons;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;
import cn.garmevio.foodcamera.set.user.LoginActivity;
import cn.garmevio.tongji_poco.Tongji;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SendBlogActivity extends Activity {

	/** 来自话题，带话题名 */
	public static final int FROM_TOPIC_WITH_KEY = 1;
	/** 来自话题，带话题名、话题id及餐厅 */
	public static final int FROM_TOPIC_WITH_KEY_AND_ID = 2;
	/** 来自餐厅详情，带餐厅信息 */
	public static final int FROM_RES_DETAIL = 3;
	/** 来自主页 */
	public static final int FROM_MAIN = 4;
	/**
	 * Leaves every draft field untouched in onCreate.
	 */
	public static final int FROM_BLOG = 5;
	/** 外部图片 */
	public static final int FROM_OUTSIDE = 6;

	/**
	 * Intent extra read into filePath in onCreate; a FROM_OUTSIDE launch replaces it with the path
	 * from the PageStack entry.
	 */
	public static final String EXTRA_IMAGE_PATH = "imagePath";

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult.
	 */
	private static final int REQUSET_AT = 2;
	private static final int REQUSET_SHARP = 3;
	private static final int REQUEST_RES = 4;
	private static final int REQUEST_TASTE = 6;
	private static final int REQUEST_PRICE = 7;
	/**
	 * msg.what codes handled by handler; GetAd posts the literal 4 for the ad message, a value
	 * none of these constants use.
	 */
	private static final int MESSAGE_ERROR = 2;
	private static final int MSG_SEND_FINISH = 1;
	private static final int MSG_INIT_OPEN_PLATFORM = 3;
	private static final int MSG_SINA_ERROR = 5;

	private AsyncLoadImageService asyncImgLoader;

	private HorizontalScrollView openPlatformScrollView;

	/**
	 * Tokens are reloaded by the onInit* methods on every onStart. Null or empty means unbound,
	 * and the send and @ checks read these fields rather than storage.
	 */
	private String pocoId;
	private String sinaAccesToken;
	private String qqAccesToken;
	private String qqAccessTokenSecret;
	private String renrenAccessToken;
	private String qzoneAccessToken;
	private String qzoneOpenid;

	private ImageView imageSelectedView;
	private ImageView shareToPocoImage;
	private ImageView shareToSinaImage;
	private ImageView shareToQQImage;
	private ImageView shareToRenrenImage;
	private ImageView shareToQZoneImage;

	private TextView shareToPocoTv;
	private TextView shareToSinaTv;
	private TextView shareToQQTv;
	private TextView shareToRenrenTv;
	private TextView shareToQZoneTv;
	/**
	 * Container of adshow; it is made visible when the ad bitmap arrives through the async
	 * callback.
	 */
	private RelativeLayout adlay;
	/** 字符计数 */
	private TextView contentCountText;
	/** 本地图片地址 */
	private String filePath;
	/** 话题 */
	private static String TOPIC_ID;
	/** @用户 */
	private static String AT_POCO;
	private static String AT_SINA;
	private static String AT_QQ;
	private static String AT_RENREN;
	/** @用户个数 */
	private static int AT_COUNT;
	/** 餐厅id，没有该id时，允许为0 */
	private static long RES_ID;
	/** 餐厅名称，可以为空 */
	private static String RES_NAME;
	/** 餐厅信息，在餐厅页面分享时 */
	private static Restaurant RES;
	/** 餐厅信息，在分享页面选择餐厅 */
	private static Res4Blog RES4BLOG;
	/** 发送完成后是否显示查看日志按钮 */
	private static boolean SHOW_GOTO_BLOG_BTN;
	/** 分享内容 */
	private static String CONTENT;
	/**
	 * Worker running onSend2. The cancel button and onClickBack interrupt it, and each later
	 * account in onSend2 checks the flag before posting.
	 */
	private Thread sendBolgThread;
	/**
	 * Non-null only while a QZone authorization is pending; releaseAuthReceiver unregisters it and
	 * sets it back to null.
	 */
	private AuthReceiver authReceiver;
	/**
	 * Id returned by SendBlogService.sendBlog; a null or empty value makes onSendPoco post
	 * MESSAGE_ERROR.
	 */
	private String blogId;
	private EditText contentText;
	private LayoutInflater layoutInflater;
	/**
	 * Holds first the sending dialog and then the finish dialog; the onClick cases dismiss
	 * whichever one is current.
	 */
	private Dialog dialog;
	private TextView resTitle;
	private TextView atView;
	private ProgressDialog progressDialog;
	/**
	 * Written by GetAd on a worker thread and read by handler case 4, which uses only the first
	 * element.
	 */
	ArrayList<AdvertData> addatas;
	ImageView adshow;

	/**
	 * Restores the static draft into the views. RES is applied before RES4BLOG, so a restaurant
	 * picked on this screen overrides one passed in from the detail page. A RES_NAME set by a
	 * topic launch is kept unless one of those objects exists. Example: AT_COUNT 3 shows the badge
	 * with "3", and 0 hides it.
	 */
	private void onInitStatic() {
		if (CONTENT != null) {
			contentText.setText(CONTENT);
		}
		if (RES != null) {
			RES_ID = RES.getId();
			RES_NAME = RES.getTitle();
		}
		if (RES4BLOG != null) {
			RES_ID = RES4BLOG.getId();
			RES_NAME = RES4BLOG.getTitle();
		}
		if (RES_NAME != null) {
			resTitle.setText(RES_NAME);
		}
		if (AT_COUNT == 0) {
			atView.setVisibility(View.GONE);
		} else {
			atView.setVisibility(View.VISIBLE);
			atView.setText(String.valueOf(AT_COUNT));
		}
	}

	/**
	 * Only the text needs capturing, because every other draft field is already static. Callers
	 * run this before navigating away, so onInitStatic can put the text back when the screen is
	 * created again.
	 */
	private void onSaveStatic() {
		CONTENT = contentText.getText().toString();
	}

	/**
	 * Resets every static draft field so the next compose starts empty. The share_*_on switches
	 * and HAS_CHOOSE_PUZZLE are not touched here.
	 */
	private void onCleanStatic() {
		CONTENT = null;
		TOPIC_ID = null;
		RES_ID = 0;
		RES_NAME = null;
		RES = null;
		RES4BLOG = null;
		SHOW_GOTO_BLOG_BTN = false;
		AT_POCO = null;
		AT_SINA = null;
		AT_QQ = null;
		AT_RENREN = null;
		AT_COUNT = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设为全屏
		setContentView(R.layout.sendblog);
		layoutInflater = getLayoutInflater();

		filePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);

		openPlatformScrollView = (HorizontalScrollView) this.findViewById(R.id.send_openplatform);

		contentText = (EditText) this.findViewById(R.id.content_text);
		contentCountText = (TextView) this.findViewById(R.id.content_count_text);
		imageSelectedView = (ImageView) this.findViewById(R.id.image_selected);
		atView = (TextView) this.findViewById(R.id.sendblog_image_at_view);

		shareToPocoImage = (ImageView) this.findViewById(R.id.send_to_poco_image);
		shareToPocoTv = (TextView) this.findViewById(R.id.send_to_poco_text);

		shareToSinaImage = (ImageView) this.findViewById(R.id.send_to_sina_image);
		shareToSinaTv = (TextView) this.findViewById(R.id.send_to_sina_text);

		shareToQQImage = (ImageView) this.findViewById(R.id.send_to_qq_image);
		shareToQQTv = (TextView) this.findViewById(R.id.send_to_qq_text);

		shareToRenrenImage = (ImageView) this.findViewById(R.id.send_to_renren_image);
		shareToRenrenTv = (TextView) this.findViewById(R.id.send_to_renren_text);

		shareToQZoneImage = (ImageView) this.findViewById(R.id.send_to_qzone_image);
		shareToQZoneTv = (TextView) this.findViewById(R.id.send_to_qzone_text);

		resTitle = (TextView) this.findViewById(R.id.blog_send_res_title);

		// The entry holds the launch source at index 0 and source-specific data after it. objs is
		// used without a null check, so callers must push this entry before starting the activity.
		Object[] objs = PageStack.getStackInfo(PocoCBeautyMain.PAGE_SHARE);
		QLog.log(">>>?null>>>" + (objs == null));
		int from = (Integer) objs[0];

		switch (from) {
		case FROM_TOPIC_WITH_KEY:
			contentText.setText("#" + (String) objs[1] + "#");
			break;
		case FROM_TOPIC_WITH_KEY_AND_ID:
			// objs[3] is a numeric string, for example "1024", which gives RES_ID 1024 and
			// RES_NAME from objs[4]. A non-numeric value throws NumberFormatException.
			TOPIC_ID = (String) objs[2];
			if (objs[3] != null) {
				RES_ID = Long.parseLong((String) objs[3]);
				RES_NAME = (String) objs[4];
			}
			contentText.setText("#" + (String) objs[1] + "#");
			break;
		case FROM_RES_DETAIL:
			// Only RES is stored here; onInitStatic later takes RES_ID and RES_NAME from it.
			RES = (Restaurant) objs[1];
			break;
		case FROM_MAIN:
			// Launches from main, and any unknown source, show the go-to-blog button after
			// sending.
			SHOW_GOTO_BLOG_BTN = true;
			break;
		case FROM_BLOG:
			break;
		case FROM_OUTSIDE:
			// The image path comes from the stack entry instead of the intent extra.
			filePath = (String) objs[1];
			break;
		default:
			SHOW_GOTO_BLOG_BTN = true;
			break;
		}

		// One shared listener dispatches on view id. The four third-party icons also get
		// onLongClick, which offers to unbind them.
		this.findViewById(R.id.back).setOnClickListener(onClick);
		this.findViewById(R.id.back_to_beautify).setOnClickListener(onClick);
		this.findViewById(R.id.blog_send).setOnClickListener(onClick);
		this.findViewById(R.id.blog_send_res).setOnClickListener(onClick);
		this.findViewById(R.id.blog_location).setOnClickListener(onClick);
		this.findViewById(R.id.sendblog_image_at_button).setOnClickListener(onClick);
		this.findViewById(R.id.sendblog_image_sharp_button).setOnClickListener(onClick);
		shareToPocoImage.setOnClickListener(onClick);
		shareToSinaImage.setOnClickListener(onClick);
		shareToSinaImage.setOnLongClickListener(onLongClick);
		shareToQQImage.setOnClickListener(onClick);
		shareToQQImage.setOnLongClickListener(onLongClick);
		shareToRenrenImage.setOnClickListener(onClick);
		shareToRenrenImage.setOnLongClickListener(onLongClick);
		shareToQZoneImage.setOnClickListener(onClick);
		shareToQZoneImage.setOnLongClickListener(onLongClick);

		contentText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts remaining characters out of 140. Example: 150 typed characters give -10
				// and the over-limit background. onClickSend enforces the same limit, and each
				// account path truncates again after adding prefixes.
				int i = 140 - s.length();
				if (i < 0) {
					contentCountText.setBackgroundResource(R.drawable.content_count_textview_over);
				} else {
					contentCountText.setBackgroundResource(R.drawable.nothing);
				}
				contentCountText.setText(String.valueOf(i));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		asyncImgLoader = new AsyncLoadImageService(this);
		adlay = (RelativeLayout) findViewById(R.id.adlay);
		adshow = (ImageView) findViewById(R.id.adshow);

		// getWidth returns 0 until layout has run, and onInitOpenPlatform sizes both pages from
		// the scroll view's width, so this thread waits briefly and then hands the work to the UI
		// thread through handler.
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(200);// 稍后再初始化开放平台
				handler.sendEmptyMessage(MSG_INIT_OPEN_PLATFORM);
			}
		}.start();

		// The preview is set before onInitStatic. onNoPic runs last so its picker overlay sits on
		// top when there is no image.
		onInitImage();
		onInitStatic();
		Tongji.writeStrToFile(this, "event_id=109110&event_time=" + System.currentTimeMillis() / 1000);

		if (filePath == null) {
			onNoPic();
		}
	}

	/**
	 * Refreshing here makes bindings done in LoginActivity, OAuth2Auth, BindQQ or BindRenren
	 * appear on return. The long-click unbind handlers call onStart directly to reuse this
	 * refresh. HAS_CHOOSE_PUZZLE is reset on every return, so the flag set by the puzzle button
	 * only holds while this screen is hidden.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		onInitPoco();
		onInitSina();
		onInitQQ();
		onInitRenren();
		onInitQZone();
		HAS_CHOOSE_PUZZLE = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the ad on a new thread on every resume; results arrive as handler message 4.
		new Thread(new GetAd()).start();
	}

	@Override
	protected void onDestroy() {
		// Unregisters a QZone receiver whose authorization never broadcast back.
		releaseAuthReceiver();
		super.onDestroy();
	}

	/**
	 * Setting the field to null makes repeated calls harmless, which matters because onClickQZone
	 * and both AuthReceiver callbacks call this.
	 */
	private void releaseAuthReceiver() {
		if (authReceiver != null) {
			unregisterReceiver(authReceiver);
			authReceiver = null;
		}
	}

	/**
	 * Covers the compose layout with a picker offering camera, puzzle and beautify. Each of those
	 * saves the text first, because they navigate through PocoCBeautyMain.main and the draft must
	 * return through the static fields. Its back button calls onLeave directly, with no discard
	 * prompt.
	 */
	private void onNoPic() {
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.repeatbg);
		BitmapDrawable background = new BitmapDrawable(bg);
		// Repeating on both axes tiles the pattern over the whole picker background.
		background.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		background.setDither(true);

		FrameLayout frame = (FrameLayout) findViewById(R.id.sendblog_frame);

		LinearLayout layout = (LinearLayout) findViewById(R.id.sendblog_layout);
		layout.setVisibility(View.GONE);

		View v = getLayoutInflater().inflate(R.layout.sendblog_pic, null);

		LinearLayout mainLinear = (LinearLayout) v.findViewById(R.id.sendblog_pic_layout);
		mainLinear.setBackgroundDrawable(background);
		frame.addView(v);

		v.findViewById(R.id.sendblog_pic_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onLeave();
			}
		});

		v.findViewById(R.id.sendblog_pic_takepicture).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveStatic();
				PocoCBeautyMain.main.mainToCamera();
			}
		});

		v.findViewById(R.id.sendblog_pic_puzzle).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveStatic();
				HAS_CHOOSE_PUZZLE = true;
				PocoCBeautyMain.main.onMainPuzzles();
			}
		});

		v.findViewById(R.id.sendblog_pic_imagebeauty).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveStatic();
				PocoCBeautyMain.main.onMainBeautify();
			}
		});

	}

	public static boolean HAS_CHOOSE_PUZZLE = false;

	/**
	 * When main_temp exists, the current main is finished and replaced by main_temp; otherwise
	 * main goes back to its first page. Then the draft, the chosen @ users and the file at
	 * filePath are all discarded, so the image must be a file this flow owns.
	 */
	private void onLeave() {
		if (PocoCBeautyMain.main_temp != null) {
			PocoCBeautyMain.main.finish();
			PocoCBeautyMain.main = PocoCBeautyMain.main_temp;
			PocoCBeautyMain.main_temp = null;
		} else {
			PocoCBeautyMain.main.mainToFirst(null);
		}

		onCleanStatic();
		CacheAtUsers.clearAllChooseAt();
		if (filePath != null) {
			File file = new File(filePath);
			file.delete();
		}
	}

	/**
	 * Returns true when the draft has something to send: an image, a restaurant name or non-empty
	 * text. As a side effect it refreshes CONTENT, and onClickSend relies on that for its length
	 * check.
	 */
	private boolean onVerifyNoInput() {
		CONTENT = contentText.getText().toString();
		return filePath != null || RES_NAME != null || (CONTENT != null && !"".equals(CONTENT));
	}

	/**
	 * Width of one platform page. onInitOpenPlatform sets it, and handleStop uses it to choose the
	 * page dot.
	 */
	private int width;

	/**
	 * Sizes both platform rows to the scroll view's width so the horizontal scroller shows one row
	 * per page, then updates the page dot each time scrolling settles.
	 */
	private void onInitOpenPlatform() {// 初始化开放平台scrollview
		width = openPlatformScrollView.getWidth();
		QLog.log("width:" + width);
		LinearLayout layout1 = (LinearLayout) this.findViewById(R.id.send_openplatform_1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout1.setLayoutParams(params);

		LinearLayout layout2 = (LinearLayout) this.findViewById(R.id.send_openplatform_2);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout2.setLayoutParams(params2);

		// 手指离开后滚动停止时，圆点跟随切换
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			// Scroll offset seen at the previous poll.
			private int lastX = 0;
			private int touchEventId = -9983761;
			// After a finger-up, the handler polls the scroller every 100 ms. When two polls read
			// the same scrollX, the fling has stopped. Example: 300 then 300 calls handleStop; 300
			// then 420 schedules another poll.
			Handler h = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;

					if (msg.what == touchEventId) {
						if (lastX == scroller.getScrollX()) {
							handleStop(scroller);
						} else {
							h.sendMessageDelayed(h.obtainMessage(touchEventId, scroller), 100);
							lastX = scroller.getScrollX();
						}
					}
				}
			};

			private void handleStop(Object view) {
				QLog.log("stop");
				// Offsets below half a page show the first dot and the rest show the second.
				// Example: width 480 switches at 240.
				if (openPlatformScrollView.getScrollX() < width / 2) {
					ImageView round = (ImageView) findViewById(R.id.send_blog_openpatform_round);
					round.setImageResource(R.drawable.send_blog_openpatform_round_1);
				} else {
					ImageView round = (ImageView) findViewById(R.id.send_blog_openpatform_round);
					round.setImageResource(R.drawable.send_blog_openpatform_round_2);
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					h.sendMessageDelayed(h.obtainMessage(touchEventId, v), 100);
				}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the scroll view, so it still scrolls and
				// flings.
				return false;
			}
		};

		openPlatformScrollView.setOnTouchListener(onTouchListener);
	}

	private void onInitImage() {
		if (filePath == null) {
			imageSelectedView.setVisibility(View.GONE);
			this.findViewById(R.id.back_to_beautify).setVisibility(View.GONE);
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and half height, a quarter of the pixels, which
			// is enough for the preview.
			opts.inSampleSize = 2;
			imageSelectedView.setImageBitmap(BitmapFactory.decodeFile(filePath, opts));
		}
	}

	/**
	 * With no pocoId the icon always shows unbound. Otherwise it follows the static share_poco_on
	 * switch, so a toggle carries over to later instances.
	 */
	private void onInitPoco() {
		pocoId = QUtil.getPocoId(this);
		if (pocoId == null) {
			shareToPocoImage.setImageResource(R.drawable.share_poco_b);
			shareToPocoTv.setText("未绑定");
		} else {
			shareToPocoTv.setText("已绑定");
			if (share_poco_on) {
				shareToPocoImage.setImageResource(R.drawable.share_poco_yb);
			} else {
				shareToPocoImage.setImageResource(R.drawable.share_poco_close);
			}
		}
	}

	private void onInitSina() {
		QLog.log("onBindSina");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A null token and an empty token both count as unbound.
		sinaAccesToken = OAuth2Auth.getAccessToken(this, OAuth2Auth.TYPE_SINA);
		if (sinaAccesToken == null || "".equals(sinaAccesToken)) {
			shareToSinaTv.setText("未绑定");
			shareToSinaImage.setImageResource(R.drawable.share_sina_b);
		} else {
			shareToSinaTv.setText("已绑定");
			if (share_sina_on) {
				shareToSinaImage.setImageResource(R.drawable.share_sina_yb);
			} else {
				shareToSinaImage.setImageResource(R.drawable.share_sina_close);
			}
		}
	}

	private void onInitQQ() {
		QLog.log("onBindQQ");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// getQQToken returns the token at index 0 and the secret at index 1. Only the token
		// decides the label here, while onClickQQ also requires the secret before it will toggle.
		String[] result = QUtil.getQQToken(this);
		qqAccesToken = result[0];
		qqAccessTokenSecret = result[1];

		if (qqAccesToken == null || "".equals(qqAccesToken)) {
			shareToQQTv.setText("未绑定");
			shareToQQImage.setImageResource(R.drawable.share_tencent_b);
		} else {
			shareToQQTv.setText("已绑定");
			if (share_tencent_on) {
				shareToQQImage.setImageResource(R.drawable.share_tencent_yb);
			} else {
				shareToQQImage.setImageResource(R.drawable.share_tencent_close);
			}
		}
	}

	private void onInitRenren() {
		QLog.log("onBindRenren");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		try {
			// An IOException leaves renrenAccessToken holding whatever value it had before.
			renrenAccessToken = OAuth2Renren.getAccessToken(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (renrenAccessToken == null || "".equals(renrenAccessToken)) {
			shareToRenrenTv.setText("未绑定");
			shareToRenrenImage.setImageResource(R.drawable.share_renren_b);
		} else {
			shareToRenrenTv.setText("已绑定");
			if (share_renren_on) {
				shareToRenrenImage.setImageResource(R.drawable.share_renren_yb);
			} else {
				shareToRenrenImage.setImageResource(R.drawable.share_renren_close);
			}
		}
	}

	private void onInitQZone() {
		QLog.log("onBindQZone");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		String[] result = QUtil.getQZoneToken(this);
		qzoneAccessToken = result[0];
		qzoneOpenid = result[1];
		// QZone counts as bound only when both the access token and the openid are present.
		if (qzoneAccessToken == null || "".equals(qzoneAccessToken) || qzoneOpenid == null || "".equals(qzoneOpenid)) {
			shareToQZoneTv.setText("未绑定");
			shareToQZoneImage.setImageResource(R.drawable.share_qzone_b);
		} else {
			shareToQZoneTv.setText("已绑定");
			if (share_qzone_on) {
				shareToQZoneImage.setImageResource(R.drawable.share_qzone_yb);
			} else {
				shareToQZoneImage.setImageResource(R.drawable.share_qzone_close);
			}
		}
	}

	/**
	 * The discard prompt appears only when there is an image. The send thread is interrupted
	 * before the prompt shows, even if the user then picks cancel.
	 */
	private void onClickBack() {
		if (onVerifyNoInput() && filePath != null) {
			if (sendBolgThread != null) {
				sendBolgThread.interrupt();
			}
			new AlertDialog.Builder(this).setMessage("是否撤销编辑?").setTitle("提示").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onLeave();
				}
			}).setNegativeButton("取消", null).show();
		} else {
			onLeave();
		}
	}

	private void onClickBackToBeautify() {
		// Saves the text and returns to the beautify page; the static draft is restored when this
		// screen is created again.
		onSaveStatic();
		PocoCBeautyMain.main.main_StoBeauty(null);
	}

	private void onClickPrice() {
		startActivityForResult(new Intent(this, PriceInput.class), REQUEST_PRICE);
		Tongji.writeStrToFile(this, "event_id=109101&event_time=" + System.currentTimeMillis() / 1000);
	}

	private void onClickTaste() {
		startActivityForResult(new Intent(this, TasteList.class), REQUEST_TASTE);
		Tongji.writeStrToFile(this, "event_id=109102&event_time=" + System.currentTimeMillis() / 1000);
	}

	private void onClickAt() {
		// Warns only when every token is null, so an empty stored token counts as bound here. The
		// QZone token is not passed to AtActivity.
		if (pocoId == null && sinaAccesToken == null && qqAccesToken == null && renrenAccessToken == null && qzoneAccessToken == null) {
			new AlertDialog.Builder(this).setMessage("您还未绑定微博呢~").setNeutralButton("我知道了", null).show();
		} else {
			Intent atIntent = new Intent(this, AtActivity.class).putExtra("isPocoOn", share_poco_on).putExtra("pocoId", pocoId).putExtra("isSinaOn", share_sina_on).putExtra("sinaToken", sinaAccesToken)
					.putExtra("isQqOn", share_tencent_on).putExtra("qqToken", qqAccesToken).putExtra("qqSecret", qqAccessTokenSecret).putExtra("isRenrenOn", share_renren_on).putExtra("renrenToken", renrenAccessToken);
			startActivityForResult(atIntent, REQUSET_AT);
		}
		Tongji.writeStrToFile(this, "event_id=109054&event_time=" + System.currentTimeMillis() / 1000);
	}

	private void onClickSharp() {
		startActivityForResult(new Intent(this, TagTab.class), REQUSET_SHARP);
		Tongji.writeStrToFile(this, "event_id=109055&event_time=" + System.currentTimeMillis() / 1000);
	}

	private void onClickPoco() {
		if (pocoId != null) {
			// Type 0 selects the first case in toggleShare; the current switch value is passed in
			// and inverted there.
			toggleShare(shareToPocoImage, 0, share_poco_on);
		} else {
			LoginActivity.ismiss = true;
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void onClickSina() {
		if (sinaAccesToken == null || "".equals(sinaAccesToken)) {
			startActivity(new Intent(this, OAuth2Auth.class).putExtra("type", OAuth2Auth.TYPE_SINA));
		} else {
			toggleShare(shareToSinaImage, 1, share_sina_on);
		}
	}

	private void onClickQQ() {
		if (qqAccesToken == null || "".equals(qqAccesToken) || qqAccessTokenSecret == null || "".equals(qqAccessTokenSecret)) {
			startActivity(new Intent(this, BindQQ.class));
		} else {
			toggleShare(shareToQQImage, 2, share_tencent_on);
		}
	}

	private void onClickRenren() {
		if (renrenAccessToken == null || "".equals(renrenAccessToken)) {
			startActivity(new Intent(this, BindRenren.class));
		} else {
			toggleShare(shareToRenrenImage, 3, share_renren_on);
		}
	}

	private void onClickQZone() {
		// An unbound QZone starts the browser authorization. Any older receiver is released first,
		// so only one listens for com.tencent.auth.BROWSER at a time.
		if (qzoneAccessToken == null || "".equals(qzoneAccessToken) || qzoneOpenid == null || "".equals(qzoneOpenid)) {
			// 注册广播接收器, 接收授权结果
			releaseAuthReceiver();
			AuthReceiver receiver = new AuthReceiver();
			authReceiver = receiver;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.tencent.auth.BROWSER");
			registerReceiver(receiver, intentFilter);

			Intent intent = new Intent(SendBlogActivity.this, TAuthView.class);
			intent.putExtra("client_id", "YOUR_QQ_APP_ID");
			intent.putExtra("scope", "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album");
			intent.putExtra("target", "_self");
			intent.putExtra("callback", "tencentauth://auth.qq.com");
			startActivity(intent);
		} else {
			toggleShare(shareToQZoneImage, 4, share_qzone_on);
		}
	}

	/**
	 * Checks run in order: some account bound, some bound account switched on, a network
	 * available, something to share, and at most 140 characters. When the network check fails,
	 * checkNetwork shows its own dialog as well as this one. Example: an image with empty text
	 * passes every check and is sent with the default sentence.
	 */
	private void onClickSend() {
		if (pocoId == null && sinaAccesToken == null && qqAccesToken == null && renrenAccessToken == null && qzoneAccessToken == null) {
			new AlertDialog.Builder(this).setMessage("请先绑定微博账号哦！").setNeutralButton("我知道了", null).show();
		} else if (!((share_poco_on && pocoId != null) || (share_sina_on && sinaAccesToken != null) || (share_tencent_on && qqAccesToken != null) || (share_renren_on && renrenAccessToken != null) || (share_qzone_on && qzoneAccessToken != null))) {
			new AlertDialog.Builder(this).setMessage("请先打开绑定微博帐号哦！").setNeutralButton("我知道了", null).show();
		} else if (!checkNetwork(this)) {
			new AlertDialog.Builder(this).setMessage("网络出错，请稍后再试！").setNeutralButton("我知道了", null).show();
		} else if (!onVerifyNoInput()) {
			new AlertDialog.Builder(this).setMessage("您还没有分享点什么呢…").setNeutralButton("我知道了", null).show();
		} else if (CONTENT.length() > 140) {
			Toast.makeText(this, "您输入的内容字数大于140字", Toast.LENGTH_SHORT).show();
		} else {
			// Reached only for an image or restaurant-only draft, because onVerifyNoInput passed
			// without text.
			if (CONTENT == null || "".equals(CONTENT)) {
				CONTENT = "分享我吃过的美食#POCO美食相机#。";
			}
			onSend();
		}
	}

	private void onClickRes() {
		startActivityForResult(new Intent(this, ResTab.class), REQUEST_RES);
		Tongji.writeStrToFile(this, "event_id=109052&event_time=" + System.currentTimeMillis() / 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent content) {
		super.onActivityResult(requestCode, resultCode, content);
		// REQUSET_AT is handled whatever the result, because the chosen users live in CacheAtUsers
		// rather than in the result intent; the other requests need a result intent.
		switch (requestCode) {
		case REQUSET_AT:
			onResultAt();
			break;
		case REQUSET_SHARP:
			if (content != null) {
				onResultSharp(content.getStringExtra("tag"));
			}
			break;
		case REQUEST_RES:
			if (content != null) {
				onResultRes((Res4Blog) content.getSerializableExtra("res"));
			}
			break;
		case REQUEST_TASTE:
			if (content != null) {
				onResultTaste(content.getStringExtra("taste"));
			}
			break;
		case REQUEST_PRICE:
			if (content != null) {
				onResultPrice(content.getStringExtra("name"), content.getStringExtra("amount"));
			}
			break;
		}
	}

	/**
	 * Appends the taste and a comma and moves the cursor to the end. The text may then pass 140
	 * characters, which the counter shows.
	 */
	private void onResultTaste(String taste) {
		contentText.setText(contentText.getText() + taste + ",");
		contentText.setSelection(contentText.length());
	}

	/**
	 * Example: name "Rice" and amount "12" append "Rice,￥12元,".
	 */
	private void onResultPrice(String name, String amount) {
		contentText.setText(contentText.getText() + name + ",￥" + amount + "元,");
		contentText.setSelection(contentText.length());
	}

	private void onResultAt() {
		QLog.log("onResultAt");
		AT_POCO = "";
		AT_SINA = "";
		AT_QQ = "";
		AT_RENREN = "";
		AT_COUNT = 0;

		Iterator<AtItemInfo> iterator = CacheAtUsers.getPocoChooseListInstance().listIterator();
		while (iterator.hasNext()) {
			AtItemInfo atItemInfo = iterator.next();
			AT_POCO = AT_POCO + " @" + atItemInfo.getStrOfUserNickName();
			AT_COUNT++;
		}
		iterator = CacheAtUsers.getSinaChooseListInstance().listIterator();
		while (iterator.hasNext()) {
			AtItemInfo atItemInfo = iterator.next();
			AT_SINA = AT_SINA + " @" + atItemInfo.getStrOfUserNickName();
			AT_COUNT++;
		}
		iterator = CacheAtUsers.getQQChooseListInstance().listIterator();
		while (iterator.hasNext()) {
			AtItemInfo atItemInfo = iterator.next();
			AT_QQ = AT_QQ + " @" + atItemInfo.getStrOfUserNickName();
			AT_COUNT++;
		}
		Iterator<AtItemInfo> iteratorRen = CacheAtUsers.getRenrenChooseListInstance().listIterator();
		while (iteratorRen.hasNext()) {
			AtItemInfo atItemInfo = iteratorRen.next();
			AT_RENREN = AT_RENREN + " @" + atItemInfo.getStrOfUserNickName();
			AT_COUNT++;
		}

		if (AT_COUNT == 0) {
			atView.setVisibility(View.GONE);
		} else {
			atView.setVisibility(View.VISIBLE);
			atView.setText("" + AT_COUNT);
		}
	}

	private void onResultSharp(String tag) {
		// Wraps the tag in #, so "noodles" becomes "#noodles#".
		contentText.setText(contentText.getText() + "#" + tag + "#");
		contentText.setSelection(contentText.length());
	}

	/**
	 * RES is not cleared here, so when both are set shareToSina still takes coordinates from RES
	 * while the id and name come from this pick.
	 */
	private void onResultRes(Res4Blog res) {

		resTitle.setText(res.getTitle());
		RES_ID = res.getId();
		RES_NAME = res.getTitle();
		RES4BLOG = res;
	}

	/**
	 * Shows a cancellable sending dialog and runs onSend2 on a new thread. MSG_SEND_FINISH is
	 * posted only when the thread was not interrupted, so cancelling skips the finish dialog.
	 */
	private void onSend() {
		QLog.log("onSend");
		View v = layoutInflater.inflate(R.layout.sendblog_sending, null);
		v.findViewById(R.id.sendblog_sending_cancel).setOnClickListener(onClick);
		dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.translucent);
		dialog.setContentView(v);
		dialog.show();
		sendBolgThread = new Thread(new Runnable() {
			@Override
			public void run() {
				onSend2();
				if (!Thread.currentThread().isInterrupted())
					handler.sendEmptyMessage(MSG_SEND_FINISH);
			}
		});
		sendBolgThread.start();
	}

	/**
	 * Posts in a fixed order: SendBlogService, QQ Weibo, Sina, Renren, QZone. Every account after
	 * the first checks the interrupt flag, so a cancel stops the remaining accounts but not a call
	 * already running. Each account's text is CONTENT plus its own @ string, and each path adds
	 * its own restaurant prefix.
	 */
	private void onSend2() {
		QLog.log(share_poco_on);
		if (pocoId != null && !"".equals(pocoId) && !"400".equals(pocoId) && share_poco_on) {
			onSendPoco();
		}
		if (qqAccesToken != null && !"".equals(qqAccesToken) && share_tencent_on && !Thread.currentThread().isInterrupted()) {
			String pic = null;// 需要转载的图片
			if (filePath != null && !"".equals(filePath)) {
				pic = filePath;
			}
			String contentQQ;
			if (AT_QQ != null && !"".equals(AT_QQ)) {// QQ微博的@好友
				contentQQ = CONTENT + AT_QQ;
			} else {
				contentQQ = CONTENT;
			}
			shareToQQ(qqAccesToken, qqAccessTokenSecret, contentQQ, pic);
		}
		if (sinaAccesToken != null && !"".equals(sinaAccesToken) && share_sina_on && !Thread.currentThread().isInterrupted()) {
			String pic = null;
			if (filePath != null && !"".equals(filePath)) {
				pic = filePath;
			}
			String contentSina;
			if (AT_SINA != null && !"".equals(AT_SINA)) {// 新浪微博的@好友
				contentSina = CONTENT + AT_SINA;
			} else {
				contentSina = CONTENT;
			}
			shareToSina(sinaAccesToken, contentSina, pic);
		}
		if (renrenAccessToken != null && !"".equals(renrenAccessToken) && share_renren_on && !Thread.currentThread().isInterrupted()) {
			String pic = null;
			if (filePath != null && !"".equals(filePath)) {
				pic = filePath;
			}
			String contentRenren;
			if (AT_RENREN != null && !"".equals(AT_RENREN)) {// 人人网的@好友
				contentRenren = CONTENT + AT_RENREN;
			} else {
				contentRenren = CONTENT;
			}
			// With an id, the prefix holds a restaurant link built from RES_ID; with only a name,
			// just "#name#". This Renren text is not cut to 140.
			if (RES_ID != 0 && RES_NAME != null) {
				contentRenren = "我在 #" + RES_NAME + "#http://food.garmevio.cn/res_detail-htx-id-" + RES_ID + ".shtml " + contentRenren;
			} else if (RES_NAME != null) {
				contentRenren = "我在 #" + RES_NAME + "# " + contentRenren;
			}
			if (pic != null) {
				OAuth2Renren.uploadPhoto(this, contentRenren, pic);
			} else {
				OAuth2Renren.sendStatus(this, contentRenren);
			}
		}
		if (qzoneAccessToken != null && !"".equals(qzoneAccessToken) && share_qzone_on && !Thread.currentThread().isInterrupted()) {
			String pic = null;// 需要转载的图片
			if (filePath != null && !"".equals(filePath)) {
				pic = filePath;
			}
			String contentQzone = CONTENT;
			if (RES_ID != 0 && RES_NAME != null) {
				contentQzone = "我在 #" + RES_NAME + "#http://food.garmevio.cn/res_detail-htx-id-" + RES_ID + ".shtml " + contentQzone;
			} else if (RES_NAME != null) {
				contentQzone = "我在 #" + RES_NAME + "# " + contentQzone;
			}
			// CONTENT is overwritten with the prefixed QZone text. QZone is posted last, so the
			// earlier accounts already used the original text.
			CONTENT = contentQzone;
			if (pic != null) {
				BindQZone.uploadPic(this, contentQzone, pic);
			} else {
				BindQZone.sendTopic(this, contentQzone);
			}
		}
	}

	/**
	 * Replaces the sending dialog with the finish dialog. The go-to-blog button appears only for
	 * launches that set SHOW_GOTO_BLOG_BTN.
	 */
	private void onSendFinish() {
		dialog.dismiss();
		View v = layoutInflater.inflate(R.layout.sendblog_sending_finish, null);
		v.findViewById(R.id.sendblog_sending_finish).setOnClickListener(onClick);
		if (SHOW_GOTO_BLOG_BTN) {
			View vGoto = v.findViewById(R.id.sendblog_sending_finish_goto);
			vGoto.setVisibility(View.VISIBLE);
			vGoto.setOnClickListener(onClick);
		}
		dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.translucent);
		dialog.setContentView(v);
		dialog.show();

	}

	private void onSendError() {
		Toast.makeText(this, "发送到POCO微博失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends AT_POCO, truncates to 140 characters, then sends with either the image file or null.
	 * With only a name (RES_ID 0), "#name#" is prefixed after truncation and id 0 is sent, so that
	 * text can exceed 140; otherwise RES_ID goes as a parameter with no prefix. A failure or an
	 * empty id posts MESSAGE_ERROR.
	 */
	private void onSendPoco() {
		QLog.log("onSendPoco");
		try {
			String contentPOCO;
			if (AT_POCO != null && !"".equals(AT_POCO)) {// @好友
				contentPOCO = CONTENT + AT_POCO;
			} else {
				contentPOCO = CONTENT;
			}
			QLog.log("content:" + contentPOCO);
			// Joins pocoId, the current millis and a random UUID, giving each attempt a distinct
			// key.
			String send_uuid = String.valueOf(pocoId) + System.currentTimeMillis() + String.valueOf(java.util.UUID.randomUUID().toString());
			System.out.println(">>>>>>>>内容是什么" + contentPOCO);
			if (contentPOCO.length() > 140) {
				contentPOCO = contentPOCO.substring(0, 140);
			}

			if (filePath != null && !"".equals(filePath)) {
				if (RES_ID == 0 && RES_NAME != null) {// 只有餐厅名字，没有餐厅id，需要手动添加#和餐厅名字
					blogId = SendBlogService.sendBlog("我在 #" + RES_NAME + "# " + contentPOCO, pocoId, TOPIC_ID, send_uuid, new File(filePath), 0L);
				} else {
					blogId = SendBlogService.sendBlog(contentPOCO, pocoId, TOPIC_ID, send_uuid, new File(filePath), RES_ID);
				}
			} else {
				if (RES_ID == 0 && RES_NAME != null) {
					blogId = SendBlogService.sendBlog("我在 #" + RES_NAME + "# " + contentPOCO, pocoId, TOPIC_ID, send_uuid, null, 0L);
				} else {
					blogId = SendBlogService.sendBlog(contentPOCO, pocoId, TOPIC_ID, send_uuid, null, RES_ID);
				}
			}
			if (blogId == null || "".equals(blogId)) {
				handler.sendEmptyMessage(MESSAGE_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MESSAGE_ERROR);
		}
	}

	/**
	 * run() is called on the Thread instead of start(), so the body runs synchronously on the
	 * caller (the send thread), and the accounts stay in order. Coordinates come from RES, else
	 * from RES4BLOG, else stay null. Any failure writes an event through Tongji and posts
	 * MSG_SINA_ERROR for a toast.
	 */
	private void shareToSina(final String requestToken, final String text, final String pic) {
		QLog.log("onShareToSina");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gpsLat = null;
				String gpsLong = null;
				String content = text;

				if (RES_ID != 0 && RES_NAME != null) {
					content = "我在 #" + RES_NAME + "#http://food.garmevio.cn/res_detail-htx-id-" + RES_ID + ".shtml " + content;
				} else if (RES_NAME != null) {
					content = "我在 #" + RES_NAME + "# " + content;
				}
				if (RES != null) {
					// The location must contain a comma. For example, "22.5,113.9" gives lat
					// "22.5" and long "113.9".
					String[] strs = RES.getLocation().split(",");
					gpsLat = strs[0];
					gpsLong = strs[1];
					QLog.log("gpsLat:" + gpsLat + " gpsLong:" + gpsLong);
				} else if (RES4BLOG != null) {
					gpsLat = RES4BLOG.getLatitude();
					gpsLong = RES4BLOG.getLongitude();
					QLog.log("gpsLat:" + gpsLat + " gpsLong:" + gpsLong);
				}
				// Truncation comes after the prefix. Example: a 30-character prefix plus 120
				// characters of text is 150, which is cut to 140 and loses the last 10 characters
				// of the user's text.
				if (content.length() > 140) {
					content = content.substring(0, 140);
				}
				if (pic != null && !"".equals(pic)) {
					try {
						OAuth2Auth.qSinaWeiboPostPic(SendBlogActivity.this, content, pic, gpsLat, gpsLong);
						Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109112&event_time=" + System.currentTimeMillis() / 1000);
					} catch (IOException e) {
						Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109113&event_time=" + System.currentTimeMillis() / 1000);
						handler.sendEmptyMessage(MSG_SINA_ERROR);
						e.printStackTrace();
					} catch (OAuth2Auth.UnAuthException e) {
						Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109113&event_time=" + System.currentTimeMillis() / 1000);
						handler.sendEmptyMessage(MSG_SINA_ERROR);
						e.printStackTrace();
					}
				} else {
					try {
						OAuth2Auth.qSinaWeiboPostText(SendBlogActivity.this, content, gpsLat, gpsLong);
						Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109112&event_time=" + System.currentTimeMillis() / 1000);
					} catch (OAuth2Auth.UnAuthException e) {
						Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109113&event_time=" + System.currentTimeMillis() / 1000);
						handler.sendEmptyMessage(MSG_SINA_ERROR);
						e.printStackTrace();
					} catch (IOException e) {
						Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109113&event_time=" + System.currentTimeMillis() / 1000);
						handler.sendEmptyMessage(MSG_SINA_ERROR);
						e.printStackTrace();
					}
				}
			}

		}).run();
	}

	/**
	 * Uses the same synchronous run() call as shareToSina, and coordinates stay null. Success and
	 * failure are only recorded through Tongji; no message reaches the user.
	 */
	private void shareToQQ(final String requestToken, final String requestTokenSecrect, final String text, final String pic) {
		QLog.log("onShareToQQ");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gpsLat = null;
				String gpsLong = null;
				String content = text;
				if (RES_ID != 0 && RES_NAME != null) {
					content = "我在 #" + RES_NAME + "#http://food.garmevio.cn/res_detail-htx-id-" + RES_ID + ".shtml " + content;
				} else if (RES_NAME != null) {
					content = "我在 #" + RES_NAME + "# " + content;
				}
				if (content.length() > 140) {
					content = content.substring(0, 140);
				}
				if (ShareBlogService.shareBolgToQQ(requestToken, requestTokenSecrect, content, gpsLat, gpsLong, pic)) {
					Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109114&event_time=" + System.currentTimeMillis() / 1000);
				} else {
					Tongji.writeStrToFile(SendBlogActivity.this.getApplicationContext(), "event_id=109115&event_time=" + System.currentTimeMillis() / 1000);
				}
			}
		}).run();
	}

	/**
	 * Static switches shared by all instances and passed to AtActivity as extras. They default to
	 * on, and onCleanStatic does not reset them, so an account switched off stays off for later
	 * posts in the same process.
	 */
	public static boolean share_poco_on = true;
	public static boolean share_sina_on = true;
	public static boolean share_tencent_on = true;
	public static boolean share_renren_on = true;
	public static boolean share_qzone_on = true;

	/**
	 * Types 0 to 4 select the account in the order used by the onClick* callers. flag is the
	 * current state; the method stores its opposite and swaps the icon to match.
	 */
	private void toggleShare(ImageView imageView, int type, boolean flag) {
		switch (type) {
		case 0:
			if (flag) {
				imageView.setImageResource(R.drawable.share_poco_close);
				share_poco_on = false;
			} else {
				imageView.setImageResource(R.drawable.share_poco_yb);
				share_poco_on = true;
			}
			break;
		case 1:
			if (flag) {
				imageView.setImageResource(R.drawable.share_sina_close);
				share_sina_on = false;
			} else {
				imageView.setImageResource(R.drawable.share_sina_yb);
				share_sina_on = true;
			}
			break;
		case 2:
			if (flag) {
				imageView.setImageResource(R.drawable.share_tencent_close);
				share_tencent_on = false;
			} else {
				imageView.setImageResource(R.drawable.share_tencent_yb);
				share_tencent_on = true;
			}
			break;
		case 3:
			if (flag) {
				imageView.setImageResource(R.drawable.share_renren_close);
				share_renren_on = false;
			} else {
				imageView.setImageResource(R.drawable.share_renren_yb);
				share_renren_on = true;
			}
			break;
		case 4:
			if (flag) {
				imageView.setImageResource(R.drawable.share_qzone_close);
				share_qzone_on = false;
			} else {
				imageView.setImageResource(R.drawable.share_qzone_yb);
				share_qzone_on = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Offers to unbind only when a token is stored, reading it fresh from storage rather than from
	 * the fields. After removal, onStart is called to redraw the icons. Returning true consumes
	 * the press, so the click action does not also fire.
	 */
	private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.send_to_sina_image:
				String sinaKey = OAuth2Auth.getAccessToken(SendBlogActivity.this, OAuth2Auth.TYPE_SINA);
				if (sinaKey != null && !sinaKey.equals("")) {// 仅当已绑定新浪时才解除绑定
					QLog.log(sinaKey == null + sinaKey);
					QLog.log("sinake");
					new AlertDialog.Builder(SendBlogActivity.this).setTitle("提醒").setMessage("确定取消分享到新浪微博").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							OAuth2Auth.removeAccessToken(SendBlogActivity.this, OAuth2Auth.TYPE_SINA);
							onStart();
						}
					}).setNegativeButton("取消", null).show();
				}
				break;
			case R.id.send_to_qq_image:
				String qqkey = QUtil.getQQToken(SendBlogActivity.this)[0];
				if (qqkey != null && !qqkey.equals("")) {
					new AlertDialog.Builder(SendBlogActivity.this).setTitle("提醒").setMessage("确定取消分享到腾讯微博").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							QUtil.removeQQToken(SendBlogActivity.this);
							onStart();
						}
					}).setNegativeButton("取消", null).show();
				}
				break;
			case R.id.send_to_renren_image:
				String renrenKey = null;
				try {
					renrenKey = OAuth2Renren.getAccessToken(SendBlogActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (renrenKey != null && !renrenKey.equals("")) {
					new AlertDialog.Builder(SendBlogActivity.this).setTitle("提醒").setMessage("确定取消分享到人人网").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								OAuth2Renren.cleanAccessToken(SendBlogActivity.this);
								onStart();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", null).show();
				}
				break;
			case R.id.send_to_qzone_image:
				String[] tokens = QUtil.getQZoneToken(SendBlogActivity.this);
				String qzoneAccessToken = tokens[0];
				String qzoneOpenid = tokens[1];
				if (qzoneAccessToken != null && !qzoneAccessToken.equals("") && qzoneOpenid != null && !qzoneOpenid.equals("")) {
					new AlertDialog.Builder(SendBlogActivity.this).setTitle("提醒").setMessage("确定取消分享到QQ空间").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							QUtil.removeQZoneToken(SendBlogActivity.this);
							onStart();
						}
					}).setNegativeButton("取消", null).show();
				}
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Also serves the buttons inside the sending and finish dialogs, whose inflated views are
	 * given this same listener.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				onClickBack();
				break;
			case R.id.blog_send:
				onClickSend();
				break;
			case R.id.back_to_beautify:
				onClickBackToBeautify();
				break;
			case R.id.blog_send_res:
			case R.id.blog_location:
				onClickRes();
				break;
			case R.id.sendblog_image_at_button:
				onClickAt();
				break;
			case R.id.sendblog_image_sharp_button:
				onClickSharp();
				break;
			case R.id.send_to_poco_image:
				onClickPoco();
				break;
			case R.id.send_to_sina_image:
				onClickSina();
				break;
			case R.id.send_to_qq_image:
				onClickQQ();
				break;
			case R.id.send_to_renren_image:
				onClickRenren();
				break;
			case R.id.send_to_qzone_image:
				onClickQZone();
				break;
			case R.id.sendblog_sending_cancel:
				// The account call already running completes, but later accounts are skipped and
				// no finish dialog appears.
				dialog.dismiss();
				sendBolgThread.interrupt();
				break;
			case R.id.sendblog_sending_finish_goto:
				dialog.dismiss();
				// Starts BlogTabActivity before onLeave clears the draft and deletes the image.
				startActivity(new Intent(SendBlogActivity.this, BlogTabActivity.class));
				onLeave();
				break;
			case R.id.sendblog_sending_finish:
				dialog.dismiss();
				onLeave();
				break;
			}
		}
	};

	/**
	 * Created on the main thread, so messages from the send, delay and ad threads do their view
	 * work there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_FINISH:
				onSendFinish();
				break;
			case MESSAGE_ERROR:
				onSendError();
				break;
			case MSG_INIT_OPEN_PLATFORM:
				onInitOpenPlatform();
				break;
			case MSG_SINA_ERROR:
				Toast.makeText(SendBlogActivity.this, "发送到新浪微博失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Shows the first advert. The view is tagged with its URL so the async callback
				// can find it through findViewWithTag; if the tag has changed, the callback does
				// nothing. The adtest drawable is shown until a bitmap is available, and an empty
				// file URL hides the ad area.
				if (addatas != null) {
					final AdvertData advert = addatas.get(0);
					if (advert.getFileUrl() != null && !advert.getFileUrl().equals("")) {
						adshow.setTag(advert.getFileUrl());
						Bitmap bm = asyncImgLoader.loadBitmap(advert.getFileUrl(), new AsyncLoadImageService.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								ImageView am = (ImageView) adlay.findViewWithTag(advert.getFileUrl());
								if (am != null) {
									am.setImageBitmap(imageBitmap);
									adlay.setVisibility(View.VISIBLE);
								}
							}
						}, false, false, Cons.showWidth);
						if (bm == null) {
							adshow.setImageResource(R.drawable.adtest);
						} else {
							adshow.setImageBitmap(bm);
						}
						adshow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 广告点击
								Uri uri = Uri.parse(advert.getClickUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						});
					} else {
						adlay.setVisibility(View.GONE);
					}
				}
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same discard prompt as the back button and is always
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns whether the active network is available. With no network it also shows a dialog
	 * whose confirm button opens the system wireless settings through an explicit component.
	 */
	public static boolean checkNetwork(final Context context) {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cwjManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			flag = activeNetInfo.isAvailable();
		}
		if (!flag) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("没有可用的网络").setMessage("请开启WIFI或GPRS网络连接");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					context.startActivity(mIntent);
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).create();
			builder.show();
		}
		return flag;
	}

	/** 将时间戳格式化为日期字符串 */
	public static String getDate(long currentDate) {
		// Formats in the device's default time zone and locale, for example "2000-01-02 03:04:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(currentDate));
	}

	/**
	 * Handles the browser authorization broadcast, then asks TencentOpenAPI.openid for the openid.
	 * On success it stores the token, openid and expiry through QUtil and redraws the QZone icon;
	 * either outcome unregisters the receiver. UI work goes through runOnUiThread because the
	 * callback is not assumed to run on the UI thread.
	 */
	private class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry extras. Without access_token nothing happens, and the
			// receiver stays registered until the next attempt or onDestroy.
			Bundle data = intent.getExtras();
			final String access_token = data.getString("access_token");
			final String expires_in = data.getString("expires_in");

			Log.i(TAG, String.format("expires_in:%s", expires_in));

			if (access_token != null) {
				TencentOpenAPI.openid(access_token, new Callback() {
					@Override
					public void onSuccess(final Object obj) {
						QLog.log("expires_in:" + expires_in);
						String openid = ((OpenId) obj).getOpenId();
						QLog.log("openid:" + openid);
						QUtil.setQZoneToken(SendBlogActivity.this, access_token, openid, expires_in);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SendBlogActivity.this, "绑定QQ空间成功", Toast.LENGTH_SHORT).show();
								onInitQZone();
							}
						});
						releaseAuthReceiver();
					}

					@Override
					public void onFail(int ret, final String msg) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SendBlogActivity.this, "绑定QQ空间失败", Toast.LENGTH_SHORT).show();
							}
						});
						releaseAuthReceiver();
					}
				});
			}
		}
	}

	/** 获取发帖页广告 */
	class GetAd implements Runnable {
		@Override
		public void run() {
			AdvertService adService = new AdvertService(SendBlogActivity.this);
			try {
				// Runs on a worker thread, and message 4 is posted only when this succeeds. An
				// empty list makes get(0) throw; the exception is caught here, so no ad message is
				// sent.
				addatas = adService.getAdvertDatas("2441");
				System.out.println("广告" + addatas.get(0).toString());
				handler.sendEmptyMessage(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
