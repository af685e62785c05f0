/*
 * Builds a screen for choosing users to @-mention, one account at a time out of four (POCO, SINA,
 * QQ, RENREN), with a toggle between a recently-mentioned list and a full followed-users list. The
 * constructor stores each account's on flag and id or token, then initLayout builds the views,
 * onInit snapshots the current selections and intiFirstEnter shows the first account that has a
 * non-blank id. Full lists load on background threads, through upAdapter or pull-to-refresh, by
 * calling the getXxxUsers fetchers, which fill CacheAtUsers.tempAtItemList; the results are then
 * posted to the main thread, where chosen items are marked, sorted and bound to the adapter.
 * Static state in CacheAtUsers (current account, selections, cached lists) connects all of these;
 * onCancel restores the snapshot, while onCommit saves the recent lists, and each then finishes
 * AtActivity.mAtAct. A letter strip on the right sends touches through a GestureDetector so the
 * list can jump to a section.
 */
package cn.garmevio.foodcamera.blog.at;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.blog.OAuth2Auth;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing both listener interfaces lets the letter strip pass raw touches into onTouch, which
 * hands them to a GestureDetector that calls back onDown and onScroll on this same object.
 */
public class AtLayout extends RelativeLayout implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * View ids used by the RelativeLayout BELOW and ALIGN_TOP rules and as the keys of the click
	 * switch; they must stay distinct, because mOnClickListener compares v.getId() against them
	 * and against curBtn.
	 */
	private static final int ID_TOP_TITLE_FLAYOUT = 11;
	private static final int ID_CONTORL_CHOOSE_RLAYOUT = 12;
	
	private static final int ID_BTN_POCO = 13;
	private static final int ID_BTN_SINA = 14;
	private static final int ID_BTN_QQ = 15;
	private static final int ID_LINE_LETTER = 16;
	private static final int ID_BTN_RENREN = 22;
	
	private static final int ID_BTN_OK = 17;
	private static final int ID_BTN_CANCEL = 18;
	private static final int ID_LAYOUT_CONTROL_AT_LIST =19;
	private static final int ID_BTN_AT_LIST = 20;
	private static final int ID_BTN_LATELY_AT_LIST = 21;
	
	/**
	 * Static, so the id of the last tapped account tab outlives this layout instance.
	 */
	private static int lastBtn = 0;
	/**
	 * Assigned only after initLayout returns; code run during construction uses getContext(),
	 * while the dialogs and toasts in the click handler read this field later.
	 */
	private Context context;
	
	private ImageView mImgTitleBarBg = null;
	private RelativeLayout mLayoutLoadMore;

	private TextView	mImgAndTxtSina;
	private TextView	mImgAndTxtPoco;
	private TextView	mImgAndTxtQQ;
	private TextView	mImgAndTxtRenren;
	private TextView	mTxtInfo;
	public TextView	mTxtErrMsg;
	private Button		mImgBtnOk;
	private Button		mBtnLatelyAtList;
	private Button		mBtnAtList;
	private ImageView	mImgBtnCancel;
	
	private LinearLayout mAtListContrlRlayout;

	/**
	 * Per-account sharing switches; a tab click switches accounts only when the switch is on and
	 * the matching id or token is non-blank.
	 */
	private boolean isPocoOn = false;
	private boolean isSinaOn = false;
	private boolean isQqOn = false;
	private boolean isRenrenOn = false;
	
	private ProgressDialog mProgressDialog =null;
	private Handler mHandler;
	
	/**
	 * scrollByEvent divides the strip into exactly 26 bands and maps band i to 'A'+i, so this
	 * string and that arithmetic must stay in step.
	 */
	public String alphas = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * When true, upAdapter fetches from the network even if a cached or saved list exists; it is
	 * reset to false on every tab click and as soon as upAdapter consumes it.
	 */
	private boolean scrollMore = false;
	
	private LinearLayout lettersOrder;
	public TextView mTxtOverlay;
	
	/**
	 * Id of the last clicked control; clicking the same id again returns at once. It is set before
	 * the account checks, so a click that shows the not-bound dialog still blocks a repeat click
	 * on that tab until another control is clicked.
	 */
	private int curBtn = 0;
	
	private AtAdapter adapter;
	public GestureDetector gesture;
	
	/**
	 * Besides choosing which account opens first, each value is the suffix of that account's cache
	 * file names, for example "sina_recently_" + sinaToken or "qqall_" + qqToken.
	 */
	private String pocoId = "";
	private String sinaToken = "";
	private String qqToken = "";
	private String qqSecret = "";
	private String renrenToken = "";
	
	private PullToRefreshListView mPullListViewAt;
	/**
	 * True shows the recent list and false the followed list; pull-to-refresh fetches only when
	 * this is false.
	 */
	private boolean isLatelyAtList = true;
	private Weibo weibo;
	
	//初始化页面
	public AtLayout(Context context,boolean isPocoOn,String pocoId,boolean isSinaOn,String sinaToken,
			boolean isQqOn,String qqToken,String qqSecret, boolean isRenrenOn,String renrenToken){
		super(context);
		this.isPocoOn = isPocoOn;
		this.pocoId = pocoId;
		this.isSinaOn = isSinaOn;
		this.sinaToken = sinaToken;
		this.isQqOn = isQqOn;
		this.qqToken = qqToken;
		this.qqSecret = qqSecret;
		this.isRenrenOn = isRenrenOn;
		this.renrenToken = renrenToken;
		
		// The account fields are assigned before this call because intiFirstEnter and
		// setLatelyAtList, reached from initLayout, read them to pick the account and build file
		// names.
		initLayout(context);
		this.context = context;
	}
	
	private void initLayout(Context context){
		this.setBackgroundColor(0XFFFFFFFF);
		RelativeLayout.LayoutParams prams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		prams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		prams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout.LayoutParams tempPrams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// Top bar holding the four account tabs; its id anchors both the toggle row (BELOW) and
		// the letter strip (ALIGN_TOP).
		LinearLayout chooseContrlRlayout = new LinearLayout(context);
		this.addView(chooseContrlRlayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		chooseContrlRlayout.setId(ID_CONTORL_CHOOSE_RLAYOUT);
		chooseContrlRlayout.setBackgroundColor(0XFFE9E8CC);
		chooseContrlRlayout.setPadding(10, 20, 10, 20);
		
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout chooseBtnGroup = new LinearLayout(context);
		chooseBtnGroup.setOrientation(LinearLayout.HORIZONTAL);
		chooseBtnGroup.setBackgroundResource(R.drawable.send_blog_at_title_bg);
		chooseBtnGroup.setGravity(Gravity.CENTER_VERTICAL);
		chooseBtnGroup.setPadding(0, 0, 0, 0);
		chooseContrlRlayout.addView(chooseBtnGroup, params2);
		
		mImgAndTxtPoco = new TextView(context);
		// Every tab gets weight 1 inside the horizontal group, so the four tabs split the width
		// equally.
		chooseBtnGroup.addView(mImgAndTxtPoco,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1) );
		mImgAndTxtPoco.setText("POCO");
		mImgAndTxtPoco.setId(ID_BTN_POCO);
		mImgAndTxtPoco.setOnClickListener(mOnClickListener);
		mImgAndTxtPoco.setTextColor(0XFF727272);
		mImgAndTxtPoco.setGravity(Gravity.CENTER);
			
		mImgAndTxtSina = new TextView(context);
		chooseBtnGroup.addView(mImgAndTxtSina, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1));
		mImgAndTxtSina.setText("新浪");
		mImgAndTxtSina.setId(ID_BTN_SINA);
		mImgAndTxtSina.setOnClickListener(mOnClickListener);
		mImgAndTxtSina.setTextColor(0XFF727272);
		mImgAndTxtSina.setGravity(Gravity.CENTER);
		
		mImgAndTxtQQ = new TextView(context);
		chooseBtnGroup.addView(mImgAndTxtQQ, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1));
		mImgAndTxtQQ.setText("腾讯");
		mImgAndTxtQQ.setId(ID_BTN_QQ);
		mImgAndTxtQQ.setOnClickListener(mOnClickListener);
		mImgAndTxtQQ.setTextColor(0XFF727272);
		mImgAndTxtQQ.setGravity(Gravity.CENTER);
		
		mImgAndTxtRenren = new TextView(context);
		chooseBtnGroup.addView(mImgAndTxtRenren, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1));
		mImgAndTxtRenren.setText("人人");
		mImgAndTxtRenren.setId(ID_BTN_RENREN);
		mImgAndTxtRenren.setOnClickListener(mOnClickListener);
		mImgAndTxtRenren.setTextColor(0XFF727272);
		mImgAndTxtRenren.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams listContrlRlayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Places the recent/followed toggle row directly under the account tab bar.
		listContrlRlayoutParam.addRule(RelativeLayout.BELOW, ID_CONTORL_CHOOSE_RLAYOUT);
		RelativeLayout listContrlRlayout = new RelativeLayout(context);
		this.addView(listContrlRlayout, listContrlRlayoutParam);
		listContrlRlayout.setId(ID_LAYOUT_CONTROL_AT_LIST);
		
		RelativeLayout.LayoutParams listContrlRlayoutParam1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		listContrlRlayoutParam1.addRule(RelativeLayout.CENTER_VERTICAL);
		listContrlRlayoutParam1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mAtListContrlRlayout = new LinearLayout(context);
		mAtListContrlRlayout.setBackgroundColor(0XFFE9E8CC);
		mAtListContrlRlayout.setOrientation(LinearLayout.HORIZONTAL);
		mAtListContrlRlayout.setPadding(10, 0, 10, 0);
		listContrlRlayout.addView(mAtListContrlRlayout, listContrlRlayoutParam1);
		
		// One LayoutParams object is shared by both toggle buttons, so they carry the same weight
		// of 1 and split the row evenly.
		LinearLayout.LayoutParams linearlParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linearlParams.weight=1;
		mBtnLatelyAtList = new Button(context);
		mBtnLatelyAtList.setGravity(Gravity.CENTER);
		mBtnLatelyAtList.setBackgroundResource(R.drawable.tab_bg_checked);
		mBtnLatelyAtList.setText("最近@的好友");
		mBtnLatelyAtList.setTextColor(0XFF646464);
		mAtListContrlRlayout.addView(mBtnLatelyAtList, linearlParams);
		mBtnLatelyAtList.setId(ID_BTN_LATELY_AT_LIST);
		mBtnLatelyAtList.setOnClickListener(mOnClickListener);
		mBtnLatelyAtList.setPadding(0, 0, 0, 0);
		
		
		linearlParams.weight=1;
		mBtnAtList = new Button(context);
		mBtnAtList.setGravity(Gravity.CENTER);
		mBtnAtList.setBackgroundResource(R.drawable.tab_bg_checked);
		mBtnAtList.setText("  关注的人  ");
		mBtnAtList.setTextColor(0XFF646464);
		mAtListContrlRlayout.addView(mBtnAtList,linearlParams);
		mBtnAtList.setId(ID_BTN_AT_LIST);
		mBtnAtList.setOnClickListener(mOnClickListener);
		mBtnAtList.setPadding(0, 0, 0, 0);
		
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The list fills all the remaining height below the toggle row.
		params3.addRule(RelativeLayout.BELOW, ID_LAYOUT_CONTROL_AT_LIST);
		mPullListViewAt = new PullToRefreshListView(context);				
		mPullListViewAt.setBackgroundResource(R.drawable.repeat_bg);
		mPullListViewAt.setCacheColorHint(Color.TRANSPARENT);
		mPullListViewAt.setCacheColorHint(Color.TRANSPARENT);
		mPullListViewAt.setDividerHeight(0);   
		this.addView(mPullListViewAt, params3);
		// Created here so that scrollByEvent, upAdapter and returnRes find a non-null adapter
		// before any list has loaded.
		adapter = new AtAdapter(getContext());
		mPullListViewAt.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {	
			public void onRefresh() {
				
				// Only the followed list has a remote source; on the recent list the refresh
				// header is closed at once with no fetch.
				if(!isLatelyAtList){
					mPullListViewAt.setLastUpdated(CacheAtUsers.getLastUpdateTiem());
					// refreshListItems makes blocking HTTP calls, so it runs on a new thread and
					// hands its result back through runOnUiThread.
					new Thread(null, refreshListItems).start();
				}else{
					mPullListViewAt.onRefreshComplete();
				}

				}
		});
		
		mLayoutLoadMore = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,Utils.getRealPixel2(50));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView mTxtLoadMore = new TextView(context);
		mTxtLoadMore.setText("刷新列表");
		mLayoutLoadMore.addView(mTxtLoadMore, layoutParams);
		
		
		RelativeLayout.LayoutParams lettersOrderLparam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The strip sits at the right edge, its top 40 scaled pixels below the top of the tab bar.
		lettersOrderLparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lettersOrderLparam.addRule(RelativeLayout.ALIGN_TOP,ID_CONTORL_CHOOSE_RLAYOUT );
		lettersOrderLparam.rightMargin = Utils.getRealPixel2(5);
		lettersOrderLparam.topMargin = Utils.getRealPixel2(40);
		lettersOrder = new LinearLayout(context);
		lettersOrder.setOrientation(LinearLayout.VERTICAL);
		lettersOrder.setId(ID_LINE_LETTER);
		this.addView(lettersOrder,lettersOrderLparam);
		// onDown returns false, so the detector does not consume the first event; the strip's own
		// onTouchEvent then claims it because the view is long-clickable, which keeps the later
		// move events coming to onTouch.
		lettersOrder.setLongClickable(true);
		lettersOrder.setOnTouchListener(this);
		gesture = new GestureDetector(this);
		
		mTxtOverlay = (TextView)LayoutInflater.from(context).inflate(R.layout.atlayout_overlay,null);
        // The overlay is added straight to the activity window as not focusable and not touchable,
        // so it floats over the content without taking touches. This needs AtActivity.mAtAct to be
        // non-null at construction, and the overlay stays attached until clearTxtOverLay removes
        // it.
        AtActivity.mAtAct.getWindowManager().addView(mTxtOverlay, new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT));
		
		LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		letterParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		// The search icon must remain child 0 of the strip, because scrollByEvent measures every
		// letter offset from that child's bottom edge.
		ImageView mImgSearch = new ImageView(context);
		mImgSearch.setImageResource(R.drawable.atitemlayout_icon_search);
		mImgSearch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		lettersOrder.addView(mImgSearch, letterParams);
		
		int textViewLenght = 25;
		float textSize = 14;
		// On screens 480 pixels tall or less, letters use 12 instead of 14 text size and 23
		// instead of 25 scaled pixels of row height.
		if(Utils.getScreenH()<=480){
			textSize = 12;
			textViewLenght = 23;
		}
		for (char c : alphas.toCharArray()) {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					Utils.getRealPixel2(23),Utils.getRealPixel2(textViewLenght));
			linearParams.gravity = Gravity.CENTER_HORIZONTAL;
			TextView mTxtA = new TextView(context);
			mTxtA.setText(String.valueOf(c));
			mTxtA.setTextSize(textSize);
			mTxtA.setTextColor(0XFFCED1D4);
			mTxtA.setGravity(Gravity.CENTER);
			lettersOrder.addView(mTxtA, linearParams);
		}
		
		RelativeLayout.LayoutParams errMsgPrams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		errMsgPrams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTxtErrMsg = new TextView(context);
		mTxtErrMsg.setTextSize(19);
		mTxtErrMsg.setTextColor(0XFF000001);
		mTxtErrMsg.setVisibility(View.GONE);
		this.addView(mTxtErrMsg, errMsgPrams);
		
		// onInit runs before intiFirstEnter so the selection snapshot reflects the state on entry,
		// before this screen changes anything.
		onInit();
		intiFirstEnter();
	}
	
	/**
	 * 从窗口中移除字母提示浮层
	 */
	public void clearTxtOverLay(){
		// Removes the overlay only when it and the window manager are both reachable; call it at
		// most once per layout, since WindowManager throws when asked to remove a view that is not
		// attached.
		if(mTxtOverlay != null&& AtActivity.mAtAct !=null && AtActivity.mAtAct.getWindowManager()!=null){
	        AtActivity.mAtAct.getWindowManager().removeView(mTxtOverlay);
		}
	}
	
	/**
	 * Picks the first account in the fixed order POCO, SINA, QQ, RENREN whose id or token is
	 * non-blank after trimming, makes it current and highlights its tab; the on flags are not
	 * consulted here. For example, a blank pocoId with sinaToken "abc" selects SINA.
	 */
	private void intiFirstEnter(){
		CacheAtUsers.intAllRecentlyChooseList();
		
		int showId = 0;
		boolean hasChoosedLastTime = false;
		
		if(pocoId != null && pocoId.trim().length()>0){
			showId = CacheAtUsers.POCO;
			CacheAtUsers.setCurWeibo(showId);
			hasChoosedLastTime = true;
			mImgAndTxtPoco.setTextColor(0XFFE75200);
			mImgAndTxtSina.setTextColor(0XFF727272);
			mImgAndTxtQQ.setTextColor(0XFF727272);
			mImgAndTxtRenren.setTextColor(0XFF727272);
		}else if(sinaToken != null&&sinaToken.trim().length()>0){
			showId = CacheAtUsers.SINA;
			CacheAtUsers.setCurWeibo(showId);
			hasChoosedLastTime = true;
			mImgAndTxtPoco.setTextColor(0XFF727272);
			mImgAndTxtSina.setTextColor(0XFFE75200);
			mImgAndTxtQQ.setTextColor(0XFF727272);
			mImgAndTxtRenren.setTextColor(0XFF727272);
		}else if(qqToken != null&&qqToken.trim().length()>0){
			showId = CacheAtUsers.QQ;
			CacheAtUsers.setCurWeibo(showId);
			hasChoosedLastTime = true;
			mImgAndTxtPoco.setTextColor(0XFF727272);
			mImgAndTxtSina.setTextColor(0XFF727272);
			mImgAndTxtQQ.setTextColor(0XFFE75200);
			mImgAndTxtRenren.setTextColor(0XFF727272);
		}else if(renrenToken != null&&renrenToken.trim().length()>0){
			showId = CacheAtUsers.RENREN;
			CacheAtUsers.setCurWeibo(showId);
			hasChoosedLastTime = true;
			mImgAndTxtPoco.setTextColor(0XFF727272);
			mImgAndTxtSina.setTextColor(0XFF727272);
			mImgAndTxtQQ.setTextColor(0XFF727272);
			mImgAndTxtRenren.setTextColor(0XFFE75200);
		}
		// No id was usable, so showId is still 0 and the current account is set to 0, which
		// matches no account case in the later switches.
		if(!hasChoosedLastTime){
			CacheAtUsers.setCurWeibo(showId);
		}
		setLatelyAtList();
	}
	
	/**
	 * Copies each non-null selection list into a new list held in its Temp field, so onCancel can
	 * put it back. The copies hold the same AtItemInfo objects, so flags changed on those objects
	 * are not undone.
	 */
	private void onInit(){
		if(CacheAtUsers.mRenrenChooseList != null){
			CacheAtUsers.mRenrenChooseListTemp = new ArrayList<AtItemInfo>();
			CacheAtUsers.mRenrenChooseListTemp.addAll(CacheAtUsers.mRenrenChooseList);
		}
		if(CacheAtUsers.mQQChooseList != null){
			CacheAtUsers.mQQChooseListTemp = new ArrayList<AtItemInfo>();
			CacheAtUsers.mQQChooseListTemp.addAll(CacheAtUsers.mQQChooseList);
		}
		if(CacheAtUsers.mSinaChooseList != null){
			CacheAtUsers.mSinaChooseListTemp = new ArrayList<AtItemInfo>();
			CacheAtUsers.mSinaChooseListTemp.addAll(CacheAtUsers.mSinaChooseList);
		}
		if(CacheAtUsers.mPocoChooseList != null){
			CacheAtUsers.mPocoChooseListTemp = new ArrayList<AtItemInfo>();
			CacheAtUsers.mPocoChooseListTemp.addAll(CacheAtUsers.mPocoChooseList);
		}
	}
	
	/**
	 * Cancel swaps the snapshot lists back in, discarding any adds and removes made on this
	 * screen, and closes the activity only if AtActivity.mAtAct is set.
	 */
	public void onCancel(){
		if(AtActivity.mAtAct!= null){
			CacheAtUsers.mRenrenChooseList = CacheAtUsers.mRenrenChooseListTemp;
			CacheAtUsers.mQQChooseList = CacheAtUsers.mQQChooseListTemp;
			CacheAtUsers.mSinaChooseList = CacheAtUsers.mSinaChooseListTemp;
			CacheAtUsers.mPocoChooseList = CacheAtUsers.mPocoChooseListTemp;
			
			AtActivity.mAtAct.finish();
		}
	}
	
	/**
	 * Commit merges the chosen users into the recent lists, then writes each non-null recent list
	 * to the file that setLatelyAtList reads back, keyed by the same id or token suffix.
	 */
	public void onCommit(){
		if(AtActivity.mAtAct!= null){
			CacheAtUsers.addAllAtChooseListToRecentely();
			String fileNamePoco = "";
			if(CacheAtUsers.mPocoRecentlyChooseList!= null){
				fileNamePoco = "poco_recently_"+pocoId;
				JsonAtUtils.saveJsonToFile(CacheAtUsers.mPocoRecentlyChooseList,fileNamePoco);
			}
			String fileNameSina = "";
			if(CacheAtUsers.mSinaRecentlyChooseList!= null){
				fileNameSina = "sina_recently_"+sinaToken;
				JsonAtUtils.saveJsonToFile(CacheAtUsers.mSinaRecentlyChooseList,fileNameSina);
			}
			String fileNameQQ = "";
			if(CacheAtUsers.mQQRecentlyChooseList!= null){
				fileNameQQ = "qq_recently_"+qqToken;
				JsonAtUtils.saveJsonToFile(CacheAtUsers.mQQRecentlyChooseList,fileNameQQ);
			}
			String fileNameRenren = "";
			if(CacheAtUsers.mRenrenRecentlyChooseList!= null){
				fileNameRenren = "renren_recently_"+renrenToken;
				JsonAtUtils.saveJsonToFile(CacheAtUsers.mRenrenRecentlyChooseList,fileNameRenren);
			}
			
			AtActivity.mAtAct.finish();
			Configure.atlisttoString();
		}
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Every click first clears the last-updated label, even one that is then ignored as a
			// repeat.
			mPullListViewAt.setLastUpdated(null);
			int viewId = v.getId();
			if (viewId == curBtn) {
				return;
			}
			curBtn = viewId;
			scrollMore = false;
			ExceptionMsg.clearAllErrMsg();
			switch (viewId) {
			// An account tab has three outcomes: a toast when sharing for it is off, a dialog and
			// early return when its id is blank, or otherwise switching to it. A switch always
			// lands on the recent list.
			case ID_BTN_POCO:	
				lastBtn = ID_BTN_POCO;
				if (isPocoOn) {
					if(pocoId == null || pocoId.trim().length() == 0){
						new AlertDialog.Builder(context).setMessage("还没有绑定POCO账号,请先绑定").setNeutralButton("我知道了",
								null).show();
						return;
					}
					
					isLatelyAtList = true;
					CacheAtUsers.setCurWeibo(CacheAtUsers.POCO);
					setLatelyAtList();
					mImgAndTxtPoco.setTextColor(0XFFE75200);
					mImgAndTxtSina.setTextColor(0XFF727272);
					mImgAndTxtQQ.setTextColor(0XFF727272);
					mImgAndTxtRenren.setTextColor(0XFF727272);
				} else {
					Toast.makeText(context, "请先打开POCO微博分享", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// Shows the followed list for the current account; upAdapter does its loading on a
			// worker thread behind a progress dialog.
			case ID_BTN_AT_LIST:
				isLatelyAtList = false;
				upAdapter();
				
				break;

			case ID_BTN_LATELY_AT_LIST:
				isLatelyAtList = true;
				setLatelyAtList();
				break;
			case ID_BTN_SINA:
				lastBtn = ID_BTN_SINA;
				if (isSinaOn) {
					if(sinaToken == null || sinaToken.trim().length() == 0){
						new AlertDialog.Builder(context).setMessage("还没有绑定新浪账号,请先绑定").setNeutralButton("我知道了",
								null).show();
						return;
					}
					
					isLatelyAtList = true;
					CacheAtUsers.setCurWeibo(CacheAtUsers.SINA);
					setLatelyAtList();
					mImgAndTxtPoco.setTextColor(0XFF727272);
					mImgAndTxtSina.setTextColor(0XFFE75200);
					mImgAndTxtQQ.setTextColor(0XFF727272);
					mImgAndTxtRenren.setTextColor(0XFF727272);
				} else {
					Toast.makeText(context, "请先打开新浪微博分享", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case ID_BTN_QQ:	
				lastBtn = ID_BTN_QQ;
				if (isQqOn) {
					if(qqToken == null || qqToken.trim().length() == 0){
						new AlertDialog.Builder(context).setMessage("还没有绑定腾讯账号,请先绑定").setNeutralButton("我知道了",
								null).show();
						return;
					}
					
					isLatelyAtList = true;
					CacheAtUsers.setCurWeibo(CacheAtUsers.QQ);
					setLatelyAtList();
					mImgAndTxtPoco.setTextColor(0XFF727272);
					mImgAndTxtSina.setTextColor(0XFF727272);
					mImgAndTxtQQ.setTextColor(0XFFE75200);
					mImgAndTxtRenren.setTextColor(0XFF727272);
				} else {
					Toast.makeText(context, "请先打开腾讯微博分享", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case ID_BTN_RENREN:	
				lastBtn = ID_BTN_RENREN;
				if (isRenrenOn) {
					if(renrenToken == null || renrenToken.trim().length() == 0){
						new AlertDialog.Builder(context).setMessage("还没有绑定人人网账号,请先绑定").setNeutralButton("我知道了",
								null).show();
						return;
					}
					isLatelyAtList = true;
					CacheAtUsers.setCurWeibo(CacheAtUsers.RENREN);	
					setLatelyAtList();
					mImgAndTxtPoco.setTextColor(0XFF727272);
					mImgAndTxtSina.setTextColor(0XFF727272);
					mImgAndTxtQQ.setTextColor(0XFF727272);
					mImgAndTxtRenren.setTextColor(0XFFE75200);
				} else {
					Toast.makeText(context, "请先打开人人网分享", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
	};
	
	/**
	 * Resolves the recent-list file for the current account, falls back to reading that file when
	 * the in-memory list is empty, marks chosen users and binds the result. A null or empty
	 * outcome shows the "nobody mentioned recently" message with an empty adapter.
	 */
	public void setLatelyAtList(){
		upBtnGroupIcon();
		int mCurWeibo = CacheAtUsers.getCurWeibo();
		String fileName = "";
		switch (mCurWeibo) {
		case CacheAtUsers.POCO:
			fileName = "poco_recently_"+pocoId;
			break;
		case CacheAtUsers.SINA:
			fileName = "sina_recently_"+sinaToken;
			break;
		case CacheAtUsers.QQ:
			fileName = "qq_recently_"+qqToken;
			break;
		case CacheAtUsers.RENREN:
			fileName = "renren_recently_"+renrenToken;
			break;
		default:
			break;
		}
		ArrayList<AtItemInfo> mCurItemList = CacheAtUsers.getCurRecentlyChooseItemList();
		// A null list skips the file read and ends at the empty message. An empty one is replaced
		// by the file contents, which are also added to the cache so the next visit reads from
		// memory.
		if(mCurItemList!= null&&mCurItemList.size() == 0){
			mCurItemList = JsonAtUtils.readJosnFile(fileName);
			Log.i("Q", "==RecentlyChooseList: "+fileName);
			if(mCurItemList != null && mCurItemList.size()>0){
				CacheAtUsers.getCurRecentlyChooseItemList().addAll(mCurItemList);
			}
		}
		if(mCurItemList !=null&&mCurItemList.size()>0){
			mTxtErrMsg.setVisibility(View.GONE);
			//选中与否的判断
			ArrayList<AtItemInfo> mCurChooseList = CacheAtUsers.getCurChooseItemList();
			// Each item is reset to unchosen first and then matched against every chosen user by
			// case-insensitive name, so a user removed from the selection shows as unchosen again;
			// the cost is items times selections.
			for(int mi = 0;mi<mCurItemList.size();mi++){
				mCurItemList.get(mi).setChoose(false);
				for(int mj = 0;mj<mCurChooseList.size();mj++){
					String mItemAtName = mCurItemList.get(mi).getmStrAtName();
					String mChooseAtName = mCurChooseList.get(mj).getmStrAtName();
					if(mItemAtName != null && mItemAtName.equalsIgnoreCase(mChooseAtName)){
						mCurItemList.get(mi).setChoose(true);
					}
				}
			}
			setAdapter(mCurItemList);
		}else{
			// Hidden here, yet upBtnGroupIcon sets the strip to GONE whenever the recent list is
			// shown.
			lettersOrder.setVisibility(View.INVISIBLE);
			mTxtErrMsg.setVisibility(View.VISIBLE);
			mTxtErrMsg.setText("最近没有@的人");
			adapter = new AtAdapter(getContext());
			mPullListViewAt.setAdapter(adapter);
		}
		
	}
	
	/**
	 * Blocking GET for one page of followed users, and must run off the main thread; the
	 * parameters carry the id, CacheAtUsers.getPocoInedex() and 1000. The LoadingMore listener is
	 * registered before the response is parsed: it either calls this method again for the next
	 * page, or, once getPocoHasnext is false, saves tempAtItemList to the "pocoall_" file that
	 * upAdapter reads.
	 */
	public void getPocoUsers() {
		weibo = Weibo.getInstance();
		List<Parameter> pocoPostParam = new ArrayList<Parameter>();
		String MyPocoId = pocoId;
		// Records which account this fetch was made for, in the shared cache.
		CacheAtUsers.pocoLastUser = MyPocoId;
		pocoPostParam.add(new Parameter("uid", MyPocoId));
		pocoPostParam.add(new Parameter("s", String.valueOf(CacheAtUsers.getPocoInedex())));
		pocoPostParam.add(new Parameter("l", String.valueOf(1000)));
		//获取关注用户列表的接口
		String url = "http://img-wifi.example/mtmpfile/MobileAPI/TinyBlog/get_user_follow.php";
		String pocoUrl = weibo.getWeiboFridensUrl(url, pocoPostParam);
		SyncHttp http = new SyncHttp();
		String result = http.httpGet(pocoUrl);
		JsonParser paraser = new JsonParser();

		LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
			public void loadingmore() {
				if (CacheAtUsers.getPocoHasnext()) {
					getPocoUsers();
				}else{
					String savePocoFileName = "pocoall_"+pocoId;
					JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList,savePocoFileName);
				}
			}
		});

		paraser.getAtPocoUser(result);
	}

	/**
	 * One authorized call followed by a parse. IO and authorization failures are only printed, so
	 * tempAtItemList stays as the caller left it (cleared); upAdapter then sees an empty list and
	 * shows the read-failed message.
	 */
	public void getSinaUsers() {
		String result;
		try {
			result = OAuth2Auth.qSinaWeiboFriends(context);
			JsonParser paraser = new JsonParser();
			paraser.getAtSinaUser(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OAuth2Auth.UnAuthException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Same pattern as getPocoUsers: it pages by QQ_PAGE_SIZE from getQQNextIndex, signs the URL
	 * with the consumer key and secret plus the token and secret, and saves to "qqall_" once
	 * getQQHasnext is false.
	 */
	public void getQQUsers() {
		weibo = Weibo.getInstance();
		List<Parameter> qqPostParam = new ArrayList<Parameter>();
		String MyqqId = qqToken;
		CacheAtUsers.qqLastUser = MyqqId;
		qqPostParam.add(new Parameter("format", "json"));
		qqPostParam.add(new Parameter("reqnum", String.valueOf(CacheAtUsers.QQ_PAGE_SIZE)));
		qqPostParam.add(new Parameter("startindex", String.valueOf(CacheAtUsers.getQQNextIndex())));
		
		String qqUrl = weibo.getWeiboFridensUrl("GET","https://open.t.qq.com/api/friends/idollist_s", qqPostParam,
				Configure.qqConsumerKey, Configure.qqConsumerSecret, qqToken, qqSecret);
		SyncHttp http = new SyncHttp();
		String result = http.httpGet(qqUrl);
		JsonParser paraser = new JsonParser();
		LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
			public void loadingmore() {
				if (CacheAtUsers.getQQHasnext()) {
					getQQUsers();
				}else{
					String saveQQFileName = "qqall_"+qqToken;
					JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList,saveQQFileName);
				}
			}
		});
		paraser.getAtQQUser(result);
	}
	
	public void getRenrenUsers() {
		weibo = Weibo.getInstance();
		List<Parameter> renrenPostParam = new ArrayList<Parameter>();
		CacheAtUsers.renrenLastUser = renrenToken;
		// The signed string joins the key=value pairs in alphabetical key order (access_token,
		// format, method, v) with no separators, then appends the app secret before hashing.
		String method = "friends.getFriends";
		// 签名：参数串后接应用密钥再做MD5
		String md5 = QUtil.MD5_encode("access_token="+renrenToken+"format=JSON" +
				"method="+method+"v=1.0"+"YOUR_RENREN_APP_SECRET");
		// The body carries the same four pairs joined by & plus sig; a change to any value must
		// also be made in the signed string above or the signature no longer matches.
		String param = "&access_token="+renrenToken+"&format=JSON" +
				"&method="+method+"&v=1.0&sig="+md5;
		// If the POST throws, result stays null and that null is still passed to the parser.
		String result = null;
		try {
			result = QUtil.Http_post("https://api.renren.com/restserver.do", "utf-8", param, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		JsonParser paraser = new JsonParser();
		LoadingMore.setOnLoadListener(new LoadingMore.OnLoadListener() {
			public void loadingmore() {
				if (CacheAtUsers.getRenrenHasnext()) {
					getRenrenUsers();
				}else{
					String saveRenrenFileName = "renrenall_"+renrenToken;
					JsonAtUtils.saveJsonToFile(CacheAtUsers.tempAtItemList,saveRenrenFileName);
				}
			}
		});
		paraser.getAtRenrenUser(result);
	}

	/**
	 * Shows a cancelable spinner, then on a worker thread builds the full list for the current
	 * account. It tries the in-memory cache first, then the saved "<account>all_<id>" file, and
	 * the network only when both are empty or scrollMore is set. The main-thread step then marks
	 * chosen users, sorts and binds the list, or shows the read-failed message.
	 */
	public void upAdapter() {
		upBtnGroupIcon();
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setMessage("正在加载数据...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消加载", mCancelClickListener);
		mProgressDialog.setOnCancelListener(mCancelListener);
		mProgressDialog.show();
		// Bound to the main looper, so runnables posted from the worker thread may touch the
		// dialog and views.
		mHandler = new Handler(Looper.getMainLooper());
		haveAts = false;
		new Thread(new Runnable() {
			public void run() {
				switch (CacheAtUsers.curWeibo) {
				case CacheAtUsers.POCO:
					// This field is shared with refreshListItems and returnRes, so a load running
					// here and a pull-to-refresh both work on the same list object.
					mCurAllItemList.clear();
					mCurAllItemList.addAll(CacheAtUsers.getPocoItemListInstance());
					if (mCurAllItemList!= null&&mCurAllItemList.size()==0) {		//缓存为空的话，先读取缓存的全部列表
						String savePocoFileName = "pocoall_"+pocoId;
						// Replaces the field with the list read from the file; a null read becomes
						// an empty list so the size check below still works.
						mCurAllItemList = JsonAtUtils.readJosnFile(savePocoFileName);
						if(mCurAllItemList == null){
							mCurAllItemList = new ArrayList<AtItemInfo>();
						}
					}
					if (mCurAllItemList.size() <= 0 || scrollMore) {		//scrollMore  刷新请求
						if (scrollMore) {
							mHandler.post(new Runnable() {
								public void run() {
									mProgressDialog.setMessage("正在加载下一页数据...");
								}
							});
							scrollMore = false;
						}
						CacheAtUsers.getTempAtItemListInstanse().clear();
						getPocoUsers();
						// Whatever the fetcher's parser and LoadingMore pages put into
						// tempAtItemList is appended after the call returns.
						mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
					}
					if(mCurAllItemList.size()>0){
						haveAts = true;
					}else{
						haveAts = false;
					}
					
					break;
				case CacheAtUsers.SINA:
					mCurAllItemList.clear();
					mCurAllItemList.addAll(CacheAtUsers.getSinaItemListInstance());
					if (mCurAllItemList!= null&&mCurAllItemList.size()==0) {
						String saveSinaFileName = "sinaall_"+sinaToken;
						mCurAllItemList = JsonAtUtils.readJosnFile(saveSinaFileName);
						if(mCurAllItemList == null){
							mCurAllItemList = new ArrayList<AtItemInfo>();
						}
					}
					if (mCurAllItemList.size() <= 0|| scrollMore) {
						if (scrollMore) {
							mHandler.post(new Runnable() {
								public void run() {
									mProgressDialog.setMessage("正在加载下一页数据...");
								}
							});
							scrollMore = false;
						}
						CacheAtUsers.getTempAtItemListInstanse().clear();
						getSinaUsers();
						mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
					}
					if(mCurAllItemList.size()>0){
						haveAts = true;
					}else{
						haveAts = false;
					}
					break;
				case CacheAtUsers.QQ:
					mCurAllItemList.clear();
					mCurAllItemList.addAll(CacheAtUsers.getQQItemListInstance());
					if (mCurAllItemList!= null&&mCurAllItemList.size()==0) {
						String saveQQFileName = "qqall_"+qqToken;
						mCurAllItemList = JsonAtUtils.readJosnFile(saveQQFileName);
						if(mCurAllItemList == null){
							mCurAllItemList = new ArrayList<AtItemInfo>();
						}
					}
					if (mCurAllItemList.size() <= 0|| scrollMore) {
						if (scrollMore) {
							mHandler.post(new Runnable() {
								public void run() {
									mProgressDialog.setMessage("正在加载下一页数据...");
								}
							});
							scrollMore = false;
						}
						CacheAtUsers.getTempAtItemListInstanse().clear();
						getQQUsers();
						mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
					}
					if(mCurAllItemList.size()>0){
						haveAts = true;
					}else{
						haveAts = false;
					}
					break;
				case CacheAtUsers.RENREN:
					mCurAllItemList.clear();
					mCurAllItemList.addAll(CacheAtUsers.getRenrenItemListInstance());
					if (mCurAllItemList!= null&&mCurAllItemList.size()==0) {
						String saveRenrenFileName = "renrenall_"+renrenToken;
						mCurAllItemList = JsonAtUtils.readJosnFile(saveRenrenFileName);
						if(mCurAllItemList == null){
							mCurAllItemList = new ArrayList<AtItemInfo>();
						}
					}
					if (mCurAllItemList.size() <= 0|| scrollMore) {
						if (scrollMore) {
							mHandler.post(new Runnable() {
								public void run() {
									mProgressDialog.setMessage("正在加载下一页数据...");
								}
							});
							scrollMore = false;
						}
						CacheAtUsers.getTempAtItemListInstanse().clear();
						getRenrenUsers();
						mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
					}
					if(mCurAllItemList.size()>0){
						haveAts = true;
					}else{
						haveAts = false;
					}
					break;
				}	
				//在主线程修改UI信息
				mHandler.post(new Runnable() {
					public void run() {
						if(mProgressDialog!= null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(haveAts){
							mTxtErrMsg.setVisibility(View.GONE);
							lettersOrder.setVisibility(View.VISIBLE);
							//选中与否的判断
							ArrayList<AtItemInfo> mCurChooseList = CacheAtUsers.getCurChooseItemList();
							for(int mi = 0;mi<mCurAllItemList.size();mi++){
								mCurAllItemList.get(mi).setChoose(false);
								for(int mj = 0;mj<mCurChooseList.size();mj++){
									String mItemAtName = mCurAllItemList.get(mi).getmStrAtName();
									String mChooseAtName = mCurChooseList.get(mj).getmStrAtName();
									if(mItemAtName != null && mItemAtName.equalsIgnoreCase(mChooseAtName)){
										mCurAllItemList.get(mi).setChoose(true);
									}
								}
							}
							// The order matters: flags are marked first, then clearLetterItem and
							// sortByPinYin reorder the list in place, then it is copied into
							// getCurItemList, which scrollByEvent checks, and initSections runs
							// after setAllItem so section positions match the sorted order.
							CacheAtUsers.clearLetterItem(mCurAllItemList);
					
							CacheAtUsers.sortByPinYin(mCurAllItemList);
							CacheAtUsers.getCurItemList().clear();
							CacheAtUsers.getCurItemList().addAll(mCurAllItemList);
							adapter.setAllItem(CacheAtUsers.getCurItemList());
							adapter.notifyDataSetChanged();
							adapter.initSections();
							mPullListViewAt.setAdapter(adapter);
						}else{
							// On failure a fresh empty adapter replaces the old one, and the
							// refresh header and letter strip are hidden.
							adapter = new AtAdapter(getContext());
							mPullListViewAt.setAdapter(adapter);
							mPullListViewAt.setRefreshViewVisible(false);
							lettersOrder.setVisibility(View.INVISIBLE);
							mTxtErrMsg.setVisibility(View.VISIBLE);
							mTxtErrMsg.setText("读取失败");
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Written on worker threads and read in runnables run on the main thread.
	 */
	Boolean haveAts = false;
	ArrayList<AtItemInfo> mCurAllItemList = new ArrayList<AtItemInfo>();
	/**
	 * Syncs the toggle row with isLatelyAtList. Recent mode hides the refresh header and the
	 * letter strip (GONE) and highlights the recent button; followed mode shows both and
	 * highlights the followed button.
	 */
	public void upBtnGroupIcon(){
		int curWeibo = CacheAtUsers.curWeibo;
		mPullListViewAt.setRefreshViewText("");
		if(isLatelyAtList){
			mPullListViewAt.setRefreshViewVisible(false);
			lettersOrder.setVisibility(View.GONE);
			mBtnAtList.setBackgroundDrawable(null);
			mBtnLatelyAtList.setBackgroundResource(R.drawable.tab_bg_checked);
			mBtnLatelyAtList.setPadding(0, 0, 0, 0);
		}else{
			mPullListViewAt.setRefreshViewVisible(true);
			mPullListViewAt.setHeadView(false);
			lettersOrder.setVisibility(View.VISIBLE);
			mBtnAtList.setBackgroundResource(R.drawable.tab_bg_checked);
			mBtnLatelyAtList.setBackgroundDrawable(null);
			mBtnAtList.setPadding(0, 0, 0, 0);
		}
		
	}
	
	/**
	 * 设置显示的用户，并刷新界面
	 * @param itemsList
	 */
	public synchronized void setAdapter(ArrayList<AtItemInfo> itemsList){
		// Synchronized so overlapping calls bind one list at a time. A null list rebinds the
		// current adapter; otherwise a new adapter is built, and lists of fewer than 5 items call
		// setHeadView(true), so 3 items gives true and 5 gives false.
		if (itemsList == null){
			mPullListViewAt.setAdapter(adapter);
		}else{
			if (itemsList.size() < 5){
				mPullListViewAt.setHeadView(true);
			}else{
				mPullListViewAt.setHeadView(false);
			}
			
			adapter = new AtAdapter(getContext());
			adapter.setAllItem(itemsList);
			adapter.notifyDataSetChanged();
			mPullListViewAt.setAdapter(adapter);
		}
	}
	
	/**
	 * 根据url刷新用户的头像
	 * @param url
	 * @param bm
	 */
	public void refreshLayout(String url,Bitmap bm){
		// Only rows currently attached as children are scanned, and only the first whose icon URL
		// matches case-insensitively gets the bitmap. The class-name check skips children that are
		// not AtItemLayout rows, such as the refresh header.
		if (url != null){
			int mViewCount = mPullListViewAt.getChildCount();
			for (int mi=0;mi<mViewCount;mi++){
				View convertView = mPullListViewAt.getChildAt(mi);
				if (convertView.getClass().getSimpleName().equals("AtItemLayout")){
					AtItemLayout itemLayout = (AtItemLayout)convertView;
					if (itemLayout.curItem.getStrOfUserIcon() != null && itemLayout.curItem.getStrOfUserIcon().equalsIgnoreCase(url)){
						itemLayout.mImgUserProfileIcon.setImageBitmap(bm);
						break;
					}
				}
			}
		}
	}
	/**
	 * 切换指定用户的选中状态，并刷新列表中的选中图标
	 * @param curItem
	 */
	public void addToChoose(AtItemInfo curItem){
		// Finds an adapter item by case-insensitive icon URL, then flips curItem's flag and adds
		// or removes it in the cache, adding the item itself and removing by name. When no URL
		// matches, nothing toggles, but the visible icons are still redrawn.
		for (int mi =0;mi<adapter.getCount();mi++){
			if (adapter.AllItems.get(mi).getStrOfUserIcon() != null&&adapter.AllItems.get(mi).getStrOfUserIcon().equalsIgnoreCase(curItem.getStrOfUserIcon())){
				
				if (curItem.isChoose()){
					curItem.setChoose(false);
					CacheAtUsers.removeItemByStr(curItem.getmStrAtName());
				}else{
					curItem.setChoose(true);
					CacheAtUsers.addItemByName(curItem);
				}
				break;
			}
		}
		refreshSelcet(curItem.getStrOfUserIcon());
	}
	
	
	/**
	 * 刷新列表中各条目的选中状态图标
	 * @param url
	 */
	public void refreshSelcet(String url){
		// Redraws the choose icon of every visible row from its own item's flag, so one call
		// covers any number of changed rows.
		int mViewCount = mPullListViewAt.getChildCount();
		for (int mi=0;mi<mViewCount;mi++){
			View convertView = mPullListViewAt.getChildAt(mi);
			if (convertView.getClass().getSimpleName().equals("AtItemLayout")){
				AtItemLayout itemLayout = (AtItemLayout)convertView;
				if (itemLayout.curItem.isChoose()){
					itemLayout.mImgChooseState.setImageResource(R.drawable.atitemlayout_chooseed);
				}else{
					itemLayout.mImgChooseState.setImageResource(R.drawable.atitemlayout_unchoose);
				}
			}
		}
	}
	
	
	/**
	 * Created on the constructing thread, so the hide runnables posted from scrollByEvent run on
	 * that thread.
	 */
	Handler overlayHandler = new Handler();
	/**
	 * 在列表的右边添加触摸提示查找的条目，比如 a , b ,c...条目列表中点击
	 * @param me
	 */
	public void scrollByEvent(MotionEvent me){
		// Does nothing until a followed list has been loaded into getCurItemList, so touches on an
		// empty strip neither show the overlay nor scroll.
		if (adapter != null && CacheAtUsers.getCurItemList().size() != 0){

			float offsetY = me.getY()-lettersOrder.getChildAt(0).getBottom();
			// The strip below the search icon is split into 26 equal bands, one per letter of alphas. Example: height
			// 650 and offset 110 give bands of 25, section 4.4, index 4, letter E. Any index above
			// 25 is clamped to Z.
			float letterHeight = (lettersOrder.getHeight()-lettersOrder.getChildAt(0).getBottom())/26.0F;
			float section = offsetY/letterHeight;
			int i = (int)section;
			//字母滚动显示提示
			mTxtOverlay.setVisibility(View.VISIBLE);
			if (i<0) i = -30;
			if (i>25) i = 25;
			mTxtOverlay.setText(String.valueOf( (char)('A'+ i)));
			// Each event posts its own hide after 1000 ms and none are removed, so the earliest
			// pending post hides the overlay.
			overlayHandler.postDelayed(new Runnable(){@Override
				public void run(){mTxtOverlay.setVisibility(View.GONE);}},1000);
			// Maps the letter to the first row of its section, using the sections built by
			// initSections, and scrolls so that row sits at the top.
			int pos = adapter.getPositionForSection(i);
			mPullListViewAt.setSelectionFromTop(pos, 0);
		
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned as is; because onDown and onScroll return false, the
		// strip's own long-clickable handling is what keeps the touch stream alive.
		return gesture.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Jumps as soon as a finger lands on the strip.
		scrollByEvent(e);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Uses e2, the current position, so the list follows the finger while it drags down the
		// strip.
		scrollByEvent(e2);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Pull-to-refresh worker: it resets the current account's paging (has-next false, POCO index
	 * 0, the others page 1), skips the caches and files and fetches from the start, then hands off
	 * to returnRes on the UI thread.
	 */
	private Runnable refreshListItems = new Runnable() {
		@Override
		public void run() {
			switch (CacheAtUsers.curWeibo) {
			case CacheAtUsers.POCO:
				
				CacheAtUsers.pocoHasnext = false;
				CacheAtUsers.curIndexofPoco = 0;
				mCurAllItemList.clear();
				CacheAtUsers.getTempAtItemListInstanse().clear();
				getPocoUsers();
				mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
				if(mCurAllItemList.size()>0){
					haveAts = true;
				}else{
					haveAts = false;
				}
				break;
			case CacheAtUsers.SINA:
				CacheAtUsers.sinaHasnext = false;
				CacheAtUsers.curPageOfSina = 1;
				mCurAllItemList.clear();
				CacheAtUsers.getTempAtItemListInstanse().clear();
				getSinaUsers();
				mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
				if(mCurAllItemList.size()>0){
					haveAts = true;
				}else{
					haveAts = false;
				}
				break;
			case CacheAtUsers.QQ:
				CacheAtUsers.qqHasnext = false;
				CacheAtUsers.curPageOfQQ = 1;
				mCurAllItemList.clear();
				CacheAtUsers.getTempAtItemListInstanse().clear();
				getQQUsers();
				mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
				if(mCurAllItemList.size()>0){
					haveAts = true;
				}else{
					haveAts = false;
				}
				break;
			case CacheAtUsers.RENREN:
				CacheAtUsers.renrenHasnext = false;
				CacheAtUsers.curPageOfRenren = 1;
				mCurAllItemList.clear();
				CacheAtUsers.getTempAtItemListInstanse().clear();
				getRenrenUsers();
				mCurAllItemList.addAll(CacheAtUsers.tempAtItemList);
				if(mCurAllItemList.size()>0){
					haveAts = true;
				}else{
					haveAts = false;
				}
				break;
			}	
			// If the activity is gone, returnRes never runs and the refresh header is not closed.
			if(AtActivity.mAtAct != null){
				AtActivity.mAtAct.runOnUiThread(returnRes);
			}
		}
	};
	
	/**
	 * Same marking, sorting and binding as the upAdapter main-thread step, plus the last-updated
	 * label. On failure the list already shown stays as it was, and the refresh header is closed
	 * in both cases.
	 */
	private Runnable returnRes = new Runnable() {

		@Override
		public void run() {
			if(haveAts){
				mTxtErrMsg.setVisibility(View.GONE);
				lettersOrder.setVisibility(View.VISIBLE);
				//选中与否的判断
				ArrayList<AtItemInfo> mCurChooseList = CacheAtUsers.getCurChooseItemList();
				for(int mi = 0;mi<mCurAllItemList.size();mi++){
					mCurAllItemList.get(mi).setChoose(false);
					for(int mj = 0;mj<mCurChooseList.size();mj++){
						String mItemAtName = mCurAllItemList.get(mi).getmStrAtName();
						String mChooseAtName = mCurChooseList.get(mj).getmStrAtName();
						if(mItemAtName != null && mItemAtName.equalsIgnoreCase(mChooseAtName)){
							mCurAllItemList.get(mi).setChoose(true);
						}
					}
				}
				mPullListViewAt.setLastUpdated(CacheAtUsers.getLastUpdateTiem());
				CacheAtUsers.clearLetterItem(mCurAllItemList);
				CacheAtUsers.sortByPinYin(mCurAllItemList);
				CacheAtUsers.getCurItemList().clear();
				CacheAtUsers.getCurItemList().addAll(mCurAllItemList);
				adapter.setAllItem(CacheAtUsers.getCurItemList());
				adapter.notifyDataSetChanged();
				adapter.initSections();
				mPullListViewAt.setAdapter(adapter);
			}
			mPullListViewAt.onRefreshComplete();
		}
	};
	
	
	DialogInterface.OnClickListener mCancelClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The cancel button disconnects the shared SyncHttp connection to interrupt the
			// request the loader thread is waiting on.
			if (SyncHttp.conn != null) {
				SyncHttp.conn.disconnect();
			}
		}
	};
	
	DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog another way, such as with back, disconnects the same way as
			// the cancel button.
			if (SyncHttp.conn != null){
				SyncHttp.conn.disconnect();
			}
		}
	};
	
}
