/*
 * Free-layout puzzle page that places the chosen images in a fixed 480x640 output, on a background
 * picked from a scrolling resource list. The constructor builds the view tree once: a vertical
 * container holding a display area with two arrow buttons, above a horizontal list. SetImages
 * attaches that tree, then defers sizing until after layout, creates the ImageGroup and applies
 * the selected background before the images. m_isRun is set while loading or saving and cleared by
 * ImageGroup callbacks. SetImages must run before SaveImage, SetBk or the arrow clicks can do
 * anything, because they act on m_view.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.ActivityImage.ImageGroup;
import cn.garmevio.ActivityImage.ImageInfo;
import cn.garmevio.ActivityImage.MyImageFrame;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.TongJiInfo;

import tian.PhotoFactory.ShareData;
import tian.utils.ImageButton;

/**
 * 自由拼图
 *
 * */
public class FreedomPage extends BasePage
{
	/**
	 * Images kept by SetImages so the posted runnable can pass them to ImageGroup once layout is
	 * known.
	 */
	private ImageInfo[] m_infos;

	private ImageGroup m_view;
	private Context m_context;//上下文
	private FrameLayout m_frame;//视图容器
	private View m_waitBar;//等待条
	private Callback m_cb;//接口回调

	/**
	 * Spacing of 10 density-scaled pixels, e.g. 15 px when ShareData.m_scale is 1.5.
	 */
	private int SPACE;

	private LinearLayout m_uiFr;
	private RelativeLayout m_viewFr;

	private ImageButton m_arrowL;
	private ImageButton m_arrowR;

	private HorizontalScrollView m_resList;//资源列表
	private ResList m_resCore;//资源核心
	/**
	 * Selected background; static, so all instances share it, and each constructor resets it to
	 * null.
	 */
	private static ResInfo m_resInfo;

	/**
	 * Size of the composed output; also the upper bound of the on-screen display area.
	 */
	private final int OUTPUT_W = 480;
	private final int OUTPUT_H = 640;

	/**
	 * Eight edge and corner bitmaps handed to ImageGroup as the item frame.
	 */
	private MyImageFrame m_resShadow;//外框阴影


	public FreedomPage(Context context, FrameLayout frame, View waitBar, Callback cb) {
		m_context = context;
		m_frame = frame;
		m_waitBar = waitBar;
		m_cb = cb;

		SPACE = (int)(10.0f * ShareData.m_scale);

		m_resInfo = null;

		//****************UI初始化**********************
		m_uiFr = new LinearLayout(m_context);
		m_uiFr.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(-1,-1);
		m_uiFr.setLayoutParams(fl);


		// Display area; weight 1 gives it the height the bottom list leaves over.
		m_viewFr = new RelativeLayout(m_context);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-1,-2);
		ll.weight = 1;
		m_viewFr.setLayoutParams(ll);
		m_uiFr.addView(m_viewFr);

		//左右箭头初始化
		m_arrowL = new ImageButton(m_context);
		m_arrowL.SetButtonImage(new Integer(R.drawable.picturemerge_arrow_l_out), new Integer(R.drawable.picturemerge_arrow_l_over));
		m_arrowL.setPadding(SPACE, SPACE, 0 , SPACE);
		m_arrowL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while loading or saving; both arrows make the same SetLayout call.
				if(!m_isRun)
				{
					m_view.SetLayout();
				}
			}
		});
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(-2,-2);
		rl.setMargins(0, 0, SPACE, 0);
		rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		// 8888 is the id given to m_view in SetImages, so the arrows sit on either side of it.
		rl.addRule(RelativeLayout.LEFT_OF, 8888);
		m_arrowL.setLayoutParams(rl);

		m_arrowR = new ImageButton(m_context);
		m_arrowR.SetButtonImage(new Integer(R.drawable.picturemerge_arrow_r_out), new Integer(R.drawable.picturemerge_arrow_r_over));
		m_arrowR.setPadding(0, SPACE, SPACE, SPACE);
		m_arrowR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!m_isRun)
				{
					m_view.SetLayout();
				}
			}
		});
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(-2,-2);
		rl1.setMargins(SPACE, 0, 0, 0);
		rl1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rl1.addRule(RelativeLayout.RIGHT_OF, 8888);
		m_arrowR.setLayoutParams(rl1);

		//创建列表
		LinearLayout list = new LinearLayout(m_context);
		list.setOrientation(LinearLayout.HORIZONTAL);
		list.setGravity(Gravity.CENTER_VERTICAL);
		ll = new LinearLayout.LayoutParams(-1,-2);
		ll.weight = 0;
		list.setBackgroundResource(R.drawable.photofactory_list_bg);
		list.setLayoutParams(ll);
		m_uiFr.addView(list);


		ImageView arrow = new ImageView(m_context);
		arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrow.setImageResource(R.drawable.photofactory_arrow_left);
		ll = new LinearLayout.LayoutParams(-2,-1);
		ll.weight = 0;
		ll.leftMargin = (int)(3.0f * ShareData.m_scale);
		ll.rightMargin = ll.leftMargin;
		arrow.setLayoutParams(ll);
		list.addView(arrow);

		m_resList = new HorizontalScrollView(m_context);
		ll = new LinearLayout.LayoutParams(-2, -1);
		ll.weight = 1;
		m_resList.setLayoutParams(ll);
		list.addView(m_resList);

		arrow = new ImageView(m_context);
		arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrow.setImageResource(R.drawable.photofactory_arrow_right);
		ll = new LinearLayout.LayoutParams(-2,-1);
		ll.weight = 0;
		ll.leftMargin = (int)(3.0f * ShareData.m_scale);
		ll.rightMargin = ll.leftMargin;
		arrow.setLayoutParams(ll);
		list.addView(arrow);

		//UI初始化完成****************************************
		m_resCore = new ResList(m_context, m_myIf);
		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(-2, -2);
		fl1.gravity = Gravity.CENTER_VERTICAL;
		m_resCore.setLayoutParams(fl1);
		m_resList.addView(m_resCore);

		//外框阴影初始化
		m_resShadow = new MyImageFrame();
		m_resShadow.m_b = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_b);
		m_resShadow.m_l = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_l);
		m_resShadow.m_lb = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_lb);
		m_resShadow.m_lt = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_lt);
		m_resShadow.m_r = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_r);
		m_resShadow.m_rb = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_rb);
		m_resShadow.m_rt = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_rt);
		m_resShadow.m_t = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.picturemerge_shadow_t);
	}

	/**
	 * Attaches the UI, then builds the ImageGroup in a posted runnable; repeated calls are ignored
	 * until loading finishes.
	 */
	@Override
	public void SetImages(ImageInfo[] infos) {
		/*********************************************
		 * 统计
		 */
		TongJiInfo.writeToFile("拼图/自由拼图");

		if(!m_isRun) {
			m_infos = infos;
			m_isRun = true;
			m_waitBar.setVisibility(View.VISIBLE);

			// Added before posting so the display area is measured by the time the runnable reads
			// its size.
			m_frame.addView(m_uiFr);
			// Posting defers the work until after layout, so getWidth and getHeight return
			// measured sizes.
			m_frame.post(new Runnable() {
				@Override
				public void run() {
					// Room left after both arrow widths and four spaces, e.g. 720 - 2*40 - 4*15 =
					// 580.
					int maxW = m_viewFr.getWidth() - (m_arrowL.GetOrgWidth()<<1) - (SPACE<<2);//填充内容最大宽度
					int maxH = m_viewFr.getHeight() - (SPACE<<1);//填充内容最大高度
					// When the frame width equals the screen height, the measurement belongs to
					// the other orientation, so the width and height are shifted by the screen
					// difference.
					if(m_frame.getWidth() == ShareData.m_screenHeight)//判断手机方向
					{
						maxW += ShareData.m_screenWidth - ShareData.m_screenHeight;
						maxH += ShareData.m_screenHeight - ShareData.m_screenWidth;
					}
					//计算显示区域大小
					float scale = 0.75f;
					int showW = maxW;//实际填充内容宽度
					int showH = (int)(showW/scale);//实际填充内容高度
					if(showH > maxH)
					{
						showH = maxH;
						showW = (int)(showH * scale);
					}
					// Either side past the output size resets both to 480x640, which keeps the 3:4
					// ratio; 525x700 becomes 480x640.
					if(showW > OUTPUT_W || showH > OUTPUT_H)
					{
						showW = OUTPUT_W;
						showH = OUTPUT_H;
					}
					// The callbacks clear the busy flag; only a finished image load hides the wait
					// bar and notifies m_cb.
					m_view = new ImageGroup(m_context, OUTPUT_W, OUTPUT_H, showW, showH, new ImageGroup.Callback() {
						@Override
						public void LoadImagesComplete() {
							m_isRun = false;
							m_waitBar.setVisibility(View.GONE);
							m_cb.LoadImagesComplete();//图像加载完成后通知回调
						}

						@Override
						public void LoadBkComplete() {
							// A background load clears the busy flag but leaves the wait bar and
							// m_cb alone.
							m_isRun = false;
						}

						@Override
						public void SaveImageComplete(Bitmap bmp) {
							m_cb.SaveImageComplete(bmp);
						}
					});
					//设置内容图片框
					m_view.SetItemFrame(2, 15, m_resShadow);
					//创建内容视图
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(showW, showH);
					rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					// Id used by the arrows' LEFT_OF and RIGHT_OF rules.
					m_view.setId(8888);//相对布局用
					m_view.setLayoutParams(rl);
					m_viewFr.addView(m_view);
					//添加箭头
					m_viewFr.addView(m_arrowL);
					m_viewFr.addView(m_arrowR);
					//设置选中项
					if (m_resInfo != null) {
						//判断资源是否存在于m_resArr中
						int len = m_resCore.m_resArr.size();
						for (int i = 0; i < len; i++) {
							if (m_resCore.m_resArr.get(i) == m_resInfo) {
								m_resCore.SetSelect(i);
								break;
							}
						}
					} else {
						// With no earlier choice the first list entry becomes the default, so the
						// list must not be empty here.
						m_resInfo = m_resCore.m_resArr.get(0);
						m_resCore.SetSelect(0);
					}
					// The background is set before the images.
					m_view.SetBk(m_resInfo);
					m_view.SetImages(m_infos);
				}
			});
		}
	}

	/**
	 * List listener; it acts only when the tapped entry differs by identity from the current
	 * background.
	 */
	private ResList.SelectItem m_myIf = new ResList.SelectItem() {
		@Override
		public void SetSelItem(int index) {
			ResInfo temp = m_resCore.m_resArr.get(index);
			if(temp != m_resInfo)
			{
				m_resInfo = temp;
				m_resCore.SetSelect(index);
				m_view.SetBk(m_resInfo);
			}
		}
	};

	//设置外部背景并取消列表选中
	public void SetBk(ResInfo info)
	{
		if(m_view != null)
		{
			m_resCore.CancelSelect();
			m_resInfo = info;
			m_view.SetBk(m_resInfo);
		}
	}

	@Override
	public void SaveImage() {
		// Needs a loaded view and no running task; the frame is emptied and the result comes back
		// through SaveImageComplete.
		if(!m_isRun && m_view != null)
		{
			m_isRun = true;
			m_frame.removeAllViews();
			m_waitBar.setVisibility(View.VISIBLE);
			m_view.GetImage();
		}
	}

	@Override
	public void ClearAll() {
		if(m_frame != null)
		{
			m_frame.removeAllViews();
		}
		if(m_viewFr != null)
		{
			m_viewFr.removeAllViews();
		}
		if(m_view != null)
		{
			m_view.ClearAll();
			m_view = null;
		}
	}
}
