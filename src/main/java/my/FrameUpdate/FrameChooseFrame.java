/*
 * A dialog panel that lets the user browse frames in pages of nine. It has two modes: an online
 * list of items that can be downloaded through FrameUpdate, and a local list of downloaded items
 * that can be deleted. checkUpdate starts the online fetch, then downloadThumb fills grid cells
 * from thumbnail callbacks. The fields frames, current, mStart and mPages are shared by paging
 * (buttons or horizontal swipe), setPage mode switches, and the select, download and delete
 * handlers. The download listener is registered only while the window is visible, so progress
 * events refresh the visible page's statuses through updateStatus.
 */
package my.FrameUpdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.FrameInfo;
import tian.utils.ImageButton;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.Utils;

import java.util.ArrayList;

/**
 * Every constructor calls initialize, so the whole child view tree exists once the object is
 * built; mDialog is assigned by the caller and receives show, onOk and cancel calls from this
 * view.
 */
public class FrameChooseFrame extends RelativeLayout
{
	/**
	 * Nine grid cells; items.length is the page size in all paging math, e.g. 20 frames give
	 * ceil(20/9) = 3 pages and page 2 starts at index 18.
	 */
	private FrameItem[] items = new FrameItem[9];
	private RelativeLayout mItemHolder;
	private Button mBtnDownload;

	private ImageButton mBtnDelete;
	private ImageButton mBtnDownloadPage;
	private ImageButton mBtnCancel;
	private ImageButton mBtnPrev;
	private ImageButton mBtnNext;


	private TextView mTxTip;
	private TextView mTitle1;

	private TextView mTxInfo;
	private String mInfoDownload;
	private String mInfoManager;

	/**
	 * Backing list for the grid: online update entries, or in manage mode local frames wrapped
	 * with selected false.
	 */
	private FrameInfoEx[] frames = null;
	/**
	 * Zero-based page index; mStart is always set to current*items.length before cells are filled,
	 * and mPages is 0 while nothing is loaded.
	 */
	private int current = 0;
	private int mStart = 0;
	private int mPages = 0;

	private RelativeLayout mFrameNumber;
	private TextView mTxNumber;
	private ProgressBar mProgressBar;
	/**
	 * mCancel makes a late update callback do nothing after the dialog is closed; mManagePage is
	 * true while the local list is shown.
	 */
	private boolean mCancel = false;
	private boolean mManagePage = false;

	/**
	 * Overlay holding a snapshot of the outgoing page during the slide animation.
	 */
	private ImageView mSlideView;
	private LinearLayout mDotsHolder;
	private ImageView[] mDots;

	/**
	 * X position at ACTION_DOWN; mDown stays armed until one page turn fires, so each gesture
	 * turns at most one page.
	 */
	private int mOx;
	private boolean mDown;

	/**
	 * Style filter from checkUpdate, reused for the local listing and the available-count badge;
	 * mLoaded records that the check ended or a thumbnail arrived, which decides the spinner on
	 * returning to the online page.
	 */
	private int[] mFilters;
	private boolean mLoaded = false;

	private Button mBtnManagePage;
	public FrameChooseDialog mDialog = null;

	public FrameChooseFrame(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		initialize(context);
	}

	public FrameChooseFrame(Context context, AttributeSet attrs){
		super(context, attrs);

		initialize(context);
	}

	public FrameChooseFrame(Context context){
		super(context);

		initialize(context);

	}


	@SuppressWarnings("deprecation")
	public void initialize(Context context){

		BitmapDrawable bmpDraw = new BitmapDrawable(this.getResources(), 
				BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_bkbk)); 
		this.setBackgroundDrawable(bmpDraw);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams par1 = new LayoutParams(
				Utils.getRealPixel(410),Utils.getRealPixel(390));
		par1.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout listHolder = new RelativeLayout(context);
		addView(listHolder,par1);
		listHolder.setClickable(true);
		// Fixed ids let RelativeLayout rules such as BELOW ID_LIST_HOLDER and ALIGN_RIGHT
		// ID_BOTTOM find these views.
		listHolder.setId(ID_LIST_HOLDER);

		RelativeLayout.LayoutParams par2 = new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		mItemHolder = new RelativeLayout(context);
		mItemHolder.setPadding(Utils.getRealPixel(10), 0, Utils.getRealPixel(10), 0);
		listHolder.addView(mItemHolder,par2);
		mItemHolder.setId(ID_ITEM_HOLDER);

		LayoutParams par0 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par0.setMargins(Utils.getRealPixel(45), Utils.getRealPixel(26), Utils.getRealPixel(45), 0);

		mTitle1 = new TextView(context);
		mTitle1.setTextSize(16);
		mTitle1.setTextColor(Color.rgb(139, 16, 1));
		mTitle1.setText("ACME美食相机可以安装好玩的组件,你可以下载哦...（陆续更新中）");

		addView(mTitle1,par0);
		mTitle1.setId(ID_TITLE1);


		RelativeLayout.LayoutParams par013 = new LayoutParams(
				Utils.getRealPixel(80),Utils.getRealPixel(80));
		par013.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar = new ProgressBar(context);
		addView(mProgressBar,par013);

		//3 X 3
		int col = 0;
		int row = 0;
		// Cell offsets: column 0 gets x = 0, other columns x = (i%3)*155 and row y = (i/3)*125
		// real pixels, e.g. i=5 gives x=310, y=125; cell ids 1..9 stay clear of the 100+ layout
		// ids.
		for(int i=0;i<items.length;i++){
			RelativeLayout.LayoutParams par01 = new LayoutParams(
					Utils.getRealPixel(90),Utils.getRealPixel(115));
			if(i % 3 != 0){
				col = i % 3;
				col = col * Utils.getRealPixel(155);
				row = (i / 3) * Utils.getRealPixel(125);

			}else{
				col = i % 3;
				col = col * Utils.getRealPixel(115);
				row = (i / 3) * Utils.getRealPixel(125);
			}
			par01.setMargins(col, row,0, 0);
			items[i] = new FrameItem(context);
			mItemHolder.addView(items[i],par01);
			items[i].setId(i + 1);
			// Cells stay hidden until data or a thumbnail arrives.
			items[i].setVisibility(View.GONE);
			items[i].setOnClickListener(mItemClickListener);
		}


		// Tighter margins on screens 320 pixels high or less.
		int mt = 10;
		if(Utils.getScreenH() <= 320)
			mt = 3;

		RelativeLayout.LayoutParams pardot = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		pardot.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pardot.addRule(RelativeLayout.BELOW,ID_LIST_HOLDER);
		pardot.topMargin = Utils.getRealPixel(mt);
		mDotsHolder = new LinearLayout(context);
		mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
		addView(mDotsHolder,pardot);
		mDotsHolder.setId(ID_DOTS);

		//底部按钮
		RelativeLayout.LayoutParams par03 = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		par03.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par03.addRule(RelativeLayout.CENTER_HORIZONTAL);
		par03.topMargin = Utils.getRealPixel(mt);
		par03.bottomMargin = Utils.getRealPixel(35);


		RelativeLayout btnHolder = new RelativeLayout(context);
		addView(btnHolder,par03);
		btnHolder.setId(ID_BOTTOM);

		//下载按钮
		RelativeLayout.LayoutParams par04 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par04.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBtnDownload = new Button(context);
		btnHolder.addView(mBtnDownload,par04);
		// This bitmap is reused later as both images of the switch-to-download button.
		Bitmap download = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_download0);
		BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_download_over);
		mBtnDownload.setText("       下   载       ");
		mBtnDownload.setTextSize(18);
		mBtnDownload.setTextColor(Color.rgb(139, 16, 1));
		mBtnDownload.setBackgroundResource(R.drawable.frameupdate_download0);
		mBtnDownload.setOnClickListener(mClickListener);
		mBtnDownload.setId(ID_BTN_DOWNLOAD);

		//删除按钮
		RelativeLayout.LayoutParams par010 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Delete sits in the same left slot as the download button; setPage shows only one of them
		// at a time.
		par010.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mBtnDelete = new ImageButton(context);
		btnHolder.addView(mBtnDelete,par010);
		Bitmap on = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_deletebtn);
		Bitmap press = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_deletebtn_over);
		mBtnDelete.SetButtonImage(on, press);
		mBtnDelete.setOnClickListener(mClickListener);
		mBtnDelete.setVisibility(View.GONE);
		mBtnDelete.setId(ID_BTN_DELETE);

		//取消按钮
		RelativeLayout.LayoutParams par05 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The manage button and the download-page button share these margins and occupy one slot,
		// toggled by setPage.
		par05.setMargins(Utils.getRealPixel(216), 0, 0, Utils.getRealPixel(50));
		mBtnManagePage = new Button(context);
		btnHolder.addView(mBtnManagePage,par05);
		mBtnManagePage.setText("       取   消       ");
		mBtnManagePage.setTextSize(18);
		mBtnManagePage.setTextColor(Color.WHITE);
		mBtnManagePage.setBackgroundResource(R.drawable.frameupdate_managerbtn0);
		mBtnManagePage.setOnClickListener(mClickListener);
		mBtnManagePage.setId(ID_MANPAGE);

		RelativeLayout.LayoutParams par06 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par06.setMargins(Utils.getRealPixel(216), 0, 0, Utils.getRealPixel(50));
		mBtnDownloadPage = new ImageButton(context);
		btnHolder.addView(mBtnDownloadPage,par06);
		mBtnDownloadPage.SetButtonImage(download,download);
		mBtnDownloadPage.setOnClickListener(mClickListener);
		mBtnDownloadPage.setVisibility(View.GONE);
		mBtnDownloadPage.setId(ID_DOWNLOAD_PAGE);

		//数量
		LayoutParams par07 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The badge is pinned over the top-right corner of the bottom bar by negative margins.
		par07.addRule(RelativeLayout.ALIGN_RIGHT,ID_BOTTOM);
		par07.addRule(RelativeLayout.ALIGN_TOP,ID_BOTTOM);
		par07.topMargin = Utils.getRealPixel(-15);
		par07.rightMargin = Utils.getRealPixel(-10);
		mFrameNumber = new RelativeLayout(context);
		addView(mFrameNumber,par07);
		mFrameNumber.setBackgroundResource(R.drawable.frameupdate_num_bg);

		mTxNumber = new TextView(context);
		LayoutParams par071 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par071.addRule(RelativeLayout.CENTER_IN_PARENT);
		mFrameNumber.addView(mTxNumber,par071);
		mTxNumber.setTextColor(Color.WHITE);
		mTxNumber.setTextSize(12);
		mTxNumber.setText("0");
		mFrameNumber.setVisibility(GONE);

		//关闭按钮
		LayoutParams par09 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par09.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		par09.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		par09.topMargin = Utils.getRealPixel(10);
		par09.rightMargin = Utils.getRealPixel(10);

		mBtnCancel = new ImageButton(context);
		addView(mBtnCancel,par09);
		on = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_closebtn);
		mBtnCancel.SetButtonImage(on,on);
		mBtnCancel.setOnClickListener(mClickListener);
		mBtnCancel.setVisibility(View.GONE);


		par04 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		par04.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		par04.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTxTip = new TextView(context);
		addView(mTxTip,par04);
		mTxTip.setVisibility(View.GONE);

		LayoutParams parinfo = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parinfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parinfo.topMargin = Utils.getRealPixel(150);
		mTxInfo = new TextView(context);
		this.addView(mTxInfo,parinfo);
		mTxInfo.setVisibility(View.GONE);

		LayoutParams par015 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mSlideView = new ImageView(context);
		// Added after mItemHolder in the same holder, so the snapshot draws on top of the grid at
		// the same origin.
		listHolder.addView(mSlideView, par015);
		mSlideView.setVisibility(View.GONE);
	}

	/**
	 * Layout ids for relative rules; none collide with the cell ids 1..9.
	 */
	private static final int ID_TITLE1 = 100;
	private static final int ID_LIST_HOLDER = 159;
	private static final int ID_ITEM_HOLDER = 150;
	private static final int ID_BOTTOM = 154;
	private static final int ID_DOTS = 185;
	private static final int ID_BTN_DOWNLOAD = 155;
	private static final int ID_BTN_DELETE = 156;
	private static final int ID_MANPAGE = 191;
	private static final int ID_DOWNLOAD_PAGE = 192;
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// Listens for download events only while the window is shown, and drops the listener when
		// it is hidden.
		if(visibility == VISIBLE){
			FrameUpdate.addDownListener(mDownloadRunnable);
			PLog.out("onWindowVisibilityChanged:true");
		}else{
			FrameUpdate.removeDownListener(mDownloadRunnable);
			PLog.out("onWindowVisibilityChanged:false");
		}

	}

	public void hideCloseBtn(){
		mBtnCancel.setVisibility(View.GONE);
	}

	/**
	 * Swipe detection runs before children see the event: a move more than 20 px right turns back,
	 * more than 20 px left turns forward, e.g. down at x=100 and move to x=125 gives offset 25 and
	 * calls prev. The event is still passed on, so cell clicks work.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		PLog.out("dispatchTouchEvent:"+event.getAction());

		int act = event.getAction();
		int ox = (int)event.getX();
		if(act == MotionEvent.ACTION_DOWN){
			mDown = true;
			mOx = ox;
		}else if(act == MotionEvent.ACTION_MOVE){
			if(mDown){
				int offset = ox - mOx;
				if(offset > 20){
					prev();
					mDown = false;
				}else if(offset < -20){
					next();
					mDown = false;
				}
			}

		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Resets the load and cancel flags before the async request, so a result from an earlier check
	 * is not treated as cancelled.
	 */
	public void checkUpdate(int[] filters){

		mLoaded = false;
		mFilters = filters;
		mCancel = false;
		if(mDialog != null){
			mDialog.show();
		}

		FrameUpdate.getUpdate(new FrameUpdate.OnGetUpdateListener() {

			@Override
			public void onGetUpdate(FrameInfoEx[] list, String err) {
				//检测更新结果回调
				System.out.println("onGetUpdate");
				Activity main = PocoCBeautyMain.main;
				// Results are dropped if the main activity is gone or finishing, or the user
				// already closed the dialog.
				if(main == null || main.isFinishing() || mCancel){
					return;
				}

				if((err == null || err.length() == 0)
						&& list != null && list.length > 0){
					//有更新
					if(!mManagePage){
						// E.g. 10 entries give ceil(10/9) = 2 pages.
						mPages = (int)Math.ceil((double)list.length/items.length);
						//第一页
						frames = list;
						current = 0;
						mStart = 0;
						updateDots();
						downloadThumb(0,items.length);

					}

				}else{
					//检测完毕
					if(mProgressBar.getVisibility() != View.GONE){
						mProgressBar.setVisibility(View.GONE);
					}

					// An empty or failed result ends loading; mInfoDownload is kept so
					// setPage(false) can show it again.
					mLoaded = true;
					String alert;
					// An error takes priority; otherwise the alert wording depends on whether the
					// filter is exactly the single style 4.
					if(err != null && err.length() > 0){
						mInfoDownload = "(检查更新失败,请重试)";
						alert = "检查更新失败,请重试";
					}else{
						
						// 4: 贺卡
						if(mFilters != null && mFilters.length == 1
								&& mFilters[0] == 4){
							alert = "没有可下载的贺卡!";
						}else{
							alert = "没有可下载的边框!";
						}
						
						mInfoDownload = "(已经没有了，全部都下载完了哦)";
					}

					mTxInfo.setVisibility(View.VISIBLE);
					mTxInfo.setText(mInfoDownload);
					Utils.msgBox(getContext(), alert);
				}
			}
		},filters);

	}

	/**
	 * Shared by the bottom and close buttons, dispatched by view identity.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == mBtnDownload){
				// Counts first so the array is sized exactly, then fills it and clears each
				// selected flag so the same frames are not queued twice. updateStatus then
				// repaints the visible cells, and onOk runs even when nothing was selected.
				if(frames != null){
					int count = 0;
					for(int i=0;i<frames.length;i++){
						if(frames[i].selected){
							count ++;
						}
					}
					if(count > 0){
						FrameInfoEx[] tmpList = new FrameInfoEx[count];
						int index = 0;
						for(int i=0;i<frames.length;i++){
							if(frames[i].selected == true){
								frames[i].selected = false;
								tmpList[index++] = frames[i];
							}
						}

						System.out.println("download begin:"+index);

						FrameUpdate.downloadFrame(tmpList);
						updateStatus();
					}
				}

				if(mDialog != null){
					mDialog.onOk();
				}
			}else if(v == mBtnCancel){
				//关闭
				if(mDialog != null){
					// mCancel is set before cancelling so a pending update callback is ignored.
					mCancel = true;
					mDialog.cancel();
				}
			}else if(v == mBtnManagePage){
				mCancel = true;
				mDialog.cancel();
			}else if(v == mBtnDownloadPage){
				//切换到在线列表
				setPage(false);
			}else if(v == mBtnDelete){
				// Deletion requires at least one selected frame; the frames not selected form the
				// new list.
				int count = 0;
				if(frames != null){
					for(int i=0;i<frames.length;i++){
						if(frames[i].selected){
							count ++;
						}
					}
				}

				if(count == 0){
					Utils.msgBox(getContext(), "还没有选择要删除的");
					return;
				}

				ArrayList<FrameInfoEx> tmp = new ArrayList<FrameInfoEx>();
				for(int i=0;i<frames.length;i++){
					if(!frames[i].selected){
						tmp.add(frames[i]);
					}else{
						// Each deleted frame is removed from Configure. If FrameUpdate still knows
						// its id, it goes back into the update list and its style's available
						// count grows by one, which the badge then shows.
						Configure.delFrame(frames[i].frameInfo.id);
						if(FrameUpdate.contains(frames[i].frameInfo.id)){
							int[] filter = {frames[i].frameInfo.res.style};
							int total = Configure.getAvaliableFrameCount(filter);
							total ++;
							
							frames[i].selected = false;
							FrameUpdate.pushUpdateFrame(frames[i]);
							
							Configure.setAvaliableFrameCount(frames[i].frameInfo.res.style, total);
							mTxNumber.setText(Integer.toString(Configure.getAvaliableFrameCount(mFilters)));
						}

					}
				}

				// updateDots clamps current to the last page before mStart is recomputed, e.g. 10
				// frames on page 1 with 2 deleted leave 8 frames, 1 page, current 0, mStart 0. If
				// no frames remain, updateDots returns before clamping and the grid stays empty.
				frames = tmp.toArray(new FrameInfoEx[tmp.size()]);
				mPages = (int)Math.ceil((double)frames.length/items.length);
				//控制翻页
				updateDots();
				mStart = current*items.length;
				updateItems();
			}else if(v == mBtnPrev){
				prev();
			}else if(v == mBtnNext){
				next();
			}
		}
	};

	/**
	 * Begin, per-file and progress events all just repaint the visible page's status.
	 */
	private FrameUpdate.OnDownFrameListener mDownloadRunnable = new FrameUpdate.OnDownFrameListener() {

		@Override
		public void onDownloadedOne(FrameInfoEx frame) {
			updateStatus();
		}

		@Override
		public void onDownloadBegin(FrameInfoEx frame) {
			updateStatus();
		}

		@Override
		public void onDownloadProgress(int tatalSize, int downloadSize,
				int totalFile, int index) {
			updateStatus();
		}

		@Override
		public void onDownloadComplete(FrameInfo[] list) {

		}
	};

	/**
	 * Acts only on a real mode change: true lists local frames with res.type 1 that report
	 * available, for deletion; false reloads the online update list.
	 */
	public void setPage(boolean manager){
		if(mManagePage != manager){
			mManagePage = manager;
			if(manager){
				//本地
				current = 0;
				mStart = 0;
				mPages = 0;
				clearItem();

				FrameInfo[] local = Configure.getFrames(mFilters);
				// Two passes, count then fill, so frames has exactly one entry per usable local
				// frame.
				int count = 0;
				if(local != null){
					for(FrameInfo fr:local){
						if(fr.res.type == 1){
							if(fr.isAvailable()){
								count ++;
							}
						}
					}

					int index = 0;
					frames = new FrameInfoEx[count];
					for(FrameInfo fr:local){
						if(fr.res.type == 1){
							if(fr.isAvailable()){
								frames[index] = new FrameInfoEx();
								frames[index].selected = false;
								frames[index++].frameInfo = fr;
							}
						}
					}
					if(count == 0){
						mInfoManager = "(还没有已下载的)";
					}else{
						mInfoManager = "";
					}
					mPages = (int)Math.ceil((double)frames.length/items.length);
					updateItems();
				}

				updateDots();
				if(mProgressBar.getVisibility() != View.GONE){
					mProgressBar.setVisibility(View.GONE);
				}
				// mInfoManager is null only before any local listing; an empty string shows empty
				// info text.
				if(mInfoManager != null){
					mTxInfo.setVisibility(View.VISIBLE);
					mTxInfo.setText(mInfoManager);
				}else{
					mTxInfo.setVisibility(View.GONE);
				}
				mFrameNumber.setVisibility(View.VISIBLE);
				// Badge shows the available count for the current filter.
				mTxNumber.setText(Integer.toString(Configure.getAvaliableFrameCount(mFilters)));

				mTitle1.setText("下载的组件可以删除哦");

				mBtnDownload.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.VISIBLE);
				mBtnManagePage.setVisibility(View.GONE);
				mBtnDownloadPage.setVisibility(View.VISIBLE);
			}else{
				clearItem();
				mPages = 0;
				//线上
				current = 0;
				mStart = 0;

				// The online list is taken again from FrameUpdate, so selections made before the
				// switch follow whatever that list holds.
				frames = FrameUpdate.getUpdateList();
				if(frames != null){
					mPages = (int)Math.ceil((double)frames.length/items.length);
					//第一页
					downloadThumb(0,items.length);

				}

				updateDots();

				// The spinner returns if the update check or first thumbnail has not finished yet.
				if(!mLoaded){
					mProgressBar.setVisibility(View.VISIBLE);
				}else{
					mProgressBar.setVisibility(View.GONE);
				}

				if(mInfoDownload != null){
					mTxInfo.setVisibility(View.VISIBLE);
					mTxInfo.setText(mInfoDownload);
				}else{
					mTxInfo.setVisibility(View.GONE);
				}

				mFrameNumber.setVisibility(View.GONE);
				mTitle1.setText("ACME美食相机可以安装好玩的组件,你可以下载哦...");

				mBtnDelete.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.VISIBLE);
				mBtnDownloadPage.setVisibility(View.GONE);
				mBtnManagePage.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Resets text, image and visibility of all nine cells; checked state is set again by whoever
	 * refills them.
	 */
	private void clearItem(){

		for(int i=0;i<items.length;i++){
			items[i].setTitile("");
			items[i].setImageBitmap(null);
			items[i].setVisibility(View.GONE);
		}
	}

	private void prev(){
		// Animation starts before current changes so the snapshot captures the old page.
		if(frames != null && current > 0){
			//动画
			doAnimation(false);

			current --;
			int begin = current*items.length;
			int end = begin+items.length;
			// The last page is clamped, e.g. with 20 frames page 2 spans 18..20, not 18..27.
			if(end > frames.length){
				end = frames.length;
			}
			mStart = begin;

			// The online mode fetches thumbnails for the new range; the manage mode redraws from
			// local thumbnail files.
			if(!mManagePage){
				downloadThumb(begin, end);
				updateDots();
			}else{
				updateItems();
				updateDots();
			}
		}
	}

	private void next(){
		// mPages - 1 is the last valid page, so with 0 pages nothing moves.
		if(frames != null && current < mPages - 1){
			//动画
			doAnimation(true);

			current ++;
			int begin = current*items.length;
			int end = begin+items.length;
			if(end > frames.length){
				end = frames.length;
			}
			mStart = begin;

			if(!mManagePage){
				downloadThumb(begin, end);
				updateDots();
			}else{
				updateItems();
				updateDots();
			}
		}


	}

	/**
	 * Snapshots the grid into a bitmap. The overlay slides out to -w for next or +w for prev over
	 * 500 ms, while the refilled grid slides in from the opposite side to 0; the overlay hides
	 * when the grid's animation ends. Nothing animates before the holder has been laid out.
	 */
	private void doAnimation(boolean next){

		int w = mItemHolder.getWidth();
		int h = mItemHolder.getHeight();
		if(w > 0  && h > 0){
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mItemHolder.draw(new Canvas(bmp));

			mSlideView.setImageBitmap(bmp);
			mSlideView.setVisibility(View.VISIBLE);

			float old = 0;
			float neww = 0;

			if(next){
				//下一个
				old = 0;
				neww = -w;
			}else{
				//上一个
				old = 0;
				neww = w;
			}

			AnimationSet animSet = new AnimationSet(false);
			Animation trasAnim = new TranslateAnimation(old, neww, 0, 0);
			trasAnim.setDuration(500);
			trasAnim.setFillAfter(false);
			trasAnim.setFillBefore(false);
			trasAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
			animSet.addAnimation(trasAnim);

			mSlideView.startAnimation(animSet);



			animSet = new AnimationSet(false);
			trasAnim = new TranslateAnimation(-neww, old, 0, 0);
			trasAnim.setDuration(500);
			trasAnim.setFillAfter(false);
			trasAnim.setFillBefore(false);
			trasAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
			animSet.addAnimation(trasAnim);

			animSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mSlideView.setVisibility(View.GONE);
				}
			});
			mItemHolder.startAnimation(animSet);
		}



	}

	/**
	 * Rebuilds one dot per page, white for current and gray otherwise; also clamps current when
	 * pages shrank.
	 */
	private void updateDots(){
		//创建dots
		mDotsHolder.removeAllViews();
		if(mPages <= 0){
			return;
		}
		if(current >= mPages){
			current = mPages - 1;
		}
		mDots = new ImageView[mPages];
		for(int i=0;i<mPages;i++){
			LinearLayout.LayoutParams pardot = new LinearLayout.LayoutParams(
					Utils.getRealPixel(24),Utils.getRealPixel(13));
			mDots[i] = new ImageView(getContext());
			mDots[i].setScaleType(ImageView.ScaleType.CENTER);
			if(i != current){
				mDots[i].setImageResource(R.drawable.frameupdate_dot_gray);
			}else{
				mDots[i].setImageResource(R.drawable.frameupdate_dot_white);
			}
			mDotsHolder.addView(mDots[i], pardot);
		}

	}

	/**
	 * Fills up to nine cells from frames starting at mStart and decodes each thumbnail file on the
	 * calling thread. Style 4 gets no title, and progress is shown only for status 2; frames must
	 * be non-null.
	 */
	private void updateItems(){
		clearItem();

		int start = mStart;

		int pos = 0;
		for(int i=start;i<frames.length;i++){
			if(pos < items.length){
				FrameInfoEx frame = frames[i];
				// 4: 贺卡，不显示标题
				if(frame.frameInfo.res.style != 4){
					items[pos].setTitile(frame.frameInfo.name);
				}
				items[pos].setChecked(frame.selected);
				items[pos].setImageBitmap(BitmapFactory.decodeFile((String)frame.frameInfo.res.thumb));
				items[pos].setVisibility(View.VISIBLE);
				items[pos].setStatus(frame.status);
				// 2: 下载中
				if(frame.status == 2){
					items[pos].setProgress(frame.progress);
				}
			}else{
				break;
			}
			pos ++;
		}
	}

	/**
	 * Repaints only status and progress, not images, so it is cheap enough for every download
	 * event; indexes past the ninth cell are walked but never written.
	 */
	private void updateStatus(){
		int start = mStart;
		if(frames != null){
			int pos = 0;
			for(int i=start;i<frames.length;i++){
				if(pos < items.length){
					FrameInfoEx frame = frames[i];
					items[pos].setStatus(frame.status);
					if(frame.status == 2){
						items[pos].setProgress(frame.progress);
					}
				}
				pos ++;
			}
		}

	}

	/**
	 * Maps the tapped cell to frames index current*items.length + i; for statuses other than 0 and
	 * 4 the toggle is reverted on both the frame and the cell.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(frames != null){
				FrameItem view = (FrameItem)v;
				view.setChecked(!view.isChecked());
				for(int i=0;i<items.length;i++){
					if(view == items[i]){
						int index = current*items.length + i;
						if(index < frames.length && index >= 0){
							frames[index].selected = view.isChecked();
							// 只有状态 0 和 4 的可以选择
							if(frames[index].status != 0
									&& frames[index].status != 4){
								frames[index].selected = false;
								view.setChecked(false);
							}
						}
					}
				}

				int count = 0;
				int total = 0;
				for(int i=0;i<frames.length;i++){
					if(frames[i].selected){
						total += frames[i].size;
						count ++;
					}
				}
			}
		}
	};

	/**
	 * Hides every cell and presets its checked state, then asks FrameUpdate for thumbnails of
	 * end-start frames from start.
	 */
	private void downloadThumb(final int start,final int end){
		if(frames != null){
			for(int i=0;i<items.length;i++){
				items[i].setVisibility(View.GONE);
				if((start + i) < frames.length){
					items[i].setChecked(frames[start + i].selected);
				}
			}

			FrameUpdate.getThumb(frames, start, end-start, new FrameUpdate.OnDownThumbListener() {

				@Override
				public void onDownload(boolean success, FrameInfoEx frame, int index) {
					if(success){
						mLoaded = true;
						if(!mManagePage){
							// Each callback places its frame at index - mStart, so thumbnails that
							// arrive after the page changed fall outside 0..8 and are skipped.
							int pos = index - mStart;
							if(pos >= 0 && pos < items.length){
								if(frame.frameInfo.res.style != 4){
									items[pos].setTitile(frame.frameInfo.name);
								}

								items[pos].setImageBitmap(BitmapFactory.decodeFile((String)frame.frameInfo.res.thumb));
								items[pos].setVisibility(View.VISIBLE);
								// The cell's tag holds the frame it currently shows.
								items[pos].setTag(frame);
								items[pos].setStatus(frame.status);
								if(frame.status == 2){
									items[pos].setProgress(frame.progress);
								}
							}

							// The first successful thumbnail hides the loading spinner.
							if(mProgressBar.getVisibility() != View.GONE){
								mProgressBar.setVisibility(View.GONE);
							}
						}

					}
				}
			});
		}
	}
}
