/*
 * Runs one puzzle mode inside a host FrameLayout: a square PuzzlesFrame with a row of change,
 * shrink and enlarge buttons beneath it. SetImages waits until the host has been laid out, sizes
 * the square to fit, builds the views and loads the images, keeping the wait bar visible until
 * loading finishes. SaveImage removes the views and asks PuzzlesFrame for a bitmap, which it
 * passes to the Callback. m_isRun, inherited from BasePage, blocks the buttons and new load or
 * save requests while an operation is in progress.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.garmevio.ActivityImage.ImageInfo;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.TongJiInfo;

import tian.PhotoFactory.ShareData;
import tian.utils.ImageButton;

public class WagPage extends BasePage
{
	private Context m_context;
	private PuzzlesFrame m_view;
	private ImageInfo[] m_infos;
	/**
	 * Passed to setOutputSize as the size of the saved and previewed image.
	 */
	private final int OUTPUT_W;
	private final int OUTPUT_H;
	private FrameLayout m_frame;
	private View m_waitBar;
	private Callback m_cb;

	private ImageButton m_changeBtn;
	private ImageButton m_addBtn;
	private ImageButton m_reduceBtn;
	private FrameLayout m_btnList;
	/**
	 * The gap between the puzzle and the buttons; it is also taken off the available height.
	 */
	private int SPACE;


	public WagPage(Context context, FrameLayout frame, View waitBar, Callback cb)
	{
		OUTPUT_W = 640;
		OUTPUT_H = 640;
		m_context = context;
		m_frame = frame;
		m_waitBar = waitBar;
		m_cb = cb;

		//--------------手摇拼图按钮--------------
		//更换
		m_changeBtn = new ImageButton(m_context);
		m_changeBtn.SetButtonImage(new Integer(R.drawable.picturemerge_change_out), new Integer(R.drawable.picturemerge_change_over));
		m_changeBtn.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clicks are ignored while images are loading or being saved.
					if(!m_isRun)
						m_view.updateLayout();
				}
			}
		);
		//拉大
		m_addBtn = new ImageButton(m_context);
		m_addBtn.SetButtonImage(new Integer(R.drawable.picturemerge_add_out), new Integer(R.drawable.picturemerge_add_over));
		m_addBtn.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The enlarge and shrink buttons pass +15 and -15 to zoomPic.
					if(!m_isRun)
						m_view.zoomPic(15);
				}
			}
		);
		//缩小
		m_reduceBtn = new ImageButton(m_context);
		m_reduceBtn.SetButtonImage(new Integer(R.drawable.picturemerge_decrease_out), new Integer(R.drawable.picturemerge_decrease_over));
		m_reduceBtn.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!m_isRun)
						m_view.zoomPic(-15);
				}
			}
		);

		SPACE = (int)(10f * ShareData.m_scale);
	}

	@Override
	public void SetImages(ImageInfo[] infos)
	{
		TongJiInfo.writeToFile("拼图/手摇拼图");
		if(!m_isRun)
		{
			m_infos = infos;
			m_isRun = true;
			m_waitBar.setVisibility(View.VISIBLE);
			// Posting defers the work until the host has been laid out, so getWidth and getHeight
			// return real sizes.
			m_frame.post(
				new Runnable()
				{
					public void run()
					{
						int maxW, maxH, showW, showH;

						//图片显示的尺寸
						maxW = m_frame.getWidth();
						int btnH = m_changeBtn.getHeight();
						// Before the first layout the button has height 0, so it is measured here
						// to find how much space the button row needs.
						if(btnH == 0)
						{
							m_changeBtn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							btnH = m_changeBtn.getMeasuredHeight();
						}
						maxH = m_frame.getHeight() - btnH - SPACE;
						// When the host is as wide as the screen is tall, the screen-size
						// difference moves from width to height. With a 720 x 1280 screen, a frame
						// 1280 wide and 600 high, btnH 80 and SPACE 15: maxW = 1280 - 560 = 720
						// and maxH = 505 + 560 = 1065.
						if(m_frame.getWidth() == ShareData.m_screenHeight)
						{
							maxW += ShareData.m_screenWidth - ShareData.m_screenHeight;
							maxH += ShareData.m_screenHeight - ShareData.m_screenWidth;
						}

						PLog.out("tian", "[WagPage][SetImages] view maxW:" + maxW + " maxH:" + maxH);
						//按视图比例来显示
						float scale = (float)1;
						//以w为基准, 计算出h, h超出范围的话, 再反过来以h为基准
						showW = maxW;
						showH = (int)((float)showW / scale);
						// With scale 1 the view is square: for maxW 720 and maxH 600, showH first
						// becomes 720, which is too tall, so both sides become 600.
						if(showH > maxH)
						{
							showH = maxH;
							showW = (int)((float)showH * scale);
						}



						LinearLayout fr = new LinearLayout(m_context);
						fr.setOrientation(LinearLayout.VERTICAL);
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						fl.gravity = Gravity.CENTER;
						fl.bottomMargin = SPACE;
						fr.setLayoutParams(fl);

						m_view = new PuzzlesFrame(m_context);
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(showW, showH);
						m_view.setLayoutParams(ll);
						fr.addView(m_view);

						// The button row is built once and reused, so its margins come from the
						// showW of the first call. With showW 600 and scale 1.5, the change button
						// sits 60 from the left, the enlarge button 60 from the right and the
						// shrink button 90 + 60 = 150 from the right, just left of the enlarge
						// button.
						if(m_btnList == null)
						{
							m_btnList = new FrameLayout(m_context);
							LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							m_btnList.setLayoutParams(ll1);

							FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							fl1.gravity = Gravity.LEFT;
							fl1.leftMargin = (int)(showW * 0.1);

							m_changeBtn.setLayoutParams(fl1);
							m_btnList.addView(m_changeBtn);


							fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							fl.gravity = Gravity.RIGHT;
							fl.rightMargin = (int)(60f * ShareData.m_scale + showW * 0.1);

							m_reduceBtn.setLayoutParams(fl);
							m_btnList.addView(m_reduceBtn);


							fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							fl.gravity = Gravity.RIGHT;
							fl.rightMargin = (int)(showW * 0.1);
							m_addBtn.setLayoutParams(fl);
							m_btnList.addView(m_addBtn);
						}

						// m_btnList must have no parent here; ClearAll detaches it so it can be
						// added again.
						fr.addView(m_btnList);


						m_frame.addView(fr);
						//保存图片及预览的输出尺寸
						m_view.setOutputSize(OUTPUT_W, OUTPUT_H);
						// The output size is set before setImages is called.
						m_view.setImages(ChangeType(m_infos),
							new PuzzlesView.OnInitializeListener()
							{
								@Override
								public void onInitializeComplete()
								{
									// Loading is finished: the buttons are enabled again and the
									// host is told.
									m_isRun = false;
									m_waitBar.setVisibility(View.GONE);
									m_cb.LoadImagesComplete();
								}
							}
						);
					}
				}
			);
		}
	}

	/**
	 * Each m_obj is cast to String, so every ImageInfo must hold an image path; its rotation is
	 * copied unchanged.
	 */
	private RotationImg[] ChangeType(ImageInfo[] infos)
	{
		int len = infos.length;
		RotationImg[] re = new RotationImg[len];
		for(int i = 0; i < len; i++)
		{
			re[i] = new RotationImg();
			re[i].pic = (String)infos[i].m_obj;
			re[i].rotation = infos[i].m_rotate;
		}
		return re;
	}

	@Override
	public void SaveImage()
	{
		if(!m_isRun && m_view != null)
		{
			m_isRun = true;

			// The on-screen views are removed before rendering, and m_isRun is set, so a second
			// save is ignored.
			m_frame.removeAllViews();
			m_waitBar.setVisibility(View.VISIBLE);


			m_view.createBitmap(
					new PuzzlesView.OnCreateBitmapCompleteListener()
					{
						@Override
						public void onCreateBitmapComplete(Bitmap bitmap)
						{
							// Nothing in this callback clears m_isRun or hides the wait bar.
							m_cb.SaveImageComplete(bitmap);
						}
					}
			);
		}
	}

	@Override
	public void ClearAll()
	{
		if(m_frame != null)
			m_frame.removeAllViews();
		if(m_view != null)
		{
			m_view.clear();
			m_view = null;
		}
		// Clears every child of the button row's parent, which detaches m_btnList so the next
		// SetImages can add it to a new container.
		if(m_btnList != null && m_btnList.getParent() != null)
		{
			((ViewGroup)m_btnList.getParent()).removeAllViews();
		}
	}

}
