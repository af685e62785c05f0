/*
 * Hosts the app's screens as child activities inside one ActivityGroup and shows one child at a
 * time in a ViewFlipper. Pages are integer codes: setActivePage tears down the current child,
 * pushes the new code on PageStack and starts the matching activity. PageStack's per-page info
 * arrays keep the images, mode and layout that restorePage feeds back when the user goes back.
 * Public callbacks such as onChooseImage, onTakePicture and onProcessComplete pass edited images
 * from page to page. Each flow ends in sharing, saving to a file, or returning a result to a
 * caller that launched the app for capture. Startup reads config and picks the first page from an
 * intent extra, while exit saves config and may kill the process.
 */
package cn.garmevio.foodcamera.beauty;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.garmevio.foodcamera.FirstActivity;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.BlogTabActivity;
import cn.garmevio.foodcamera.blog.BlogTopicListActivity;
import cn.garmevio.foodcamera.blog.SendBlogActivity;
import cn.garmevio.foodcamera.blog.util.QLog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.FindMainActivity;
import cn.garmevio.foodcamera.find_restaurant.topic.TopicList;
import cn.garmevio.foodcamera.init.CitySeachActivity;
import cn.garmevio.foodcamera.init.MoreCityActivity;
import cn.garmevio.foodcamera.init.SwitchCityActivity;
import cn.garmevio.foodcamera.set.SetMainActivity;
import cn.garmevio.foodcamera.wblog_camera.CameraMain;
import cn.garmevio.foodcamera.wblog_camera.ImageRotateActivity;
import cn.garmevio.tongji_poco.Tongji;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import my.AdvancedSetting.AdvancedSetting;
import my.MelbeVex.ClipActivity;
import my.FrameUpdate.FrameUpdate;
import my.CalneVex.CalneVexActivity;
import my.SolriLix.SolriLix;
import my.PickImages.CacheImages;
import my.PickImages.PickFolderActivity;
import my.PickImages.PuzzleImageActivity;
import my.Puzzles.PuzzlesActivity;

import tian.PhotoFactory.MainControl;
import tian.PhotoFactory.MainData;

/**
 * Only one child activity is alive at a time, because each page switch clears the
 * LocalActivityManager before starting the next child. Any page state that must survive a switch
 * therefore has to go into PageStack info arrays, not into the child.
 */
public class PocoCBeautyMain extends ActivityGroup {
	/**
	 * Static handle that startfromOut and exit go through, and that onCreate reassigns. Together
	 * with main_temp it tracks up to two instances: the second instance created records the first
	 * in main_temp. A third instance finishes the one held in main and clears both references
	 * before taking main itself.
	 */
	public static PocoCBeautyMain main = null;
	public static PocoCBeautyMain main_temp = null;

	protected EffectInfo mEffectInfo;

	/**
	 * Page codes passed to setActivePage and used as PageStack keys. The list skips 3, 8, 12 and
	 * 13, so the codes cannot serve as array indexes.
	 */
	public static final int PAGE_CAMERA = 0;
	public static final int PAGE_BEAUTIFY = 1;
	public static final int PAGE_SHARE = 2;
	public static final int PAGE_HELP = 4;
	public static final int PAGE_MAIN = 5;
	public static final int PAGE_CALNEVEX = 6;
	public static final int PAGE_CLIP = 7;
	public static final int PAGE_PUZZLES = 9;
	public static final int PAGE_ADJUST = 10;
	public static final int PAGE_ADVANCED_ADJUST = 11;
	public static final int PAGE_SELECTPICFOLDER = 14;
	public static final int PAGE_SELECTPICLIST = 15;
	public static final int PAGE_MORECITY = 16;
	public static final int PAGE_FOUNDCITY = 17;
	public static final int PAGE_XIU = 18;
	public static final int PAGE_SETTING = 19;
	public static final int PAGE_SWITCHCITY=20;
	public static final int PAGE_FOUNDRES = 21;
	public static final int PAGE_BLOGTAB = 22;
	public static final int PAGE_TOPICLIST = 23;
	public static final int PAGE_TOPICPAGE = 24;
	
	

	/**
	 * mLastPage receives the old mCurrentPage on every setActivePage call, even when the page does
	 * not change. A value of -1 means no page has been shown yet.
	 */
	protected int mLastPage = -1;
	protected int mCurrentPage = -1;

	/**
	 * Path of the image saved by onProcessComplete. setActivePage hands it to the share page as
	 * the imagePath extra, so it must be set before PAGE_SHARE is opened.
	 */
	private String finishBeautyImagePath;

	protected View mCameraView = null;

	protected ArrayList<Integer> mPageStack = new ArrayList<Integer>();

	/**
	 * Set to one of the LOP_ codes by onMainBeautify and onMainPuzzles. onHelpFinish acts only on
	 * LOP_BEAUTIFY.
	 */
	protected int mLastOP;

	protected static final int LOP_CAMERA = 0;
	protected static final int LOP_BEAUTIFY = 1;
	protected static final int LOP_GALLERY = 2;
	protected static final int LOP_GIF = 3;
	protected static final int LOP_PUZZLES = 4;

	/**
	 * Output Uri taken from MediaStore.EXTRA_OUTPUT when the app is launched for image capture.
	 * setResultForCamera writes the JPEG to it, or returns a thumbnail in the result when it is
	 * null.
	 */
	protected Uri mSaveUri = null;
	/**
	 * Target file for setResultForBeautify. startfromOut sets it from the first entry of the local
	 * image path extra, and queryStartBy sets it from the pic extra.
	 */
	protected String mSaveBeautifyPic;
	/**
	 * How the activity was launched, read from the PocoCBeautyMain_startby extra. startfromOut
	 * picks the first page from it. Only STARTBY_CAMERA changes where onProcessComplete sends the
	 * finished image.
	 */
	protected int mStartBy = STARTBY_USER;
	public static final int STARTBY_USER = 0;
	public static final int STARTBY_CAMERA = 1;
	public static final int STARTBY_BEAUTY = 2;
	public static final int STARTBY_SHARE = 3;
	public static final int STARTBY_beauty_CHOISE_IMAGE = 21;
	public static final int STARTBY_puzzle_CHOISE_IMAGE = 22;
	public static final int STARTBY_CAMERA_TO_PUZZEL = 23;
	public static final int STARTBY_CAMERA_TO_MICROSENCE = 24;
	public static final int STARTBY_OTHER_SHARE = 25;
	/**
	 * mCameraMode starts at 0. The flows below set it to 1, 4 or 5, and parseFileName sets it to
	 * the parsed digit. mLayoutMode carries the layout, including the values onPuzzlesComplete
	 * derives from the puzzle mode.
	 */
	protected int mCameraMode = 0;
	protected int mLayoutMode = 0;

	protected boolean mBShow = false;
	protected boolean mSShow = false;

	protected boolean mPressedExit = false;

	protected LocalActivityManager mLocalActivityManager;
	protected TopTabView mTopBar;
	protected Tooltip mBSTip;
	protected ViewFlipper mContainer;
	protected RelativeLayout mMainContainer;
	protected Bitmap mLastOPBitmap;
	protected Object[] mPageParams;

	/**
	 * Static, so it outlives an instance. exit sets it; onStop skips saving config when it is true
	 * because exit has just saved; onDestroy kills the process when it is true.
	 */
	protected static boolean sBoolKill = false;

	protected boolean mIsGif;
	/**
	 * One-shot flag read by openBeautifyPage. When true, the beautify page gets 13 as its extra
	 * argument and the flag is cleared, so only the next opening is affected.
	 */
	protected boolean mIsCard;

	protected final int MENU_SETTING = 1;
	protected final int MENU_EXIT = 2;
	protected final int MENU_INVITE = 3;
	protected final int MENU_ABOUT = 4;

	/**
	 * Order matters here. The static instance bookkeeping runs first, and requestWindowFeature
	 * must come before setContentView as Android requires. startfromOut must come after the layout
	 * is inflated, because setActivePage uses mContainer and mMainContainer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset so that a kill requested by an earlier instance's exit does not carry over into
		// this instance's onStop and onDestroy.
		sBoolKill = false;
		
		// First launch: main is null, so only main is set below. A second live instance: main_temp
		// keeps the first. A third: exit(false) finishes the instance held in main without killing
		// the process, and both references are cleared before this one takes main.
		if (main != null && main_temp == null) {
			main_temp = main;
		} else if (main != null && main_temp != null) {
			exit(false);
			main = null;
			main_temp = null;
		}
		main = this;
		PLog.out("PocoCBeautyMain:onCreate");

		// The Handler is bound to the main thread, so the cache cleanup, location request and xml
		// read all run there one second after onCreate, once the first page has been started.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				checkLocalCacheFile();
				startGPS();
				FrameUpdate.readTinyXml();

			}
		}, 1000);

		// 读取配置
		if (main_temp == null) {
			// Statistics are initialised only when no earlier instance was recorded in main_temp,
			// so a second instance does not initialise them again.
			TongJiInfo.init_TongJiInfo(this);
			String event_id = "run";
			Tongji.init(this, event_id, "109_3");
		}
		Utils.init(this);
		
		// A failing config read is logged and ignored; the activity carries on with whatever
		// Configure already holds.
		try {
			Configure.readConfig(this);
		} catch (Exception e) {
			if(e.getMessage()!=null){
				PLog.out(e.getMessage());
			}
			PLog.out("readConfig fail");
		}

		// 初始化UI

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.beauty_main);

		mMainContainer = (RelativeLayout) findViewById(R.id.main);
		// Colour 0 is fully transparent, so neither container paints over the translucent window
		// format set above.
		mMainContainer.setBackgroundColor(0);

		mContainer = (ViewFlipper) findViewById(R.id.activity_container);
		mContainer.setBackgroundColor(0);
		mTopBar = (TopTabView) findViewById(R.id.top_tab);

		RelativeLayout.LayoutParams params;
		// The tooltip sits under the top tab, aligned right, 420 units wide with a 30-unit right
		// margin. Both sizes are converted through Utils.getRealPixel.
		params = new RelativeLayout.LayoutParams(Utils.getRealPixel(420), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, R.id.top_tab);
		params.rightMargin = Utils.getRealPixel(30);

		mBSTip = new Tooltip(this);
		mMainContainer.addView(mBSTip, params);

		mBSTip.setOnClickListener(mClickListener);

		Intent intent = getIntent();
		// 查询启动方式
		mStartBy = intent.getIntExtra("PocoCBeautyMain_startby", STARTBY_USER);
		
		// May be null. startfromOut reads index 0 only when it is not null, and passes the whole
		// array to onCameraToPuzzles for the camera-to-puzzle start.
		String[] paths = intent.getStringArrayExtra("PocoCBeautyMain_localImagePath");
		Log.i("stone", "PocoCBeautyMain----mStartBy--" + mStartBy);
		this.startfromOut(mStartBy, paths);

		// While this activity is in front, the volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		String state = Environment.getExternalStorageState();
		// This only warns the user; features that write under /sdcard may then fail.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Utils.msgBox(this, "未检测到SD卡,部分功能可能无法正常使用");
		}

	}

	/**
	 * Clicking the tooltip records in Configure that it should not be shown again, but only while
	 * the beautify page is current. Clicks on other pages do nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentPage == PAGE_BEAUTIFY) {
				Configure.notShowTipAgain();
			}
		}
	};

	/**
	 * The event goes to the children first. ACTION_DOWN is only logged, and the children's result
	 * is returned unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean b = super.dispatchTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			PLog.out("dispatchTouchEvent");
		}

		return b;
	}

	/**
	 * Key events go to the current child's dispatchKeyEvent, so each page handles back and other
	 * keys itself. The group's own handling runs only when there is no child.
	 */
	@Override
	public boolean onKeyDown(int k, KeyEvent e) {
		Activity act = getCurrentActivity();
		if (act != null) {
			return act.dispatchKeyEvent(e);
		} else {
			return super.onKeyDown(k, e);
		}
	}

	@Override
	public boolean onKeyUp(int k, KeyEvent e) {
		Activity act = getCurrentActivity();
		if (act != null) {
			return act.dispatchKeyEvent(e);
		} else {
			return super.onKeyUp(k, e);
		}
	}

	@Override
	protected void onStart() {
		PLog.out("PocoCBeautyMain:onStart");
		super.onStart();
	}

	/**
	 * When sBoolKill is set, exit has already saved the config, so saving is skipped here.
	 */
	@Override
	protected void onStop() {
		PLog.out("PocoCBeautyMain:onStop");

		if (!sBoolKill) {
			Configure.saveConfig(this);
		}

		super.onStop();
	}

	/**
	 * Static state in GlobalStore and PageStack is cleared before the children are torn down. main
	 * is cleared only if it still points here, since a newer instance may have replaced it.
	 * Killing the process comes last, and only when exit(true) asked for it.
	 */
	@Override
	protected void onDestroy() {
		PLog.out("PocoCBeautyMain:onDestroy");
		Configure.saveConfig(this);
		stopGPS();
		GlobalStore.clear();
		PageStack.clearPageStack();
		PageStack.clearStackInfo();

		super.onDestroy();

		clearActivityGroup();
		if (main == this)
			main = null;

		if (sBoolKill) {
			android.os.Process.killProcess(android.os.Process.myPid());
			PLog.out("killProcess");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		PLog.out("onActivityResult");
		// 从gallery选择的图片
		if (requestCode == 2 && data != null) {
			String picPath = null;
			Uri uri = data.getData();
			if (uri != null) {
				if (uri.toString().startsWith("file:")) {
					picPath = uri.getPath();
				} else {
					Cursor c = getContentResolver().query(uri, null, null, null, null);
					// moveToFirst is false for an empty result, which leaves picPath null. The
					// cursor is closed in either case.
					if (c != null && c.moveToFirst()) {
						int idx = c.getColumnIndex(MediaStore.Images.Media.DATA);
						if (idx != -1)
							picPath = c.getString(idx);
					}
					if (c != null)
						c.close();
				}
			}
			try {
				onChooseImage(picPath, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * A child calling finish() does not end the group. It is treated as a back press, so the page
	 * stack decides where to go.
	 */
	@Override
	public void finishFromChild(Activity child) {
		onBackPressed();
	}

	/**
	 * True for every start code other than STARTBY_USER, including the share and puzzle codes read
	 * by startfromOut.
	 */
	public boolean isStartByOther() {
		return mStartBy != STARTBY_USER;
	}

	public int getStartBy() {
		return mStartBy;
	}

	/**
	 * Derives mStartBy from the launching intent's action rather than from the extra. ACTION_SEND
	 * gives STARTBY_SHARE. The custom Beautify action gives STARTBY_BEAUTY, with the pic extra as
	 * the save target. ACTION_IMAGE_CAPTURE gives STARTBY_CAMERA, with EXTRA_OUTPUT as mSaveUri.
	 * Any other action, or none, resets to STARTBY_USER and returns false.
	 */
	public boolean queryStartBy() {
		boolean ret = false;

		Intent intent = getIntent();
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_SEND)) {
				ret = true;
				mStartBy = STARTBY_SHARE;
			} else if (action.equals("my.PCamera.Beautify")) {
				ret = true;
				mSaveBeautifyPic = intent.getExtras().getString("pic");
				// An empty or missing pic path shows a dialog whose only button exits and kills
				// the process. mStartBy is still set to STARTBY_BEAUTY in the meantime.
				if (mSaveBeautifyPic == null || mSaveBeautifyPic.length() == 0) {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle("提示");
					alert.setMessage("无效图片路径！");
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							exit(true);
						}
					});
					alert.show();
				}
				mStartBy = STARTBY_BEAUTY;
			} else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
				ret = true;

				Bundle myExtras = intent.getExtras();

				if (myExtras != null) {
					// The keys are only logged. If EXTRA_OUTPUT is absent, mSaveUri stays null and
					// setResultForCamera returns inline thumbnail data instead.
					for (String key : myExtras.keySet()) {
						PLog.out("key:" + key);
					}
					mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
				}

				mStartBy = STARTBY_CAMERA;
			}
		}

		if (!ret) {
			mStartBy = STARTBY_USER;
		}

		return ret;
	}

	// 功能页处理
	// ---------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Leaving beautify sets MainControl.firstRun before going back. The advanced adjust and
		// CalneVex pages return to beautify through onAdvancedAdjustCancel instead of the stack,
		// and the folder picker returns to the main page. Every other page pops the stack, and
		// when nothing can be popped the app exits and kills the process.
		if (mCurrentPage == PAGE_BEAUTIFY) {
			MainControl.firstRun = true;
			Log.i("stone", "PocoCBeautyMain-------firtTure");
			if (!backToLastPage()) {
				confirmExit(this);
			}
		}
		else if (mCurrentPage == PAGE_ADVANCED_ADJUST) {
			onAdvancedAdjustCancel();
		} else if (mCurrentPage == PAGE_CALNEVEX) {
			onAdvancedAdjustCancel();
		} else if (mCurrentPage == PAGE_SELECTPICFOLDER) {
			setActivePage(PAGE_MAIN);
		} else if (!backToLastPage()) {
			confirmExit(this);
		}
	}

	/**
	 * Returns false on the main page, or when the stack yields -1; callers take false as the cue
	 * to exit. A single HELP entry is popped past, so help is not reopened. The popped page is
	 * reopened through restorePage, whose setActivePage call pushes it again.
	 */
	public boolean backToLastPage() {
		boolean ret = false;

		if (mCurrentPage != PAGE_MAIN) {
			int page = PageStack.popFromPageStack();
			if (page == PocoCBeautyMain.PAGE_HELP) {
				page = PageStack.popFromPageStack();
			}
			if (page != -1) {
				restorePage(page);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Reopens a page and refills it from its PageStack info. Expected layouts: beautify holds
	 * {images, mode, layout, default page, original images}; CalneVex, puzzles and adjust hold
	 * {images, mode, layout}; clip and picture list hold {path}. CalneVex and adjust take only the
	 * first image. Pages with no info, or with other codes, are just shown.
	 */
	protected void restorePage(int page) {
		Activity act = setActivePage(page);
		if (page == PAGE_SELECTPICFOLDER) {
			// The folder page needs the puzzle listener set again, because choiceImage may have
			// replaced the static CacheImages listener in between.
			CacheImages.setOnSelectPicsListener(mOnPuzzlesSelected);
		}

		Object[] info = PageStack.getStackInfo(page);
		if (info != null) {
			if (page == PAGE_BEAUTIFY) {
				// Info stored by openBeautifyPage has a default page at index 3. A null there
				// falls back to page 0; this happens when onAdvancedAdjustComplete had no older
				// info to copy.
				int defPage;
				if (info[3] == null)
					defPage = 0;
				else
					defPage = (Integer)info[3];
				MainControl tMainData = ((MainControl) act);
				if (act != null)
					tMainData.OnBackSetImages((RotationImg[]) info[0], (Integer) info[1], (Integer) info[2], defPage);
			} else if (page == PAGE_CALNEVEX) {
				CalneVexActivity calnevex = (CalneVexActivity) act;
				if (act != null)
					calnevex.setImage(((RotationImg[]) info[0])[0], (Integer) info[1], (Integer) info[2], -1);
			} else if (page == PAGE_PUZZLES) {
				PuzzlesActivity puzzles = (PuzzlesActivity) act;
				if (act != null)
					puzzles.setImage((RotationImg[]) info[0], (Integer) info[1], (Integer) info[2]);
			} else if (page == PAGE_CLIP) {
				ClipActivity clip = (ClipActivity) act;
				if (clip != null)
					clip.setImage((String) info[0]);
			} else if (page == PAGE_ADJUST) {
				SolriLix adjuster = (SolriLix) act;
				if (adjuster != null)
					adjuster.SetImage(((RotationImg[]) info[0])[0], (Integer) info[1], (Integer) info[2]);
			} else if (page == PAGE_SELECTPICLIST) {
				PuzzleImageActivity PuzzlesImage = (PuzzleImageActivity) act;
				if (PuzzlesImage != null) {
					PuzzlesImage.setCurFolderUrl((String) info[0]);
				}
			}
		}
	}

	/**
	 * The context is ignored, and main_quit passes null. The exit always kills the process.
	 */
	public void confirmExit(Context context) {
		exit(true);
	}

	/**
	 * Runs from the delayed task in onCreate. It deletes every entry in the app's files directory
	 * except the statistics file named by Tongji.FILE_NAME. It then deletes every entry in the
	 * temp and cache folders under the app's appdata directory on /sdcard. File.delete does not
	 * remove non-empty directories, so nested folders that have content remain.
	 */
	public void checkLocalCacheFile() {
		Context context = getApplicationContext();
		if (context != null) {
			String path = context.getFilesDir().getAbsolutePath();
			File file = new File(path);
			File file2[] = file.listFiles();
			if (file2 != null) {
				for (int i = 0, len = file2.length; i < len; ++i) {
					if (!Tongji.FILE_NAME.equals(file2[i].getName())) {
						file2[i].delete();
					}
				}
			}
		}

		File[] file2 = null;
		File file = new File("/sdcard/FoodCamera/appdata/temp");
		if (file.exists()) {
			file2 = file.listFiles();
			if (file2 != null) {
				for (int i = 0, len = file2.length; i < len; ++i) {
					file2[i].delete();
				}
			}
		}

		file = new File("/sdcard/FoodCamera/appdata/cache");
		if (file.exists()) {
			file2 = file.listFiles();
			if (file2 != null) {
				for (int i = 0, len = file2.length; i < len; ++i) {
					file2[i].delete();
				}
			}
		}
	}

	// 状态接口
	// --------------------------------------------------------------------------
	public int getCameraMode() {
		return mCameraMode;
	}

	public int getLayoutMode() {
		return mLayoutMode;
	}

	public EffectInfo getEffectInfo() {
		return mEffectInfo;
	}

	public void setEffectInfo(EffectInfo eInfo) {
		mEffectInfo = eInfo;
	}

	/**
	 * Only LOP_BEAUTIFY continues into image choice after help; any other last operation just
	 * closes help. Passing showAgain as false stores the don't-show-again choice.
	 */
	public void onHelpFinish(boolean showAgain) {
		switch (mLastOP) {
		case LOP_BEAUTIFY:
			choiceImage();
			break;
		}

		if (!showAgain)
			Configure.notShowHelpAgain();
	}

	// 基本处理
	// --------------------------------------------------------------------------------------
	public void onChooseImage(String pic, int mode) {
		// A missing file only shows a message. Otherwise layout and camera mode are reset first.
		// Mode 4 opens CalneVex with the single image and stores {images, 4, -1} so restorePage
		// can refill it. Any other mode opens the clip page and stores {path}.
		PLog.out("onChooseImage");
		File tf = new File(pic);
		if (tf.exists() != true) {
			Utils.msgBox(this, "无效的图像文件,找不到指定的图片");
		} else {
			mLayoutMode = 0;
			mCameraMode = 0;
			if (mode == 4) {
				mCameraMode = 4;
				CalneVexActivity calnevex = (CalneVexActivity) setActivePage(PAGE_CALNEVEX);
				if (calnevex != null) {
					RotationImg img = new RotationImg();
					img.pic = pic;

					calnevex.setImage(img, mode, -1, -1);

					RotationImg[] imgs = { img };
					Object[] objs = { imgs, mode, -1 };
					PageStack.setStackInfo(PAGE_CALNEVEX, objs);
				}
			} else {
				ClipActivity clip = (ClipActivity) setActivePage(PAGE_CLIP);
				if (clip != null) {
					Object[] objs = { pic };
					PageStack.setStackInfo(PAGE_CLIP, objs);

					clip.setImage(pic);
				}
			}
		}
	}

	/**
	 * Reads camera mode, layout and effect info from a file name. The two characters after the
	 * first '-' are the mode and layout digits. The six characters between the second '-' and the
	 * next '.' are three two-digit hex values. Example: "MA-12x-0A0B0C.jpg" gives mode 1, layout
	 * 2, effect 10, decorate 11 and frame 12.
	 */
	public void parseFileName(String strFile) {
		///MA10-yymmdd_hhmmssSS-EFD.jpg
		if(strFile.indexOf("MA")==-1 || strFile.indexOf('-')==-1){
			return ;
		}
		
		int mid_beg = strFile.indexOf('-');
		int mid_end = strFile.indexOf('-', mid_beg+1);
		if(mid_beg==-1 || mid_end==-1){
			return ;
		}
		
		int mode = strFile.charAt(mid_beg+1)-'0';
		int layout = strFile.charAt(mid_beg+2)-'0';
		
		int end = strFile.indexOf('.', mid_end+1);
		String temp = strFile.substring(mid_end+1 , end);// EFD
		// Any other length returns before anything is assigned, so mode and layout also keep their
		// old values.
		if(temp.length()!=6)return ;
		mEffectInfo = new EffectInfo();
		mEffectInfo.effect = Integer.parseInt(temp.substring(0, 2), 16);
		mEffectInfo.decorate = Integer.parseInt(temp.substring(2, 4), 16);
		mEffectInfo.frame = Integer.parseInt(temp.substring(4), 16);
		
		mCameraMode = mode ;
		mLayoutMode = layout;
	}

	/**
	 * Saves the clipped bitmap as a temp file and opens beautify with it, in mode 1 and unrotated.
	 */
	public void onClipPic(Bitmap bitmap) {
		String pic = Utils.saveTempImage(bitmap, this);

		RotationImg img = new RotationImg();
		img.pic = pic;
		img.rotation = 0;
		RotationImg[] imgs = { img };
		openBeautifyPage(imgs, 1, -1);
	}

	/**
	 * Sends the save action to the page's child, found by the same id string setActivePage used to
	 * start it. On other pages nothing happens. The puzzles page is saved with false.
	 */
	public void onFinishBtn() {
		PLog.out("onFinishBtn");
		MainControl tMainData;
		switch (mCurrentPage) {
		case PAGE_BEAUTIFY:
			QLog.log("PAGE_BEAUTIFY");
			tMainData = (MainControl) getLocalActivityManager().getActivity("PhotoFactory");
			if (tMainData != null){
				Log.i("stone", "MainControl----Onsave-----2222");
				tMainData.OnSave();
			}
			break;
		case PAGE_CALNEVEX:
			QLog.log("PAGE_CALNEVEX");
			CalneVexActivity calnevex = (CalneVexActivity) getLocalActivityManager().getActivity("CalneVexActivity");
			if (calnevex != null)
				calnevex.onSave();
			break;
		case PAGE_PUZZLES:
			QLog.log("PAGE_PUZZLES");
			PuzzlesActivity puzzles = (PuzzlesActivity) getLocalActivityManager().getActivity("PuzzlesActivity");
			if (puzzles != null)
				puzzles.onSave(false);
			break;
		}
	}

	public void onMainBeautify() {
		// No help page is shown here; the image picker opens directly. mLastOP lets onHelpFinish
		// resume the same flow.
		mLastOP = LOP_BEAUTIFY;
		choiceImage();
	}

	public void onMainPuzzles() {
		// Sets up the shared CacheImages state for a multi-select of at most 8 pictures and clears
		// earlier puzzle data. It then shows the folder picker inside the group. The selection
		// comes back through mOnPuzzlesSelected. The event time is written in whole seconds.
		mCameraMode = 5;
		Tongji.writeStrToFile(this, "event_id=109004&event_time=" + System.currentTimeMillis() / 1000L);
		mLastOP = LOP_PUZZLES;

		CacheImages.setPickImageFrom(3);
		CacheImages.setMaxSelectNum(8);
		CacheImages.setOnSelectPicsListener(mOnPuzzlesSelected);
		CacheImages.clearAllPuzzledata();
		
		setActivePage(PAGE_SELECTPICFOLDER);
	}

	/**
	 * Receives the chosen paths. Each path becomes a RotationImg whose rotation is read from the
	 * JPEG by Utils.getJpgRotation, and the array is stored as {images, -1, -1} for restorePage.
	 */
	private CacheImages.OnSelectPicsListener mOnPuzzlesSelected = new CacheImages.OnSelectPicsListener() {

		@Override
		public void onSelected(String[] arrayPaths) {
			PuzzlesActivity puzzles = (PuzzlesActivity) setActivePage(PAGE_PUZZLES);
			if (puzzles != null) {
				int len = arrayPaths.length;
				RotationImg[] puzzlesImage = new RotationImg[len];
				for (int i = 0; i < len; ++i) {
					puzzlesImage[i] = new RotationImg();
					puzzlesImage[i].pic = arrayPaths[i];
					puzzlesImage[i].rotation = Utils.getJpgRotation(arrayPaths[i]);
				}
				puzzles.setImage(puzzlesImage, -1, -1);
				Object[] objs = { puzzlesImage, -1, -1 };
				PageStack.setStackInfo(PAGE_PUZZLES, objs);
			}
		}
	};

	
	/**
	 * Opens the picture list for one folder and stores the path, so going back to this page shows
	 * the same folder.
	 */
	public void openPickImagePage(String picPath) {
		PuzzleImageActivity PuzzlesImage = (PuzzleImageActivity) setActivePage(PAGE_SELECTPICLIST);
		if (PuzzlesImage != null) {
			PuzzlesImage.setCurFolderUrl(picPath);
			Object[] objs = { picPath };
			PageStack.setStackInfo(PAGE_SELECTPICLIST, objs);
		}
		Tongji.writeStrToFile(this, "event_id=109003&event_time=" + System.currentTimeMillis() / 1000L);
	}

	

	/**
	 * Routes captured images by mode: 4 goes to CalneVex, 5 to puzzles, 1 to the adjust page
	 * (first image only), and anything else straight to beautify. Effect info is reset first, and
	 * each branch stores {images, mode, layout} for its page.
	 */
	public void onTakePicture(RotationImg[] imgs, int mode, int layout) {
		mEffectInfo = new EffectInfo();
		PLog.out("onTakePicture");
		mCameraMode = mode;
		mLayoutMode = layout;

		if (mode == 4) {
			CalneVexActivity calnevex = (CalneVexActivity) setActivePage(PAGE_CALNEVEX);
			if (calnevex != null) {
				calnevex.setImage(imgs[0], mode, layout, -1);

				Object[] objs = { imgs, mode, layout };
				PageStack.setStackInfo(PAGE_CALNEVEX, objs);
			}
		} else if (mode == 5) {
			PuzzlesActivity puzzles = (PuzzlesActivity) setActivePage(PAGE_PUZZLES);
			if (puzzles != null) {
				puzzles.setImage(imgs, mode, layout);

				Object[] objs = { imgs, mode, layout };
				PageStack.setStackInfo(PAGE_PUZZLES, objs);
			}
		} else if (mode == 1) {
			SolriLix adj = (SolriLix) setActivePage(PAGE_ADJUST);
			if (adj != null) {
				adj.SetImage(imgs[0], mode, layout);

				Object[] objs = { imgs, mode, layout };
				PageStack.setStackInfo(PAGE_ADJUST, objs);
			}
		} else {
			openBeautifyPage(imgs, mode, layout);
		}
	}

	/**
	 * Maps the puzzle mode to a layout for the beautify page: 16387 gives 6, 16385 gives 3, and
	 * anything else gives 2. The bitmap is saved to a temp file and opened in mode 5.
	 */
	public void onPuzzlesComplete(Bitmap bitmap, int puzzlesMode) {
		if (puzzlesMode == 16387)
			mLayoutMode = 6;
		else if (puzzlesMode == 16385)
			mLayoutMode = 3;
		else
			mLayoutMode = 2;

		RotationImg img = new RotationImg();
		String pic = Utils.saveTempImage(bitmap, this);

		img.pic = pic;
		img.rotation = 0;
		RotationImg[] imgs = { img };
		openBeautifyPage(imgs, 5, -1);
	}

	/**
	 * Uses the same mapping as the bitmap overload, but the given file is used directly instead of
	 * saving a copy.
	 */
	public void onPuzzlesComplete(String path, int puzzlesMode) {
		if (puzzlesMode == 16387)
			mLayoutMode = 6;
		else if (puzzlesMode == 16385)
			mLayoutMode = 3;
		else
			mLayoutMode = 2;

		RotationImg img = new RotationImg();
		img.pic = path;
		img.rotation = 0;
		RotationImg[] imgs = { img };
		openBeautifyPage(imgs, 5, -1);
	}

	/**
	 * Outside camera-capture launches, this stamps the date when configured, saves the bitmap
	 * under the imageTemp directory from QFileManager and opens the share page. The share page
	 * gets the saved path through finishBeautyImagePath. A camera-capture launch instead returns
	 * the bitmap to the caller.
	 */
	public void onProcessComplete(Bitmap bitmap, String pic, EffectInfo eInfo) {
		mEffectInfo = eInfo;
		if (mStartBy != STARTBY_CAMERA) {
			if (Configure.getConfigInfo().boolAttachDate == true) {
				// Drawing with a Canvas needs a mutable bitmap, so an immutable one is replaced by
				// an ARGB_8888 copy before attachDate draws on it.
				if (!bitmap.isMutable()) {
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				boolean bAttach = true;
				// No date is stamped when the chosen frame has the IMAGECARD style. A frame of -1,
				// or a frame Configure does not find, keeps the stamp.
				if (eInfo != null && eInfo.frame != -1) {
					FrameInfo fInfo = Configure.getFrame(eInfo.frame);
					if (fInfo != null) {
						if (fInfo.res.style == FrameInfo.IMAGECARD)
							bAttach = false;
					}
				}
				if (bAttach == true)
					attachDate(bitmap);
			}
			if ((MainData.m_colorUri + MainData.m_frameUri + MainData.m_pendantUri) != 0) {
				try {
					finishBeautyImagePath = Utils.saveImage(bitmap, QUtil.QFileManager.getInstance(this).get("imageTemp"));
				} catch (Exception e) {
					e.printStackTrace();
					Utils.msgBox(this, "保存图片失败！");
					return;
				}
			} else
				try {
					finishBeautyImagePath = Utils.saveImage(bitmap, QUtil.QFileManager.getInstance(this).get("imageTemp"));
				} catch (Exception e) {
					e.printStackTrace();
					Utils.msgBox(this, "保存图片失败！");
					return;
				}
			// If saving throws, a message is shown and the share page is not opened.
			PageStack.setStackInfo(PAGE_SHARE, new Object[] { 0 });
			setActivePage(PAGE_SHARE);
		} else {
			setResultForCamera(bitmap);
		}
	}

	// -------------------------------------------------------------------------------------for
	// savebutton
	public void onProcessCompleteforSave(Bitmap bitmap, String pic, EffectInfo eInfo) {
		// Stamps the date the same way as onProcessComplete, but saves under the foodCamera
		// directory key instead. A toast shows the path and the current page stays as it is.
		mEffectInfo = eInfo;
		if (mStartBy != STARTBY_CAMERA) {
			if (Configure.getConfigInfo().boolAttachDate == true) {
				if (!bitmap.isMutable()) {
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				boolean bAttach = true;
				if (eInfo != null && eInfo.frame != -1) {
					FrameInfo fInfo = Configure.getFrame(eInfo.frame);
					if (fInfo != null) {
						if (fInfo.res.style == FrameInfo.IMAGECARD)
							bAttach = false;
					}
				}
				if (bAttach == true)
					attachDate(bitmap);
			}
			try {
				finishBeautyImagePath = Utils.saveImage(bitmap, QUtil.QFileManager.getInstance(this).get("foodCamera"));
			} catch (Exception e) {
				e.printStackTrace();
				Utils.msgBox(this, "保存图片失败！");
				return;
			}
			// The toast takes the current child as its context rather than the group.
			Toast.makeText(getCurrentActivity(), "保存至" + finishBeautyImagePath, Toast.LENGTH_LONG).show();

		} else {
			setResultForCamera(bitmap);
		}
	}

	// ----------------------------------------------------------------end

	public void onAdjustComplete(Bitmap bitmap, int mode) {
		// Saves the adjusted bitmap to a temp file and reopens beautify in the given mode with no
		// layout.
		RotationImg img = new RotationImg();
		String pic = Utils.saveTempImage(bitmap, this);
		img.pic = pic;
		img.rotation = 0;
		RotationImg[] imgs = { img };
		openBeautifyPage(imgs, mode, -1);
	}

	/**
	 * The same objs array, {images, mode, layout, extra, images}, is passed for both the beautify
	 * and advanced adjust keys. Index 4 holds the images as they entered beautify:
	 * restoreAdvancedAdjustSrcImage and onAdvancedAdjustOpenCalneVex read it back, and
	 * onAdvancedAdjustComplete carries it over. imgs needs at least one element, because the first
	 * path is logged.
	 */
	public void openBeautifyPage(RotationImg[] imgs, int mode, int layout) {
		Activity act = setActivePage(PAGE_BEAUTIFY);
		MainControl tMainData = (MainControl) act;
		if (tMainData != null) {
			int tmp = 0;
			if (mIsCard)
				tmp = 13;
			mIsCard = false;
			tMainData.setImages(imgs, mode, layout, tmp);

			PLog.out("setImage:" + imgs[0].pic);

			Object[] objs = { imgs, mode, layout, tmp, imgs };
			PageStack.setStackInfo(PAGE_BEAUTIFY, objs);
			PageStack.setStackInfo(PAGE_ADVANCED_ADJUST, objs);
		}
	}

	public void openAdvancedAdjustPage() {
		// Precondition: openBeautifyPage has already run, so advanced adjust info holding images,
		// mode and layout exists at indexes 0 to 2.
		AdvancedSetting adj = (AdvancedSetting) setActivePage(PAGE_ADVANCED_ADJUST);
		if (adj != null) {
			Object[] info = PageStack.getStackInfo(PAGE_ADVANCED_ADJUST);
			adj.SetAdvancedImage((RotationImg[]) info[0], (Integer) info[1], (Integer) info[2]);
		}
	}

	/**
	 * Adds rot to every image's rotation modulo 360; for example, 270 plus 90 gives 0. The
	 * advanced adjust originals at index 4 are turned as well, unless they are the very same array
	 * as the beautify images, as openBeautifyPage first stores them. Rotating that shared array
	 * twice would turn it by 2 * rot.
	 */
	public void onBeautifySetRotation(int rot) {
		Object[] info;
		RotationImg[] beautifyImgs = null;
		info = PageStack.getStackInfo(PAGE_BEAUTIFY);
		if (info != null) {
			beautifyImgs = (RotationImg[]) info[0];
			for (int i = 0; i < beautifyImgs.length; ++i) {
				beautifyImgs[i].rotation = (beautifyImgs[i].rotation + rot) % 360;
			}
		}

		info = PageStack.getStackInfo(PAGE_ADVANCED_ADJUST);
		if (info != null && info.length >= 5) {
			RotationImg[] orgImgs = (RotationImg[]) info[4];
			if (orgImgs != beautifyImgs) { // 不相等才需要单独修改


				for (int i = 0; i < orgImgs.length; ++i) {
					orgImgs[i].rotation = (orgImgs[i].rotation + rot) % 360;
				}

			}
		}
	}

	/**
	 * Saves the CalneVex result and makes it the current image in the advanced adjust info,
	 * leaving index 4 untouched. It then hands the image to beautify in mode 4 with no layout.
	 */
	public void onCalneVexComplete(Bitmap bitmap) {
		RotationImg[] imgs = new RotationImg[1];
		Object[] objs = PageStack.getStackInfo(PAGE_ADVANCED_ADJUST);
		if (objs != null) {

			String img = Utils.saveTempImage(bitmap, this);
			if (img != null) {
				RotationImg rImg = new RotationImg();
				rImg.pic = img;
				imgs[0] = rImg;
				objs[0] = imgs;
			} else {
				Utils.msgBox(this, "保存图片失败！");
			}

		}
		onAdvancedAdjustComplete(imgs, 4, -1);
	}

	/**
	 * Shows beautify with the new images and rebuilds its info. Indexes 0 to 2 take the new
	 * values. The default page and the original images at indexes 3 and 4 are copied from the old
	 * info, so later back navigation and restoreAdvancedAdjustSrcImage still find them; without
	 * old info they stay null.
	 */
	public void onAdvancedAdjustComplete(RotationImg[] imgs, int mode, int layout) {
		MainControl tMainData = (MainControl) setActivePage(PAGE_BEAUTIFY);
		if (tMainData != null) {
			Object[] olds = PageStack.getStackInfo(PAGE_BEAUTIFY);
			tMainData.setImages2(imgs, mode, layout);

			Object[] objs = new Object[5];
			objs[0] = imgs;
			objs[1] = mode;
			objs[2] = layout;
			if (olds != null) {
				objs[3] = olds[3];
				objs[4] = olds[4];
			}
			PageStack.setStackInfo(PAGE_BEAUTIFY, objs);
		}
	}

	/**
	 * Discards the edit. Beautify is shown again with the images, mode and layout stored in its
	 * own info, not any newer advanced images.
	 */
	public void onAdvancedAdjustCancel() {
		// 返回美化页
		Activity act = setActivePage(PAGE_BEAUTIFY);
		MainControl tMainData = (MainControl) act;
		if (tMainData != null) {
			Object[] info = PageStack.getStackInfo(PAGE_BEAUTIFY);
			if (info != null)
				tMainData.setImages2((RotationImg[]) info[0], (Integer) info[1], (Integer) info[2]);
		}
	}

	/**
	 * Replaces the current advanced adjust image with the saved CalneVex bitmap. It then reopens
	 * advanced adjust with the five slider values passed in, so brightness, contrast, saturation,
	 * hue and sharpen resume as they were. If the save fails, the previous image stays.
	 */
	public void onAdvancedCallCalneVexComplete(Bitmap bitmap, float mBrightnessValue, float mContrastValue, float mSaturationValue, float mhueValue,
			float mSharpenValue) {
		Object[] objs = PageStack.getStackInfo(PAGE_ADVANCED_ADJUST);
		if (objs != null) {

			String img = Utils.saveTempImage(bitmap, this);
			if (img != null) {
				RotationImg rImg = new RotationImg();
				rImg.pic = img;
				RotationImg[] imgs = { rImg };
				objs[0] = imgs;
			} else {
				Utils.msgBox(this, "保存图片失败！");
			}
		}
		AdvancedSetting adj = (AdvancedSetting) setActivePage(PocoCBeautyMain.PAGE_ADVANCED_ADJUST);
		if (adj != null) {
			Object[] info = PageStack.getStackInfo(PocoCBeautyMain.PAGE_ADVANCED_ADJUST);
			adj.OnAdvancedBackSetImages((RotationImg[]) info[0], (Integer) info[1], (Integer) info[2], mBrightnessValue, mContrastValue, mSaturationValue,
					mhueValue, mSharpenValue);
		}
	}

	/**
	 * Returns to advanced adjust with the stored image unchanged and the caller's slider values.
	 */
	public void onAdvancedAdjustCallCalneVexCancel(float mBrightnessValue, float mContrastValue, float mSaturationValue, float mhueValue, float mSharpenValue) {
		// 返回高级调整
		AdvancedSetting adj = (AdvancedSetting) setActivePage(PocoCBeautyMain.PAGE_ADVANCED_ADJUST);
		if (adj != null) {
			Object[] info = PageStack.getStackInfo(PocoCBeautyMain.PAGE_ADVANCED_ADJUST);
			adj.OnAdvancedBackSetImages((RotationImg[]) info[0], (Integer) info[1], (Integer) info[2], mBrightnessValue, mContrastValue, mSaturationValue,
					mhueValue, mSharpenValue);
		}
	}

	/**
	 * Resets the current advanced adjust image to the originals kept at index 4 by
	 * openBeautifyPage.
	 */
	public void restoreAdvancedAdjustSrcImage() {
		Object[] objs = PageStack.getStackInfo(PAGE_ADVANCED_ADJUST);
		if (objs != null) {
			objs[0] = objs[4];
		}
	}

	/**
	 * Opens CalneVex on the first original image (index 4), with the layout from index 2 and the
	 * current slider values. The top bar is hidden, and the top PageStack entry is popped right
	 * after the switch. Nothing happens when there is no advanced adjust info.
	 */
	public void onAdvancedAdjustOpenCalneVex(float mBrightnessValue, float mContrastValue, float mSaturationValue, float mhueValue, float mSharpenValue) {

		Object[] objs = PageStack.getStackInfo(PAGE_ADVANCED_ADJUST);
		if (objs != null) {
			CalneVexActivity calnevex = (CalneVexActivity) setActivePage(PAGE_CALNEVEX);
			hideTopBar();
			if (calnevex != null) {
				calnevex
						.setImage(((RotationImg[]) objs[4])[0], (Integer) objs[2], mBrightnessValue, mContrastValue, mSaturationValue, mhueValue, mSharpenValue, -1);
			}
			PageStack.popStackTopPage();
		}
	}

	public void onBSAblum() {
		// The album button runs the same single-image pick as the beautify flow but leaves mLastOP
		// as it is.
		choiceImage();
	}

	/**
	 * On beautify, the user must confirm losing edits before going back, with the same firstRun
	 * reset and exit fallback as onBackPressed; cancelling does nothing. On any other page it
	 * jumps to the main page.
	 */
	public void onHomeBtn() {
		if (mCurrentPage == PAGE_BEAUTIFY) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("提示");
			alert.setMessage("正在编辑的内容将会丢失,确定要返回吗?");
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					MainControl.firstRun = true;
					if (!backToLastPage()) {
						confirmExit(PocoCBeautyMain.this);
					}
				}
			});
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
			alert.show();
		} else {
			setActivePage(PAGE_MAIN);
		}
	}

	// ------------------------

	protected Activity setActivePage(int page) {
		// Returns the current child activity, which callers cast to that page's class. Asking for
		// the current page, or for -1, changes nothing and returns the existing child. Advanced
		// adjust is never pushed on the stack, so leaving it goes through onBackPressed's special
		// case. The camera page forces landscape and every other page forces portrait.
		PLog.out("setActivePage:" + page);
		mLastPage = mCurrentPage;
		Activity act;
		View view = null;

		if (page != -1 && page != mCurrentPage) {
			if (page != PAGE_ADVANCED_ADJUST)
				PageStack.pushToPageStack(page);

			mCurrentPage = page;

			if (page == PAGE_CAMERA) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}

			// The top bar is removed on every switch; only the puzzles page adds it back below.
			hideTopBar();

			// The previous child is destroyed before the next one starts, so its state is lost
			// unless it was saved in PageStack info.
			clearActivityGroup();

			Intent intent;
			mContainer.removeAllViewsInLayout();
			switch (page) {
			case PAGE_CAMERA:
				intent = new Intent(getApplicationContext(), CameraMain.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// These id strings ("PhotoFactory", "CalneVexActivity", "PuzzlesActivity", ...)
				// are also used by onFinishBtn to find the live child, so both places must stay
				// the same.
				view = getLocalActivityManager().startActivity("lcamera_main_act", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_MAIN:
				intent = new Intent(getApplicationContext(), FirstActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("FirstActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_BEAUTIFY:
				intent = new Intent(getApplicationContext(), MainControl.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("PhotoFactory", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_ADJUST:

				intent = new Intent(getApplicationContext(), SolriLix.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("SolriLix", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_ADVANCED_ADJUST:

				intent = new Intent(getApplicationContext(), AdvancedSetting.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("AdvancedSetting", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_CLIP:

				intent = new Intent(getApplicationContext(), ClipActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("ClipActivity", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_SHARE:
				intent = new Intent(getApplicationContext(), SendBlogActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The extra is read when the page starts, so finishBeautyImagePath must already
				// hold the saved image. Pages opened through mainToSendBlog get whatever path is
				// left over, which may be null.
				intent.putExtra("imagePath", finishBeautyImagePath);
				view = getLocalActivityManager().startActivity("ShareActivity", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_CALNEVEX:
				intent = new Intent(getApplicationContext(), CalneVexActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("CalneVexActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_PUZZLES:
				intent = new Intent(getApplicationContext(), PuzzlesActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				showTopBar();
				view = getLocalActivityManager().startActivity("PuzzlesActivity", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_SELECTPICFOLDER:
				intent = new Intent(getApplicationContext(), PickFolderActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("PickFolderActivity", intent).getDecorView();

				mContainer.addView(view);
				break;

			case PAGE_SELECTPICLIST:
				intent = new Intent(getApplicationContext(), PuzzleImageActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("PuzzleImageActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_SETTING:
				intent = new Intent(getApplicationContext(), SetMainActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("SetMainActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_MORECITY:
				intent = new Intent(getApplicationContext(), MoreCityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				view = getLocalActivityManager().startActivity("MoreCityActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_FOUNDCITY:
				intent = new Intent(getApplicationContext(), CitySeachActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("CitySeachActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_XIU:
				intent = new Intent(getApplicationContext(), ImageRotateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("ImageRotateActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_SWITCHCITY:
				intent = new Intent(getApplicationContext(), SwitchCityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("SwitchCityActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_FOUNDRES:
				intent = new Intent(getApplicationContext(), FindMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("FindMainActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_BLOGTAB:
				intent = new Intent(getApplicationContext(), BlogTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("BlogTabActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_TOPICLIST:
				intent = new Intent(getApplicationContext(), TopicList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("TopicList", intent).getDecorView();

				mContainer.addView(view);
				break;
			case PAGE_TOPICPAGE:
				intent = new Intent(getApplicationContext(), BlogTopicListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				view = getLocalActivityManager().startActivity("BlogTopicListActivity", intent).getDecorView();

				mContainer.addView(view);
				break;
			// An unknown code leaves the container empty, yet it still becomes mCurrentPage and is
			// pushed on the stack.
			default:
				break;
			}
			act = getCurrentActivity();

		} else {
			act = getCurrentActivity();
		}

		return act;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * ViewGroup.removeView does nothing for a view that is not attached. showTopBar removes the
	 * bar first, so it is never added twice and ends up last, drawn above the other children.
	 */
	public void hideTopBar() {
		mMainContainer.removeView(mTopBar);
	}

	public void showTopBar() {
		mMainContainer.removeView(mTopBar);
		mMainContainer.addView(mTopBar);
	}

	/**
	 * Ends with no child activities: after removing all of them, a NullActivity is started under
	 * the id Null and then removed as well.
	 */
	protected void clearActivityGroup() {
		mContainer.removeAllViews();

		LocalActivityManager lm = getLocalActivityManager();
		lm.removeAllActivities();
		Intent intent = new Intent(getApplicationContext(), NullActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		lm.startActivity("Null", intent);

		lm.removeAllActivities();

	}

	// 选择图片
	public void choiceImage() {

		// Configures the shared CacheImages state for a single-image beautify pick and launches
		// PickFolderActivity as a separate activity, outside the group. The callback sends the
		// first path to onChooseImage in mode 1, which opens the clip page. This listener replaces
		// any puzzle listener set earlier.
		CacheImages.setBeautify(true);
		CacheImages.setPickImageFrom(2);
		CacheImages.setMaxSelectNum(1);
		CacheImages.setOnSelectPicsListener(new CacheImages.OnSelectPicsListener() {

			@Override
			public void onSelected(String[] arrayPaths) {
				onChooseImage(arrayPaths[0], 1);

			}
		});
		Intent intent = new Intent(getApplicationContext(), PickFolderActivity.class);
		startActivity(intent);
	}

	/**
	 * Draws today's date in medium format near the bottom-right corner, in a colour that contrasts
	 * with that area. It averages a box up to 90 by 14 pixels that starts 93 from the right edge
	 * and 27 from the bottom. A channel mean above half of 765 gives black text, otherwise white.
	 * Example: a 640 by 480 bitmap samples 90 by 14 pixels at x 547, y 453; averages of 200 each
	 * give 600 / 765 = 0.78, so black.
	 */
	protected void attachDate(Bitmap bmp) {
		if (Configure.getConfigInfo().boolAttachDate == true) {
			Date date = new Date();
			String strDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);

			Paint paint;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(14);
			paint.setFakeBoldText(true);

			int x = bmp.getWidth() - 93;
			int y = bmp.getHeight() - 27;
			if (x < 0)
				x = 0;
			if (y < 0)
				y = 0;
			int w = bmp.getWidth() - x;
			int h = bmp.getHeight() - y;
			if (w > 90)
				w = 90;
			if (h > 14)
				h = 14;
			// For bitmaps smaller than the offsets, x or y clamp to 0 and the box shrinks to fit.
			// For example, a 50 by 20 bitmap samples 50 by 14 pixels from the origin.
			int size = w * h;
			int[] pixels = new int[size];
			bmp.getPixels(pixels, 0, w, x, y, w, h);
			int r = 0, g = 0, b = 0;
			for (int i = 0; i < size; ++i) {
				// Alpha is masked off. Each channel adds 0 to 255 per pixel, so 1260 pixels sum to
				// at most 321300, which fits in an int.
				r += (pixels[i] & 0xFF0000) >> 16;
				g += (pixels[i] & 0x00FF00) >> 8;
				b += (pixels[i] & 0x0000FF);
			}

			int c;
			if (((float) (r / size) + (float) (g / size) + (float) (b / size)) / 765.0f > 0.5) {
				c = 0xff000000;
			} else {
				c = 0xffffffff;
			}
			paint.setColor(c);

			Canvas canvas = new Canvas(bmp);
			canvas.drawText(strDate, x, y, paint);
		}
	}

	/**
	 * With an output Uri, the bitmap is compressed to JPEG at quality 100 and written through the
	 * ContentResolver, and the Uri is returned with the format jpeg. Without one, a copy scaled
	 * through Utils.scaleBitmap with 320 goes into the data extra of an inline-data intent. Both
	 * success paths exit and kill the process; on IOException only RESULT_CANCELED is set and the
	 * activity stays.
	 */
	protected void setResultForCamera(Bitmap bitmap) {

		if (mSaveUri != null) {
			try {

				ByteArrayOutputStream s = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, s);

				ContentResolver contentResolver = getContentResolver();
				OutputStream outputStream = contentResolver.openOutputStream(mSaveUri);
				try {
					outputStream.write(s.toByteArray());
				} finally {
					outputStream.close();
				}

				s.close();

				Intent it = new Intent();
				it.putExtra("picFormat", "jpeg");

				it.setData(mSaveUri);

				setResult(RESULT_OK, it);
				exit(true);

			} catch (IOException e) {
				setResult(RESULT_CANCELED);
			}
		} else {
			Bitmap bmp = Utils.scaleBitmap(bitmap, 320, Bitmap.Config.ARGB_8888);
			Intent it = new Intent("inline-data");
			it.putExtra("data", bmp);
			setResult(RESULT_OK, it);
			exit(true);
		}
	}

	/**
	 * Copies the file to mSaveUri in 10240-byte chunks and sets nothing when mSaveUri is null. The
	 * nested finally closes the input even when closing the output throws.
	 */
	protected void setResultForCamera(String file) {
		try {
			
			if (mSaveUri != null) {
				byte[] buffer = new byte[10240];
				int size;
				FileInputStream fis = new FileInputStream(file);
				OutputStream outputStream = null;
				try {
					ContentResolver contentResolver = getContentResolver();
					outputStream = contentResolver.openOutputStream(mSaveUri);
				while((size = fis.read(buffer)) != -1){
					
					outputStream.write(buffer, 0, size);
					
				}
				
				} finally {
					try {
						if (outputStream != null)
							outputStream.close();
					} finally {
						fis.close();
					}
				}

				setResult(RESULT_OK);
				exit(true);

			}
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to mSaveBeautifyPic and returns that path as the
	 * pic extra before exiting with a kill. It does nothing when no target path is set.
	 */
	protected void setResultForBeautify(Bitmap bitmap) {
		if (mSaveBeautifyPic != null) {
			try {

				ByteArrayOutputStream s = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, s);

				FileOutputStream fos = new FileOutputStream(mSaveBeautifyPic);
				try {
					fos.write(s.toByteArray());
				} finally {
					fos.close();
				}
				s.close();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("pic", mSaveBeautifyPic);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				exit(true);
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
			}
		}
	}

	/**
	 * Location fixes are only logged; the listener gives startGPS something to register and
	 * stopGPS something to remove.
	 */
	LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			PLog.out("onLocationChanged");
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	/**
	 * Requests updates only from the network provider, at most every 100000 ms and 500 metres, and
	 * only when the device lists that provider.
	 */
	protected void startGPS() {
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();
		if (providers != null) {
			int index = providers.indexOf(LocationManager.NETWORK_PROVIDER);
			if (index != -1) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000, 500f, mLocationListener);
			}
		}
	}

	protected void stopGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(mLocationListener);
	}

	/**
	 * Saves config and records whether onDestroy should kill the process. It then finishes the
	 * instance held in main, which may not be the one this is called on.
	 */
	public void exit(boolean bKill) {
		Configure.saveConfig(this);
		sBoolKill = bKill;
		main.finish();
	}

	/**
	 * Only mobile connections are touched. When the extra info matches the string checked below
	 * and the system reports both a proxy host and a port, the JVM http proxy properties are set
	 * from them; otherwise those properties are removed. Other connection types, or no network,
	 * leave the properties as they are.
	 */
	public void autoSetNetwork() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = conMgr.getActiveNetworkInfo();

		if (activeInfo != null) {
			int type = activeInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String extra = activeInfo.getExtraInfo();
				int port = android.net.Proxy.getPort(this);
				String host = Proxy.getHost(this);
				Properties prop = System.getProperties();

				if (extra != null && extra.equals("cmwap") && port != -1 && host != null) {
					PLog.out("开启代理");
					prop.setProperty("http.proxyHost", host);
					prop.setProperty("http.proxyPort", Integer.toString(port));
					prop.setProperty("http.proxyUser", "www");
					prop.setProperty("http.proxyPassword", "www");
				} else {
					PLog.out("关闭代理");
					prop.remove("http.proxyHost");
					prop.remove("http.proxyPort");
					prop.remove("http.proxyUser");
					prop.remove("http.proxyPassword");
				}
			}
		}
	}

	// 第三方启动
	// -------------------------------------------------------------------------------------------------------------
	public void startfromOut(int startBy, String[] imgPaths) {
		// Chooses the first page from the start code. Codes without a case, such as STARTBY_CAMERA
		// or STARTBY_BEAUTY, show no page here. The flows are called on main, which onCreate has
		// just set to this instance.
		if(imgPaths!=null)
		mSaveBeautifyPic = imgPaths[0];
		mStartBy = startBy;
		switch (mStartBy) {
		case STARTBY_USER:
			setActivePage(PAGE_MAIN);
			break;
		case STARTBY_beauty_CHOISE_IMAGE:				
				main.onMainBeautify();			
			break;
		case STARTBY_puzzle_CHOISE_IMAGE:				
				main.onMainPuzzles();			
			break;
		case STARTBY_OTHER_SHARE:
		{
			main.mainToSendBlog(null);
		}
			break;
		case STARTBY_CAMERA_TO_PUZZEL:
			{
					// imgPaths must be non-null on this path, because each entry becomes a puzzle
					// image.
					main.onCameraToPuzzles(imgPaths);
			}
			break;
		default:
			break;
		}
	}

	public void optenBeautyFromOut(String strPath) {
		// Opens beautify directly on an external file, in mode 1, unrotated and with no layout.
		RotationImg img = new RotationImg();
		img.pic = strPath;
		img.rotation = 0;
		RotationImg[] imgs = { img };
		openBeautifyPage(imgs, 1, -1);
	}

	public void onCameraToPuzzles(String[] arrayPath) {
		// Builds the puzzle images the same way as mOnPuzzlesSelected and stores {images, -1, -1},
		// so back navigation can refill the page.
		PuzzlesActivity puzzles = (PuzzlesActivity) setActivePage(PAGE_PUZZLES);
		if (puzzles != null) {
			 int len = arrayPath.length;
			 RotationImg[] puzzlesImage = new RotationImg[len];
			 for (int i = 0; i < len; ++i) {
			 puzzlesImage[i] = new RotationImg();
			 puzzlesImage[i].pic = arrayPath[i];
			 puzzlesImage[i].rotation = Utils.getJpgRotation(arrayPath[i]);
			 }
			puzzles.setImage(puzzlesImage, -1, -1);
			Object[] objs = { puzzlesImage, -1, -1 };
			PageStack.setStackInfo(PAGE_PUZZLES, objs);
		}
	}

	// 启动页面 1
	public void mainToCamera() {
		// The camera page is the only one shown in landscape; setActivePage switches the
		// orientation.
		setActivePage(PAGE_CAMERA);

	}

	public void mainToXIU() {
		setActivePage(PAGE_XIU);

	}

	public void mainToWEIJU(String pickPath) {
		// Sends a single picked image down the mode 4 path of onTakePicture, which opens CalneVex.
		RotationImg[] rotationImg = { new RotationImg() };
		rotationImg[0].pic = pickPath;
		rotationImg[0].rotation = 0;
		this.onTakePicture(rotationImg, 4, -1);
	}

	public void mainToPINGTU(String[] arrayPath) {
		// Works the same as onCameraToPuzzles; each image's rotation comes from its JPEG data.
		PuzzlesActivity puzzles = (PuzzlesActivity) setActivePage(PAGE_PUZZLES);
		if (puzzles != null) {
			int len = arrayPath.length;
			RotationImg[] puzzlesImage = new RotationImg[len];
			for (int i = 0; i < len; ++i) {
				puzzlesImage[i] = new RotationImg();
				puzzlesImage[i].pic = arrayPath[i];
				puzzlesImage[i].rotation = Utils.getJpgRotation(arrayPath[i]);
			}
			puzzles.setImage(puzzlesImage, -1, -1);
			Object[] objs = { puzzlesImage, -1, -1 };
			PageStack.setStackInfo(PAGE_PUZZLES, objs);
		}
	}

	public void mainToSendBlog(Object[] objs) {
		// A null objs keeps any share info stored earlier, such as the {0} set by
		// onProcessComplete.
		if (objs != null)
			PageStack.setStackInfo(PAGE_SHARE, objs);
		setActivePage(PAGE_SHARE);
	}

	public void mainToSetting() {
		setActivePage(PAGE_SETTING);
	}

	public void mainToSwitchCity() {
		setActivePage(PAGE_SWITCHCITY);
	}

	public void mainToFoundRes(Object[] objs) {
		// Unlike the other page openers, this stores objs even when it is null.
		PageStack.setStackInfo(PAGE_FOUNDRES, objs);
		setActivePage(PAGE_FOUNDRES);
	}

	public void mainToBlogTab(Object[] objs) {
		if (objs != null)
			PageStack.setStackInfo(PAGE_BLOGTAB, objs);
		setActivePage(PAGE_BLOGTAB);
		
	}

	public void mainToTopicList(Object[] objs) {
		if (objs != null)
			PageStack.setStackInfo(PAGE_TOPICLIST, objs);
		setActivePage(PAGE_TOPICLIST);
	}

	public void mainToTopicPage(Object[] objs) {
		if (objs != null){
			Log.i("stone", "objs!=null");
			PageStack.setStackInfo(PAGE_TOPICPAGE, objs);
		}
		setActivePage(PAGE_TOPICPAGE);
	}

	public void mainToFirst(Object[] objs) {
		setActivePage(PAGE_MAIN);

	}

	public void mainToMoreCity(Object[] objs) {
		setActivePage(PAGE_MORECITY);
	}

	public void mainToFoudCity(Object[] objs) {
		setActivePage(PAGE_FOUNDCITY);
	}

	public void main_StoBeauty(Object[] objs) {
		// The result of backToLastPage is ignored, so nothing happens on the main page.
		backToLastPage();
	}

	public void main_quit(Object[] objs) {
		// Exits and kills the process.
		confirmExit(null);
	}
	
/**---------------------界面之间跳转结束-------*/
	
	public void mainToAnther(Object[] objs) {
		// Starts a fresh instance with STARTBY_OTHER_SHARE. Its onCreate records this one in
		// main_temp when no earlier instance is held there, and opens the share page through
		// mainToSendBlog(null).
		Intent intent = new Intent(PocoCBeautyMain.this, PocoCBeautyMain.class);
		intent.putExtra("PocoCBeautyMain_startby", STARTBY_OTHER_SHARE);
		startActivity(intent);
	}
	

}
