/*
 * Long-image page that stacks the chosen images vertically into one bitmap. The constructor sets
 * the maximum output height from the heap limit and builds the zoom button and a truncation toast.
 * SetImages defers work until after layout, reads each image's size without decoding its pixels,
 * keeps only the leading images whose scaled heights fit, then creates a SpliceView with the zoom
 * button on top. SaveImage empties the frame and asks the view to draw the result, which arrives
 * through SaveImageComplete.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garmevio.ActivityImage.ImageInfo;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PLog;
import cn.garmevio.foodcamera.beauty.TongJiInfo;

import tian.PhotoFactory.ShareData;

/**
 * 图片拼接
 *
 * */
public class JoinPage extends BasePage
{
	private ImageInfo[] m_infos;

	private SpliceView m_view;

	/**
	 * Width every image is scaled to; the height estimate in SetImages uses the same 440.
	 */
	private final int MAX_WIDTH = 440;
	private int MAX_HEIGHT;
	private Context m_context;//上下文
	private FrameLayout m_frame;//视图容器
	private View m_waitBar;//等待条
	private Callback m_cb;//接口回调

	private int SPACE;

	private ZoomBtn m_zoomBtn;

	private Toast m_toast;

	public JoinPage(Context context, FrameLayout frame, View waitBar, Callback cb) {
		m_context = context;
		m_frame = frame;
		m_waitBar = waitBar;
		m_cb = cb;

		SPACE = (int)(10.0f * ShareData.m_scale);

		//***************锁定最大输出尺寸***************
		long mem = Runtime.getRuntime().maxMemory()/1024/1024;
		if(mem >= 64)
		{
			MAX_HEIGHT = 5000;
		}
		else if(mem >= 32)
		{
			MAX_HEIGHT = 3200;
		}
		else if(mem >= 24)
		{
			MAX_HEIGHT = 2200;
		}
		else
		{
			MAX_HEIGHT = 1765;
		}
		PLog.out("tian", "[JoinPage]MAX_HEIGHT : " + MAX_HEIGHT);
		//*********************************************

		//******************放大缩小按钮***************************
		m_zoomBtn = new ZoomBtn(m_context);
		m_zoomBtn.SetButtonImage(R.drawable.picturemerge_zoom_in, R.drawable.picturemerge_zoom_out);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(-2,-2);
		fl.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		fl.rightMargin = SPACE<<1;
		fl.bottomMargin = fl.rightMargin;
		m_zoomBtn.setLayoutParams(fl);
		m_zoomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ChangeState returns the new state: true selects scale 1.0, false selects 0.8.
				if(!m_isRun && m_view != null)
				{
					if(m_zoomBtn.ChangeState()) {//判断放大还是缩小
						m_view.setScale(1.0f);//放大
					}
					else
					{
						m_view.setScale(.8f);//缩小
					}
				}
			}
		});
		//*************************************
		m_toast = Toast.makeText(m_context, "图片长度超出限制，超出部分自动忽略.", Toast.LENGTH_LONG);
		m_toast.setGravity(Gravity.CENTER, 0, 0);
	}

	@Override
	public void SetImages(ImageInfo[] infos) {
		/*********************************************
		 * 统计
		 */
		TongJiInfo.writeToFile("拼图/图片拼接");

		// Repeated calls are ignored until LoadImagesComplete clears the flag.
		if(!m_isRun) {
			m_infos = infos;
			m_isRun = true;
			m_waitBar.setVisibility(View.VISIBLE);

			m_frame.post(new Runnable() {
				@Override
				public void run() {
					int showW = m_frame.getWidth() - (SPACE << 1);//实际显示宽度
					int showH = m_frame.getHeight();//实际显示高度
					// Same orientation correction as the measured size: the frame width equals the
					// screen height.
					if (m_frame.getWidth() == ShareData.m_screenHeight)//判断手机方向
					{
						showW += ShareData.m_screenWidth - ShareData.m_screenHeight;
						showH += ShareData.m_screenHeight - ShareData.m_screenWidth;
					}
					//拼图长度计算
					int total = 0;
					int len = m_infos.length;
					int number = 0;
					for (number = 0; number < len; number++) {
						String path = (String) m_infos[number].m_obj;
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Only the bounds are decoded, so outWidth and outHeight are filled
						// without loading pixels.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, opts);
						int w = opts.outWidth;
						int h = opts.outHeight;
						// A rotation by an odd multiple of 90 swaps width and height without a
						// temporary, e.g. 4,3 becomes 7,3 then 7,4 then 3,4.
						if (m_infos[number].m_rotate % 180 != 0) {
							w += h;
							h = w - h;
							w -= h;
						}
						// Height at 440 width, e.g. 880x1200 gives scale 0.5 and adds 600.
						float scale = 440.0f / w;
						total += (int) (h * scale);
						// The image that overflows is dropped. With a limit of 3200 and heights
						// 1500, 1500 and 600, the total reaches 3600 at index 2, so number becomes
						// 1 and two images are kept; the clamp keeps the first image even when it
						// alone is too tall.
						if (total > MAX_HEIGHT) {
							//超出部分忽略，至少保留第一张
							number--;
							if (number < 0) {
								number = 0;
							}
							m_toast.show();
							break;
						}
					}
					final ImageInfo[] param;
					// After a full pass without overflow, number equals len, so every image is
					// passed.
					if (number >= 0 && number < len) {
						param = new ImageInfo[number + 1];
						for (int i = 0; i < number + 1; i++) {
							param[i] = m_infos[i];
						}
					} else {
						param = m_infos;
					}
					m_view = new SpliceView(m_context, showW, showH, MAX_WIDTH, 10, new SpliceView.Callback() {
						@Override
						public void SaveImageComplete(Bitmap bmp) {
							m_cb.SaveImageComplete(bmp);
						}

						@Override
						public void LoadImagesComplete() {
							m_waitBar.setVisibility(View.GONE);
							m_cb.LoadImagesComplete();
							m_isRun = false;
						}
					});

					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(showW, showH);
					fl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					m_view.setLayoutParams(fl);
					// Index 0 keeps the view beneath the zoom button added afterwards.
					m_frame.addView(m_view, 0);
					// The button returns to its initial state for the new view.
					if (m_zoomBtn.m_state) {
						m_zoomBtn.ChangeState();
					}

					m_frame.addView(m_zoomBtn);
					m_view.SetImage(param);
				}
			});
		}
	}

	/**
	 * Two-image toggle button that reports whether it is in the expanded state.
	 */
	private class ZoomBtn extends ImageView
	{
		/**是否为展开状态*/
		public boolean m_state;
		private int m_in;
		private int m_out;

		public ZoomBtn(Context context)
		{
			super(context);
		}

		public void SetButtonImage(int in, int out)
		{
			m_in = in;
			m_out = out;
			this.setImageResource(m_in);
			m_state = false;//默认是缩小的
		}

		/**
		 * Shows the other image, flips m_state and returns the new value; from false it shows
		 * m_out and returns true.
		 */
		public Boolean ChangeState()
		{
			if(m_state)
			{
				this.setImageResource(m_in);
			}
			else
			{
				this.setImageResource(m_out);
			}

			m_state = !m_state;
			return m_state;
		}
	}


	@Override
	public void SaveImage() {
		// Needs a loaded view and no running task; the frame is emptied and the wait bar stays
		// until the result is delivered.
		if(!m_isRun && m_view != null)
		{
			m_isRun = true;
			m_frame.removeAllViews();
			m_waitBar.setVisibility(View.VISIBLE);
			m_view.DrawBitmap();
		}
	}

	@Override
	public void ClearAll() {
		if(m_frame != null)
		{
			m_frame.removeAllViews();
		}
		if(m_view != null)
		{
			m_view.Clean();
			m_view = null;
		}
	}
}
