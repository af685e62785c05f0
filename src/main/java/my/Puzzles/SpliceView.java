/*
 * A ScrollView holding one SpliceContent child whose measured height follows the stacked images,
 * so scrolling reveals the whole strip. SetImage decodes every path on a worker thread into
 * SpliceBmp entries sized to m_outW, then swaps the list in on the main thread and relayouts.
 * drawSplice stacks the entries top to bottom with m_gap between them; it serves both the scaled
 * on-screen content and DrawBitmap's full-size render. Both Callback methods run on the main
 * thread.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.garmevio.ActivityImage.ImageInfo;

import java.util.ArrayList;

/**
 * 图片拼接：每张图缩放到输出宽度，自上而下排列，图间留gap。
 * 预览可上下滚动，宽度为显示宽度乘以setScale的比例；DrawBitmap输出 outWidth x (各图高度之和 + 间隔)。
 */
public class SpliceView extends ScrollView
{
	public static interface Callback
	{
		public void SaveImageComplete(Bitmap bmp);

		public void LoadImagesComplete();
	}

	/**
	 * m_showW is the view width, m_outW the width every image is scaled to, and m_gap the space
	 * between images, in output pixels.
	 */
	private final int m_showW;
	private final int m_outW;
	private final int m_gap;
	private Callback m_cb;
	private float m_scale = 1.0f;
	private ArrayList<SpliceBmp> m_bmps = new ArrayList<SpliceBmp>();
	private Handler m_handler = new Handler(Looper.getMainLooper());
	private Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint m_bkPaint = new Paint();
	private SpliceContent m_content;

	public SpliceView(Context context, int showW, int showH, int outWidth, int gap, Callback cb)
	{
		super(context);
		m_showW = showW;
		m_outW = outWidth;
		m_gap = gap;
		m_cb = cb;
		m_bkPaint.setColor(Color.WHITE);
		setVerticalScrollBarEnabled(false);
		m_content = new SpliceContent(context);
		// The content is as wide as the display width; its height comes from
		// SpliceContent.onMeasure.
		addView(m_content, new FrameLayout.LayoutParams(showW, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 在后台线程解码（m_obj为图片路径，按m_rotate旋转）并缩放到输出宽度，完成后在UI线程回调LoadImagesComplete。
	 * 无法解码的图片被略过。
	 */
	public void SetImage(final ImageInfo[] infos)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList<SpliceBmp> list = new ArrayList<SpliceBmp>();
				for(ImageInfo info : infos)
				{
					SpliceBmp item = load((String)info.m_obj, info.m_rotate);
					if(item != null)
					{
						list.add(item);
					}
				}
				m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The list is replaced whole on the main thread rather than filled in
						// place, so drawing never sees a half-built list.
						m_bmps = list;
						m_content.requestLayout();
						m_content.invalidate();
						if(m_cb != null)
						{
							m_cb.LoadImagesComplete();
						}
					}
				});
			}
		}).start();
	}

	private SpliceBmp load(String path, int rotate)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Width after turning: for 90 or 270 degrees the stored height becomes the width.
		int w = rotate % 180 == 0 ? opts.outWidth : opts.outHeight;
		if(w <= 0)
		{
			return null;
		}
		opts.inJustDecodeBounds = false;
		// Samples down by whole factors: a turned width of 2000 with m_outW 640 gives 3. Widths at
		// or below m_outW decode at full size.
		opts.inSampleSize = w > m_outW ? w / m_outW : 1;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if(src == null)
		{
			return null;
		}
		Matrix m = new Matrix();
		m.setRotate(rotate);
		int rw = rotate % 180 == 0 ? src.getWidth() : src.getHeight();
		// Chosen so the turned width lands on m_outW: a sampled width of 666 gives 640/666, about
		// 0.961.
		float scale = (float)m_outW / rw;
		m.postScale(scale, scale);
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		// Recycles only when createBitmap made a new bitmap.
		if(bmp != src)
		{
			src.recycle();
		}
		SpliceBmp item = new SpliceBmp();
		item.bmp = bmp;
		item.picW = m_outW;
		// picH is derived from the bitmap's own aspect ratio with integer division, so a 641x480
		// bitmap gives 480 * 640 / 641 = 479.
		item.picH = bmp.getHeight() * m_outW / bmp.getWidth();
		return item;
	}

	/**
	 * 输出高度：各图高度之和加图间间隔
	 */
	private int getOutHeight()
	{
		// Example: heights 400, 500 and 300 with a gap of 10 give 1200 + 20 = 1220; an empty list
		// gives 0.
		int h = 0;
		for(SpliceBmp item : m_bmps)
		{
			h += item.picH;
		}
		if(m_bmps.size() > 1)
		{
			h += m_gap * (m_bmps.size() - 1);
		}
		return h;
	}

	private void drawSplice(Canvas canvas)
	{
		// White backdrop over the whole strip, so the gaps show white.
		canvas.drawRect(0, 0, m_outW, getOutHeight(), m_bkPaint);
		int y = 0;
		for(SpliceBmp item : m_bmps)
		{
			if(item.bmp != null && !item.bmp.isRecycled())
			{
				canvas.save();
				canvas.translate(0, y);
				// Stretches each bitmap to exactly picW x picH, absorbing any pixel difference
				// left by the scaling in load.
				canvas.scale((float)item.picW / item.bmp.getWidth(), (float)item.picH / item.bmp.getHeight());
				canvas.drawBitmap(item.bmp, 0, 0, m_paint);
				canvas.restore();
			}
			y += item.picH + m_gap;
		}
	}

	/**
	 * 预览宽度比例，1.0为显示宽度
	 */
	public void setScale(float scale)
	{
		m_scale = scale;
		m_content.requestLayout();
		m_content.invalidate();
	}

	/**
	 * 在后台线程按输出尺寸绘制，在UI线程回调SaveImageComplete
	 */
	public void DrawBitmap()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap out = null;
				int h = getOutHeight();
				// With no images the height is 0; no bitmap is made, and SaveImageComplete
				// receives null.
				if(h > 0)
				{
					out = Bitmap.createBitmap(m_outW, h, Bitmap.Config.ARGB_8888);
					drawSplice(new Canvas(out));
				}
				final Bitmap result = out;
				m_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(m_cb != null)
						{
							m_cb.SaveImageComplete(result);
						}
					}
				});
			}
		}).start();
	}

	public void Clean()
	{
		for(SpliceBmp item : m_bmps)
		{
			if(item.bmp != null && !item.bmp.isRecycled())
			{
				item.bmp.recycle();
			}
		}
		// A new empty list, so later draws and getOutHeight see no images.
		m_bmps = new ArrayList<SpliceBmp>();
	}

	/**
	 * 滚动内容：按显示比例绘制拼接结果，水平居中
	 */
	private class SpliceContent extends View
	{
		public SpliceContent(Context context)
		{
			super(context);
		}

		private float getDrawScale()
		{
			// Output-to-screen factor: a display width of 480 and an output width of 640 give 0.75
			// at m_scale 1.0, and 0.375 at 0.5.
			return m_showW * m_scale / m_outW;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Width is always m_showW, whatever the measure specs; height is the scaled strip, so
			// a 1220-pixel strip at 0.75 measures 915.
			setMeasuredDimension(m_showW, (int)(getOutHeight() * getDrawScale()));
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if(m_bmps.size() > 0)
			{
				float k = getDrawScale();
				canvas.save();
				// Centres horizontally: at 0.375 the strip is 240 wide on a 480 view, so it shifts
				// 120 right.
				canvas.translate((m_showW - m_outW * k) / 2f, 0);
				canvas.scale(k, k);
				drawSplice(canvas);
				canvas.restore();
			}
		}
	}
}
