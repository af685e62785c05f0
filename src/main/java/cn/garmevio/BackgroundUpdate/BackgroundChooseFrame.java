/*
 * Shows a paged 3×3 grid of backgrounds inside one panel that switches between a download page and
 * a manage page. On the download page, checkUpdate fetches the remote list through
 * BackgroundUpdate, downloadThumb fills slots as thumbnails arrive, and checked entries go to
 * BackgroundUpdate.download. On the manage page the list is built from Configure and checked
 * entries are deleted. Both pages share backgrounds, current, mStart and mPages, and page changes
 * by swipe or button slide the old grid out with a snapshot animation. Download events received
 * while the window is visible refresh each visible slot's status.
 */
package cn.garmevio.BackgroundUpdate;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.BackgroundInfo;
import cn.garmevio.foodcamera.beauty.Configure;
import tian.utils.ImageButton;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.Utils;

import java.util.ArrayList;

/**
 * Nine item slots form one page, so items.length is the page size everywhere: a list of 20 entries
 * gives ceil(20 / 9) = 3 pages, and the last page shows entries 18 and 19. Every page change keeps
 * mStart equal to current * items.length. That lets the item click handler derive an entry index
 * from current, while updateItems, updateStatus and the thumbnail callback read from mStart.
 * Selection flags live on the BackgroundInfoEx entries rather than on the slot views, so they
 * survive paging.
 */
public class BackgroundChooseFrame extends RelativeLayout {

	/* 翻页动画 */
	private ImageView mSlideView;
	/* holder */
	private RelativeLayout mItemHolder;
	/* dots */
	private LinearLayout mDotsHolder;
	/* items */
	private BackgroundItem[] items = new BackgroundItem[9];
	/* dots */
	private ImageView[] mDots;
	/* 背景列表 */
	private BackgroundInfoEx[] backgrounds = null;
	/* 当前页面 */
	private int current = 0;
	/* 数据偏移 */
	private int mStart = 0;
	/* 总页数 */
	private int mPages = 0;
	/* 按钮 */
	private ImageButton mBtnDownload, mBtnCancel;
	/* 管理 */
	private ImageButton mBtnDelete, mBtnManagePage, mBtnDownloadPage;
	private ImageButton mBtnPrev, mBtnNext;
	/* 提示信息 */
	private TextView mTxTip, mTxInfo;
	/**
	 * Spinner centred over the grid. It stays visible until the update check fails or returns
	 * empty, or until the first thumbnail arrives; setPage decides from mLoaded whether to show it
	 * again.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Badge that overlaps the top-right corner of the button row; it is shown only on the manage
	 * page, holding the stored available count.
	 */
	private RelativeLayout mNumber;
	private TextView mTxNumber;
	/**
	 * Header text that setPage swaps between the download wording and the manage wording.
	 */
	private TextView mTitle1;
	/* 是否取消 */
	private boolean mCancel = false;
	/* 管理页面 */
	private boolean mManagePage = false;
	/* 列表是否已下载 */
	private boolean mLoaded = false;
	/* owner */
	public BackgroundChooseDialog mDialog = null;
	/* 下载 */
	private String mInfoDownload, mInfoManager;
	/* 是否按下 */
	private boolean mDown;
	/* 按下时的x坐标 */
	private int mOx;

	public BackgroundChooseFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public BackgroundChooseFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public BackgroundChooseFrame(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Builds the whole view tree once. Children are placed with RelativeLayout rules that refer to
	 * sibling ids set here (151 divider, 159 grid holder, 200 dot row, 154 button row, 155
	 * download button, 156 delete button), so changing an id means changing every rule that names
	 * it.
	 */
	public void initialize(Context context) {
		// The white bitmap is tiled in both directions to fill the frame, while the gray strip
		// pinned to the bottom is tiled only horizontally.
		BitmapDrawable bkDraw = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
				R.drawable.frameupdate_white_bg));
		bkDraw.setTileModeX(Shader.TileMode.REPEAT);
		bkDraw.setTileModeY(Shader.TileMode.REPEAT);
		setBackgroundDrawable(bkDraw);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		params1.addRule(ALIGN_PARENT_BOTTOM);
		ImageView bk = new ImageView(context);
		BitmapDrawable bkDraw1 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
				getResources(), R.drawable.frameupdate_gray_bg));
		bkDraw1.setTileModeX(Shader.TileMode.REPEAT);
		bk.setBackgroundDrawable(bkDraw1);
		addView(bk, params1);

		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The divider sits 60 scaled pixels below the top, and the title is placed below it
		// through id 151.
		params0.topMargin = Utils.getRealPixel(60);

		ImageView line = new ImageView(context);
		line.setBackgroundResource(R.drawable.beauty_materialmgr_line);
		addView(line, params0);
		line.setId(151);

		/* holder */
		RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(410), Utils.getRealPixel(390));
		// The grid holder has a fixed scaled size of 410 by 390 and is centred; it is made
		// clickable so taps between slots are taken by the holder.
		params9.addRule(CENTER_IN_PARENT);

		RelativeLayout holder = new RelativeLayout(context);
		addView(holder, params9);
		holder.setClickable(true);
		holder.setId(159);

		RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mItemHolder = new RelativeLayout(context);
		mItemHolder.setPadding(Utils.getRealPixel(10), 0, Utils.getRealPixel(10), 0);
		holder.addView(mItemHolder, params8);
		mItemHolder.setId(150);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(BELOW, 151);
		params3.setMargins(Utils.getRealPixel(45), Utils.getRealPixel(26), 0, 0);
		mTitle1 = new TextView(context);
		mTitle1.setTextSize(10);
		mTitle1.setText("POCO相机可以安装好玩的组件,你可以下载哦...");
		this.addView(mTitle1, params3);
		mTitle1.setId(100);

		RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
				Utils.getRealPixel(80), Utils.getRealPixel(80));
		params7.addRule(CENTER_IN_PARENT);
		// The spinner is visible from the start, because no list has been requested yet.
		mProgressBar = new ProgressBar(context);
		this.addView(mProgressBar, params7);

		// Slots are placed by margin, with column i % 3 and row i / 3. Slot 5 goes to column 2,
		// row 1, at x = 2 * 155 and y = 1 * 125 scaled pixels. For the first column the product is
		// zero in either branch, so those slots sit at the holder's left edge.
		for (int i = 0; i < items.length; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Utils.getRealPixel(90), Utils.getRealPixel(115));
			int x, y;
			if (i % 3 != 0) {
				x = (i % 3) * Utils.getRealPixel(155);
				y = (i / 3) * Utils.getRealPixel(125);
			} else {
				x = (i % 3) * Utils.getRealPixel(115);
				y = (i / 3) * Utils.getRealPixel(125);
			}
			params.setMargins(x, y, 0, 0);
			items[i] = new BackgroundItem(context);
			mItemHolder.addView(items[i], params);
			// Slot ids run from 1 to 9. Every slot starts hidden and appears only when updateItems
			// or a thumbnail callback fills it.
			items[i].setId(i + 1);
			items[i].setVisibility(View.GONE);
			items[i].setOnClickListener(mItemClickListener);
		}

		RelativeLayout.LayoutParams params1_0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1_0.addRule(CENTER_HORIZONTAL);
		// The dot row hangs below the holder (id 159), and the button row below it hangs from the
		// dot row (id 200).
		params1_0.addRule(BELOW, 159);
		params1_0.topMargin = Utils.getRealPixel(10);
		params1_0.bottomMargin = Utils.getRealPixel(10);

		/* 分页 */
		mDotsHolder = new LinearLayout(context);
		mDotsHolder.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mDotsHolder, params1_0);
		mDotsHolder.setId(200);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.topMargin = Utils.getRealPixel(50);
		params2.addRule(CENTER_HORIZONTAL);
		params2.addRule(BELOW, 200);
		params2.bottomMargin = Utils.getRealPixel(50);

		RelativeLayout buttons = new RelativeLayout(context);
		addView(buttons, params2);
		buttons.setId(154);

		RelativeLayout.LayoutParams params2_0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2_0.addRule(ALIGN_PARENT_LEFT);
		mBtnDownload = new ImageButton(context);
		buttons.addView(mBtnDownload, params2_0);
		Bitmap normal = BitmapFactory.decodeResource(getResources(),
				R.drawable.frameupdate_download);
		Bitmap press = BitmapFactory.decodeResource(getResources(),
				R.drawable.frameupdate_download_over);
		mBtnDownload.SetButtonImage(normal, press);
		mBtnDownload.setOnClickListener(mClickListener);
		mBtnDownload.setId(155);

		RelativeLayout.LayoutParams params2_1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The delete button shares the download button's left-aligned spot; setPage shows only one
		// of the two at a time.
		params2_1.addRule(ALIGN_PARENT_LEFT);
		mBtnDelete = new ImageButton(context);
		buttons.addView(mBtnDelete, params2_1);
		normal = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_deletebtn);
		press = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_deletebtn_over);
		mBtnDelete.SetButtonImage(normal, press);
		mBtnDelete.setOnClickListener(mClickListener);
		mBtnDelete.setVisibility(View.GONE);
		mBtnDelete.setId(156);

		/* 管理页、下载页 */
		RelativeLayout.LayoutParams params2_2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The manage-page button sits right of id 155 and the download-page button right of id
		// 156, so whichever pair setPage shows stays side by side.
		params2_2.addRule(RIGHT_OF, 155);
		params2_2.leftMargin = Utils.getRealPixel(20);
		mBtnManagePage = new ImageButton(context);
		buttons.addView(mBtnManagePage, params2_2);
		normal = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_managerbtn0);
		mBtnManagePage.SetButtonImage(normal, normal);
		mBtnManagePage.setOnClickListener(mClickListener);
		mBtnManagePage.setId(157);

		RelativeLayout.LayoutParams params2_3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2_3.addRule(RIGHT_OF, 156);
		params2_3.leftMargin = Utils.getRealPixel(20);
		mBtnDownloadPage = new ImageButton(context);
		buttons.addView(mBtnDownloadPage, params2_3);
		normal = BitmapFactory.decodeResource(getResources(), R.drawable.frameupdate_download0);
		mBtnDownloadPage.SetButtonImage(normal, normal);
		mBtnDownloadPage.setOnClickListener(mClickListener);
		mBtnDownloadPage.setVisibility(View.GONE);
		mBtnDownloadPage.setId(158);

		RelativeLayout.LayoutParams params0_0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params0_0.addRule(ALIGN_PARENT_RIGHT);
		params0_0.addRule(ALIGN_PARENT_TOP);
		params0_0.topMargin = Utils.getRealPixel(10);
		params0_0.rightMargin = Utils.getRealPixel(10);
		// The close button is added to the button row rather than to the frame, so
		// ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP place it at that row's top-right.
		mBtnCancel = new ImageButton(context);
		buttons.addView(mBtnCancel, params0_0);
		
		normal = BitmapFactory.decodeResource(getResources(),
				R.drawable.frameupdate_closebtn);
		mBtnCancel.SetButtonImage(normal, normal);
		mBtnCancel.setOnClickListener(mClickListener);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.addRule(ALIGN_PARENT_BOTTOM);
		params5.addRule(ALIGN_PARENT_RIGHT);
		mTxTip = new TextView(context);
		this.addView(mTxTip, params5);
		mTxTip.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(ALIGN_RIGHT, 154);
		params4.addRule(ALIGN_TOP, 154);
		// Negative margins push the count badge 15 scaled pixels up and 10 to the right of the
		// button row's top-right corner, so it overlaps that corner.
		params4.topMargin = Utils.getRealPixel(-15);
		params4.rightMargin = Utils.getRealPixel(-10);
		mNumber = new RelativeLayout(context);
		this.addView(mNumber, params4);
		mNumber.setBackgroundResource(R.drawable.frameupdate_num_bg);

		mTxNumber = new TextView(context);
		RelativeLayout.LayoutParams params4_0 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4_0.addRule(CENTER_IN_PARENT);
		mNumber.addView(mTxNumber, params4_0);
		mTxNumber.setTextColor(0xffffffff);
		mTxNumber.setTextSize(12);
		mTxNumber.setText("0");
		mNumber.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params6.addRule(CENTER_HORIZONTAL);
		params6.topMargin = Utils.getRealPixel(150);
		mTxInfo = new TextView(context);
		this.addView(mTxInfo, params6);
		mTxInfo.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The slide snapshot is added to the holder after mItemHolder, so it draws on top of the
		// grid while a page transition runs.
		mSlideView = new ImageView(context);
		holder.addView(mSlideView, params11);
		mSlideView.setVisibility(View.GONE);
	}

	/**
	 * The download listener is registered only while the window is visible and removed otherwise,
	 * so BackgroundUpdate events refresh slots only when the frame can be seen.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			BackgroundUpdate.addDownListener(mDownloadListener);
		} else {
			BackgroundUpdate.removeDownListener(mDownloadListener);
		}
	}

	/**
	 * 隐藏关闭按钮
	 */
	public void hideCloseBtn() {
		mBtnCancel.setVisibility(View.GONE);
	}

	/**
	 * Watches every touch before children see it and always passes the event on, so slot clicks
	 * still reach the items. A horizontal move of more than 20 pixels from the press point turns
	 * the page: a drag of 25 to the right calls prev, and 25 to the left calls next. Clearing
	 * mDown afterwards limits each press to one page turn.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		PLog.out("dispatchTouchEvent:" + ev.getAction());
		int action = ev.getAction();
		int x = (int)ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDown = true;
			mOx = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mDown) {
				int xx = x - mOx;
				if(xx > 20) {
					prev();
					mDown = false;
				}else if(xx < -20) {
					next();
					mDown = false;
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/* 上一页 */
	private void prev() {
		// Does nothing on the first page or before any list exists. The animation runs before
		// current changes, so it captures the page being left. On the download page the slots are
		// hidden, downloadThumb refills them and the dots are recoloured. On the manage page
		// updateItems refills them at once from local thumbnail files. With 20 entries, going from
		// page 2 to page 1 gives begin 9 and end 18.
		if (backgrounds != null && current > 0) {
			doAnimation(false);
			current--;
			int begin = current * items.length;
			int end = begin + items.length;
			// Clamping end makes the last page request only the remaining entries: page 2 of 20
			// entries covers 18 to 20 rather than 18 to 27.
			if (end > backgrounds.length) {
				end = backgrounds.length;
			}
			mStart = begin;
			if (!mManagePage) {
				downloadThumb(begin, end);
				if(mDots != null) {
					if (current < 0 || current >= mDots.length) {
						return;
					}
					for (int i = 0; i < mDots.length; i++) {
						if (i == current) {
							mDots[i].setImageResource(R.drawable.frameupdate_dot_white);
						} else {
							mDots[i].setImageResource(R.drawable.frameupdate_dot_gray);
						}
					}
				}
			} else {
				updateItems();
			}
		}
	}
	
	/* 下一页 */
	private void next() {
		// Mirrors prev but stops at the last page, mPages - 1. With 20 entries and current 1, it
		// moves to page 2 with begin 18 and end clamped to 20.
		if (backgrounds != null && current < mPages - 1) {
			doAnimation(true);
			System.out.println("next");
			current++;
			int begin = current * items.length;
			int end = begin + items.length;
			if (end > backgrounds.length) {
				end = backgrounds.length;
			}
			mStart = begin;
			if (!mManagePage) {
				downloadThumb(begin, end);
				if(mDots != null) {
					if (current < 0 || current >= mDots.length) {
						return;
					}
					for (int i = 0; i < mDots.length; i++) {
						if (i == current) {
							mDots[i].setImageResource(R.drawable.frameupdate_dot_white);
						} else {
							mDots[i].setImageResource(R.drawable.frameupdate_dot_gray);
						}
					}
				}
			} else {
				updateItems();
			}
		}
	}

	
	/**
	 * Dispatches by comparing the clicked view with each button field in turn.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBtnDownload) {
				// Checked entries are collected in two passes: the first counts them to size the
				// array, and the second copies them and clears their flags so they are not sent
				// again. updateStatus then refreshes the visible slots. The dialog's onOk is
				// called whether or not anything was selected.
				if (backgrounds != null) {
					int selected = 0;
					for (int i = 0; i < backgrounds.length; i++) {
						if (backgrounds[i].selected) {
							selected++;
						}
					}
					if (selected > 0) {
						int index = 0;
						BackgroundInfoEx[] list = new BackgroundInfoEx[selected];
						for (int i = 0; i < backgrounds.length; i++) {
							if (backgrounds[i].selected) {
								list[index++] = backgrounds[i];
								backgrounds[i].selected = false;
							}
						}
						System.out.println("download begin:" + index);
						BackgroundUpdate.download(list);
						updateStatus();
					}
				}
				if (mDialog != null) {
					mDialog.onOk();
				}
			} else if (v == mBtnCancel) {
				// Setting mCancel before cancelling makes a pending checkUpdate callback return
				// without touching the views.
				if (mDialog != null) {
					mCancel = true;
					mDialog.cancel();
				}
			}else if(v == mBtnManagePage) {
				setPage(true);
			}else if(v == mBtnDownloadPage) {
				setPage(false);
			}else if(v == mBtnDelete) {
				// With nothing selected, including before any list is loaded, only a message is
				// shown. Otherwise the list is rebuilt from the unselected entries, and each
				// selected entry is removed from Configure. If BackgroundUpdate still holds that
				// id, the entry is unchecked and pushed back as downloadable, and the stored
				// available count rises by one with the badge refreshed.
				int sel = 0;
				if (backgrounds != null) {
					for (int i = 0; i < backgrounds.length; i++) {
						if (backgrounds[i].selected) {
							sel++;
						}
					}
				}
				if(sel == 0) {
					Utils.msgBox(getContext(), "还没有选择要删除的");
					return;
				}
				ArrayList<BackgroundInfoEx> infos = new ArrayList<BackgroundInfoEx>();
				for (int i = 0; i < backgrounds.length; i++) {
					if (!backgrounds[i].selected) {
						infos.add(backgrounds[i]);
					}else {
						Configure.delBackground(backgrounds[i].id);
						if(BackgroundUpdate.contains(backgrounds[i].id)) {
							int count = Configure.getAvailableBackgroundCount();
							count++;
							backgrounds[i].selected = false;
							BackgroundUpdate.pushUpdateDecorate(backgrounds[i]);
							Configure.setAvailableBackgroundCount(count);
							/* 删除后可用数量增加 */
							mTxNumber.setText(Integer.toString(Configure.getAvailableBackgroundCount()));
						}
					}
				}
				// The page count is recomputed for the shorter list, and updateDots pulls current
				// back to the last page when needed, so mStart must be set after it. Deleting 3 of
				// 10 entries while on page 1 leaves one page, so current becomes 0 and mStart
				// becomes 0.
				backgrounds = infos.toArray(new BackgroundInfoEx[infos.size()]);
				mPages = (int) Math.ceil((double) backgrounds.length / items.length);
				updateDots();
				mStart = current * items.length;
				updateItems();
			}else if(v == mBtnPrev){
				// These buttons repeat the swipe logic without the animation and redraw every dot
				// through updateDots on either page.
				if (backgrounds != null && current > 0) {
					current--;
					int begin = current * items.length;
					int end = begin + items.length;
					if (end > backgrounds.length) {
						end = backgrounds.length;
					}
					mStart = begin;
					if (!mManagePage) {
						downloadThumb(begin, end);
						updateDots();
					}else {
						updateItems();
						updateDots();
					}
				}
			}else if(v == mBtnNext){
				if (backgrounds != null && current < mPages - 1) {
					System.out.println("next");
					current++;
					int begin = current * items.length;
					int end = begin + items.length;
					if (end > backgrounds.length) {
						end = backgrounds.length;
					}
					mStart = begin;
					if (!mManagePage) {
						downloadThumb(begin, end);
						updateDots();
					}else {
						updateItems();
						updateDots();
					}
				}
			}
		}
	};
	
	/**
	 * Skipped when the grid has not been laid out, because Bitmap.createBitmap rejects a zero
	 * width or height. Otherwise the current grid is drawn into a bitmap shown by mSlideView,
	 * which slides out by the grid width in 500 ms while mItemHolder slides in from the opposite
	 * side. With width 400 and next true, the snapshot moves from 0 to -400 and the grid from 400
	 * to 0; prev flips the signs.
	 */
	private void doAnimation(boolean next) {
		int w,h;
		w = mItemHolder.getWidth();
		h = mItemHolder.getHeight();
		if(w > 0 && h > 0) {
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mItemHolder.draw(new Canvas(bmp));
			mSlideView.setImageBitmap(bmp);
			mSlideView.setVisibility(View.VISIBLE);
			int start = 0,end;
			if(next) {
				end = -w;
			}else {
				end = w;
			}
			AnimationSet animSet = new AnimationSet(false);
	        TranslateAnimation ta = new TranslateAnimation(start, end, 0, 0);
	        ta.setDuration(500);
	        // Neither animation keeps its end state, so both views return to their layout
	        // positions when finished.
	        ta.setFillAfter(false);
	        ta.setFillBefore(false);
	        ta.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
	        animSet.addAnimation(ta);
	        mSlideView.startAnimation(animSet);
			
	        /* 新页面从另一侧滑入 */
	        AnimationSet animSet1 = new AnimationSet(false);
	        TranslateAnimation ta1 = new TranslateAnimation(-end, start, 0, 0);
	        ta1.setDuration(500);
	        ta1.setFillAfter(false);
	        ta1.setFillBefore(false);
	        ta1.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));
	        animSet1.addAnimation(ta1);
	        // Both animations last 500 ms, so hiding the snapshot when the incoming grid ends
	        // removes it just as it leaves the holder.
	        animSet1.setAnimationListener(new Animation.AnimationListener() {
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
	        mItemHolder.startAnimation(animSet1);
		}
	}
	
	
	/**
	 * 检查更新
	 */
	public void checkUpdate(){
		// Clears mLoaded and mCancel before starting, shows the owning dialog if there is one,
		// then asks BackgroundUpdate for the list. The callback runs later, so it must cope with
		// the dialog having been closed or the page having been switched.
		mLoaded = false;
		mCancel = false;
		if(mDialog != null) {
			mDialog.show();
		}
		BackgroundUpdate.getUpdate(new BackgroundUpdate.OnGetUpdateListener() {

			@Override
			public void onGetUpdate(BackgroundInfoEx[] list, String err) {
				System.out.println("onGetUpdate");
				Activity activity = PocoCBeautyMain.main;
				// Results are dropped if the main activity is gone or finishing, or if the user
				// closed the dialog.
				if (activity == null || activity.isFinishing() || mCancel) {
					return;
				}

				if (err == null || err.length() == 0) {
					if (list != null && list.length > 0) {
						// A non-empty result resets paging to the first page and requests its
						// thumbnails; the spinner stays up until the first thumbnail callback. On
						// the manage page the result is not stored here, and the method returns.
						if(!mManagePage) {
							mPages = (int) Math.ceil((double) list.length / items.length);
							backgrounds = list;
							current = 0;
							mStart = 0;
							updateDots();
							downloadThumb(0, items.length);
						}
						return;
					}
				}
				// Reached on an error or an empty list. Setting mLoaded hides the spinner now and
				// keeps it hidden when the download page is shown again. The notice is kept in
				// mInfoDownload so setPage(false) can restore it.
				if(mProgressBar.getVisibility() != View.GONE) {
					mProgressBar.setVisibility(View.GONE);
				}
				mLoaded = true;
				String str = "";
				if (err != null && err.length() > 0) {
					str = "检查更新失败,请重试";
					mInfoDownload = "(检查更新失败,请重试)";
				}else {
					str = "没有可下载的背景!";
					mInfoDownload = "(已经没有了，全部都下载完了哦)";
				}
				mTxInfo.setVisibility(View.VISIBLE);
				mTxInfo.setText(mInfoDownload);
				Utils.msgBox(getContext(), str);
			}
		});
	}
	
	/**
	 * 切换页面
	 * @param isManagePage 下载、管理
	 */
	public void setPage(boolean isManagePage) {
		// Ignores a request for the page already shown. Each switch resets to page 0, clears all
		// slots, rebuilds the list and dots, and swaps the title, notice, badge and button pair.
		if(mManagePage != isManagePage) {
			mManagePage = isManagePage;
			if(mManagePage) {
				current = 0;
				mStart = 0;
				mPages = 0;
				clearItem();
				// Builds the manage list in two passes over Configure's backgrounds, counting and
				// then copying those with restype 1 that report isAvailable. Each copy is wrapped
				// in a fresh BackgroundInfoEx with its selection cleared.
				BackgroundInfo[] bkInfos = Configure.getBackgrounds();
				if(bkInfos != null) {
					/* 计算个数 */
					int count = 0,index = 0;
					for (int i = 0; i < bkInfos.length; i++) {
						if (bkInfos[i].restype == 1 && bkInfos[i].isAvailable()) {
							count++;
						}
					}
					backgrounds = new BackgroundInfoEx[count];
					for (int i = 0; i < bkInfos.length; i++) {
						if (bkInfos[i].restype == 1 && bkInfos[i].isAvailable()) {
							backgrounds[index] = new BackgroundInfoEx(bkInfos[i]);
							backgrounds[index].selected = false;
							index++;
						}
					}
					// An empty string still shows the notice view, just without text. mInfoManager
					// stays null only while no list has been built, and in that case the notice is
					// hidden.
					if(count == 0) {
						mInfoManager = "(还没有已下载的)";
					}else {
						mInfoManager = "";
					}
					mPages = (int) Math.ceil((double) backgrounds.length / items.length);
					updateItems();
				}
				updateDots();
				
				if(mProgressBar.getVisibility() != View.GONE) {
					mProgressBar.setVisibility(View.GONE);
				}
				if(mInfoManager != null) {
					mTxInfo.setVisibility(View.VISIBLE);
					mTxInfo.setText(mInfoManager);
				}else {
					mTxInfo.setVisibility(View.GONE);
				}
				/* 数字 */
				mNumber.setVisibility(View.VISIBLE);
				mTxNumber.setText(Integer.toString(Configure.getAvailableBackgroundCount()));
				
				mTitle1.setText("下载的组件可以删除哦");
				
				/* 按钮 */
				mBtnDownload.setVisibility(View.GONE);
				mBtnDelete.setVisibility(View.VISIBLE);
				mBtnManagePage.setVisibility(View.GONE);
				mBtnDownloadPage.setVisibility(View.VISIBLE);
			}else {
				clearItem();
				mPages = 0;
				current = 0;
				mStart = 0;
				// Takes whatever list BackgroundUpdate currently holds and requests thumbnails for
				// its first page again. The spinner returns only if no result or thumbnail has
				// arrived yet, that is, while mLoaded is false.
				backgrounds = BackgroundUpdate.getUpdateList();
				if(backgrounds != null) {
					mPages = (int) Math.ceil((double) backgrounds.length / items.length);
					downloadThumb(0, items.length);
				}
				updateDots();
				
				if(!mLoaded) {
					mProgressBar.setVisibility(View.VISIBLE);
				}else {
					mProgressBar.setVisibility(View.GONE);
				}
				if(mInfoDownload != null) {
					mTxInfo.setVisibility(View.VISIBLE);
					mTxInfo.setText(mInfoDownload);
				}else {
					mTxInfo.setVisibility(View.GONE);
				}
				/* 数字 */
				mNumber.setVisibility(View.GONE);
				
				mTitle1.setText("POCO相机可以安装好玩的组件,你可以下载哦...");
				
				/* 按钮 */
				mBtnDelete.setVisibility(View.GONE);
				mBtnDownload.setVisibility(View.VISIBLE);
				mBtnDownloadPage.setVisibility(View.GONE);
				mBtnManagePage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Blanks and hides every slot, so slots past the end of a short page do not keep content from
	 * an earlier page.
	 */
	private void clearItem() {
		for (int i = 0; i < items.length; i++) {
			items[i].setTitile("");
			items[i].setImageBitmap(null);
			items[i].setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the dot row from mPages, first clamping current to the last page; with zero pages
	 * the row stays empty. The dot at current is white and the rest are gray.
	 */
	private void updateDots() {
		mDotsHolder.removeAllViews();
		if(mPages > 0) {
			if (current >= mPages) {
				current = mPages - 1;
			}
			mDots = new ImageView[mPages];
			for (int i = 0; i < mPages; i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.getRealPixel(24), Utils.getRealPixel(13));
				mDots[i] = new ImageView(getContext());
				mDots[i].setScaleType(ImageView.ScaleType.CENTER);
				if (i != current) {
					mDots[i].setImageResource(R.drawable.frameupdate_dot_gray);
				} else {
					mDots[i].setImageResource(R.drawable.frameupdate_dot_white);
				}
				mDotsHolder.addView(mDots[i], params);
			}
		}
	}
	
	
	/**
	 * Every download event only re-reads status and progress for the visible slots through
	 * updateStatus; the event arguments are not used.
	 */
	private BackgroundUpdate.OnDownloadListener mDownloadListener = new BackgroundUpdate.OnDownloadListener() {
		
		@Override
		public void onDownloadedOne(BackgroundInfoEx backgroundInfo) {
			updateStatus();
		}
		
		@Override
		public void onDownloadProgress(int complete, int current, int total, int index) {
			updateStatus();
		}
		
		@Override
		public void onDownloadComplete(BackgroundInfo[] result) {
			updateStatus();
		}
		
		@Override
		public void onDownloadBegin(BackgroundInfoEx bk) {
			updateStatus();
		}
	};
	
	/**
	 * Fills slots from backgrounds starting at mStart and stops at nine slots or at the end of the
	 * list, decoding each thumb file on the calling thread. Needs backgrounds to be non-null; each
	 * caller assigns or checks it first. Only status 2 also applies the progress value.
	 */
	private void updateItems() {
		int index = 0;
		clearItem();
		for (int i = mStart; i < backgrounds.length && index < items.length; i++, index++) {
			BackgroundInfoEx info = backgrounds[i];
			items[index].setTitile(info.name);
			items[index].setChecked(info.selected);

			items[index].setImageBitmap(BitmapFactory.decodeFile((String) info.thumb));
			items[index].setVisibility(View.VISIBLE);
			items[index].setStatus(info.status);
			if(info.status == 2) {
				items[index].setProgress(info.progress);
			}
		}
	}
	
	/* 更新状态 */
	private void updateStatus() {
		// Refreshes only status and progress, not titles or images, using the same mStart-to-slot
		// mapping as updateItems; with no list it does nothing.
		int index = 0;
		if (backgrounds != null) {
			for (int i = mStart; i < backgrounds.length && index < items.length; i++, index++) {
				BackgroundInfoEx info = backgrounds[i];
				items[index].setStatus(info.status);
				if(info.status == 2) {
					items[index].setProgress(info.progress);
				}
			}
		}
	}
	
	/**
	 * Hides every slot and restores each slot's checkbox from its entry, then asks
	 * BackgroundUpdate for thumbnails of entries begin to end. Slots reappear one at a time as
	 * callbacks arrive.
	 */
	private void downloadThumb(int begin, int end) {
		if(backgrounds != null) {
			for (int i = 0; i < items.length; i++) {
				items[i].setVisibility(View.GONE);
				if((begin + i) < backgrounds.length) {
					items[i].setChecked(backgrounds[begin + i].selected);
				}
			}
			BackgroundUpdate.getThumb(backgrounds, begin, end - begin,
					new BackgroundUpdate.OnDownThumbListener() {

				@Override
				public void onDownload(boolean ok, BackgroundInfoEx bk, int index) {
					// A failed thumbnail leaves its slot hidden, and callbacks that arrive while
					// the manage page is shown are ignored.
					if(ok) {
						mLoaded = true;
						if (!mManagePage) {
							// The callback's index is treated as a position in backgrounds and
							// mapped to a slot by subtracting mStart. Because a page spans nine
							// entries, a thumbnail for a page the user has left lands outside 0 to
							// 8 and is dropped: index 3 with mStart 9 gives -6.
							int idx = index - mStart;
							if(idx >= 0 && idx < items.length) {
								items[idx].setTitile(bk.name);
								items[idx].setImageBitmap(BitmapFactory.decodeFile((String) bk.thumb));
								items[idx].setVisibility(View.VISIBLE);
								items[idx].setStatus(bk.status);
								if(bk.status == 2) {
									items[idx].setProgress(bk.progress);
								}
							}
							if(mProgressBar.getVisibility() != View.GONE) {
								mProgressBar.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
	}
	
	/* item监听器 */
	private OnClickListener mItemClickListener = new OnClickListener() {

		// Toggles the tapped slot, finds its position among the slots and maps it to the entry at
		// current * 9 + position, which equals mStart + position. Selection is kept only for
		// entries whose status is 0 or 4. Any other status is unchecked at once, on both the entry
		// and the slot.
		@Override
		public void onClick(View v) {
			if (backgrounds != null) {
				BackgroundItem item = (BackgroundItem) v;
				item.setChecked(!item.isChecked());
				for (int i = 0; i < items.length; i++) {
					if (item == items[i]) {
						int index = (current * items.length) + i;
						if (index < backgrounds.length && index >= 0) {
							backgrounds[index].selected = item.isChecked();
							if(backgrounds[index].status != 0 &&
									backgrounds[index].status != 4) {
								backgrounds[index].selected = false;
								item.setChecked(false);
							}
						}
					}
				}
			}
		}
	};
}
