/*
 * Keeps decoded bitmaps and a list of cell rectangles from RandomLayout, both in output-pixel
 * coordinates, and draws each bitmap scaled to cover its cell and clipped to it. setImages must
 * come first: it decodes on a worker thread, then on the main thread stores mBmps, lays out,
 * starts ShakeSensor and registers the shake callback. After that, shakes, setOutputSize and
 * updatePuzzlesLayout re-run the layout, and createBitmap renders the same drawing at output size
 * on a worker thread. clear unregisters the sensor and recycles the bitmaps.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.garmevio.foodcamera.beauty.RandomLayout;
import cn.garmevio.foodcamera.beauty.RotationImg;

import java.util.ArrayList;

/**
 * 手摇拼图：图片按RandomLayout随机分格排列（格间留空），摇动手机或调用updatePuzzlesLayout换一种排列。
 * 排列在输出尺寸下计算，显示时按视图大小缩放，createBitmap按输出尺寸绘制。
 */
public class PuzzlesView extends View
{
	public static interface OnShakeListener
	{
		public void onShake();
	}

	public static interface OnInitializeListener
	{
		public void onInitializeComplete();
	}

	public static interface OnCreateBitmapCompleteListener
	{
		public void onCreateBitmapComplete(Bitmap bitmap);
	}

	/**
	 * Bounds for mZoom, in percent, enforced by zoomPic.
	 */
	private static final int MIN_ZOOM = 50;
	private static final int MAX_ZOOM = 200;

	/**
	 * Layout rectangles and createBitmap use these output sizes, while onDraw scales them to the
	 * view.
	 */
	private int mOutW = 640;
	private int mOutH = 640;
	/** 格内图片相对铺满格子时的缩放百分比 */
	private int mZoom = 100;
	private Bitmap[] mBmps;
	private ArrayList<Rect> mRects = new ArrayList<Rect>();
	/**
	 * True while a decode or render thread runs; the shake callback checks it, so a shake does not
	 * change the layout mid-work.
	 */
	private boolean mWorking = false;
	private OnShakeListener mOnShakeListener;
	/**
	 * Posts results back to the main thread, where the view and its listeners may be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private ShakeSensor.OnShakeListener mSensorListener = new ShakeSensor.OnShakeListener()
	{
		@Override
		public void onShake()
		{
			// Shakes before the images are loaded, or while working, are dropped. The outer
			// listener only hears about shakes that actually changed the layout.
			if(mBmps != null && !mWorking)
			{
				updatePuzzlesLayout();
				if(mOnShakeListener != null)
				{
					mOnShakeListener.onShake();
				}
			}
		}
	};

	public PuzzlesView(Context context)
	{
		super(context);
	}

	public void setOnShakeListener(OnShakeListener l)
	{
		mOnShakeListener = l;
	}

	/**
	 * Synchronized like updatePuzzlesLayout, clear and the createBitmap render, so the size cannot
	 * change halfway through drawing an output bitmap.
	 */
	public synchronized void setOutputSize(int width, int height)
	{
		mOutW = width;
		mOutH = height;
		// Before images exist there is nothing to lay out; setImages lays out with the new size
		// once decoding ends.
		if(mBmps != null)
		{
			updatePuzzlesLayout();
		}
	}

	/**
	 * 在后台线程解码（按输出尺寸缩小、按rotation旋转），完成后在UI线程排列、通知所在的PuzzlesFrame和listener。
	 * 无法解码的图片被略过。
	 */
	public void setImages(final RotationImg[] images, final OnInitializeListener listener)
	{
		mWorking = true;
		// Read now, on the calling thread, so a later setOutputSize does not change how these
		// images are sampled.
		final int maxSide = Math.max(mOutW, mOutH);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList<Bitmap> list = new ArrayList<Bitmap>();
				for(RotationImg img : images)
				{
					Bitmap bmp = decode(img, maxSide);
					if(bmp != null)
					{
						list.add(bmp);
					}
				}
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Only bitmaps that decoded are kept, so mBmps can be shorter than images,
						// or empty.
						mBmps = list.toArray(new Bitmap[list.size()]);
						mWorking = false;
						updatePuzzlesLayout();
						ShakeSensor.start(getContext());
						ShakeSensor.addShakeListener(mSensorListener);
						// A PuzzlesFrame parent is told before the caller's listener.
						if(getParent() instanceof PuzzlesFrame)
						{
							((PuzzlesFrame)getParent()).onInitialize();
						}
						if(listener != null)
						{
							listener.onInitializeComplete();
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap decode(RotationImg img, int maxSide)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(img.pic, opts);
		// The first decode only fills outWidth and outHeight; a missing or non-image file leaves
		// them non-positive, and null is returned.
		int side = Math.max(opts.outWidth, opts.outHeight);
		if(side <= 0)
		{
			return null;
		}
		opts.inJustDecodeBounds = false;
		// Down-samples by the whole ratio of the longer side: a 3000-pixel side with maxSide 640
		// gives 3000/640 = 4, so that side decodes at about 750. Sides at or below maxSide decode
		// at full size.
		opts.inSampleSize = side > maxSide ? side / maxSide : 1;
		Bitmap bmp = BitmapFactory.decodeFile(img.pic, opts);
		if(bmp != null && img.rotation % 360 != 0)
		{
			Matrix m = new Matrix();
			m.setRotate(img.rotation);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			// createBitmap may hand back the source itself; recycling only a different bitmap
			// keeps the returned one usable.
			if(rotated != bmp)
			{
				bmp.recycle();
			}
			bmp = rotated;
		}
		return bmp;
	}

	/**
	 * 重新随机排列。格数与图片数不同时（RandomLayout未找到相同格数），图片依次循环填满各格。
	 */
	public synchronized void updatePuzzlesLayout()
	{
		// Cleared first, so an empty image set leaves no cells and the view draws only white.
		mRects.clear();
		if(mBmps != null && mBmps.length > 0)
		{
			RandomLayout layout = new RandomLayout();
			layout.setWidth(mOutW);
			layout.setHeight(mOutH);
			// Asks for as many cells as there are bitmaps, laid out in mOutW x mOutH space.
			mRects = layout.createRandomLayout(mBmps.length);
		}
		invalidate();
	}

	/**
	 * step为正放大格内图片，为负缩小，百分比在50到200之间
	 */
	public void zoomPic(int step)
	{
		// Clamped: from 190 a step of 20 gives 200, not 210; from 60 a step of -20 gives 50.
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom + step));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mBmps != null && getWidth() > 0 && getHeight() > 0)
		{
			canvas.save();
			// Maps output coordinates to the view: a 320x320 view showing a 640x640 output draws
			// at 0.5 in both directions.
			canvas.scale((float)getWidth() / mOutW, (float)getHeight() / mOutH);
			drawPuzzles(canvas);
			canvas.restore();
		}
	}

	private void drawPuzzles(Canvas canvas)
	{
		// White fill first, so the gaps between cells show white.
		canvas.drawColor(Color.WHITE);
		int len = mBmps.length;
		if(len == 0)
		{
			return;
		}
		for(int i = 0; i < mRects.size(); i++)
		{
			Rect rc = mRects.get(i);
			// Modulo reuses bitmaps when there are more cells than bitmaps: with 3 bitmaps, cell 3
			// draws bitmap 0.
			Bitmap bmp = mBmps[i % len];
			if(bmp == null || bmp.isRecycled() || rc.width() <= 0 || rc.height() <= 0)
			{
				continue;
			}
			// 铺满格子后再按mZoom缩放，居中，超出格子的部分裁掉
			float scale = Math.max((float)rc.width() / bmp.getWidth(), (float)rc.height() / bmp.getHeight()) * mZoom / 100f;
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			// Moves the centre of the scaled bitmap onto the cell centre.
			m.postTranslate(rc.exactCenterX() - bmp.getWidth() * scale / 2f, rc.exactCenterY() - bmp.getHeight() * scale / 2f);
			canvas.save();
			canvas.clipRect(rc);
			canvas.drawBitmap(bmp, m, mPaint);
			canvas.restore();
		}
	}

	/**
	 * 在后台线程按输出尺寸绘制当前排列，在UI线程回调
	 */
	public void createBitmap(final OnCreateBitmapCompleteListener listener)
	{
		mWorking = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap out = null;
				// Locks the view so the layout, the size and the bitmaps cannot change during the
				// render; the result is null when no images are loaded.
				synchronized(PuzzlesView.this)
				{
					if(mBmps != null)
					{
						out = Bitmap.createBitmap(mOutW, mOutH, Bitmap.Config.ARGB_8888);
						drawPuzzles(new Canvas(out));
					}
				}
				final Bitmap result = out;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mWorking = false;
						if(listener != null)
						{
							listener.onCreateBitmapComplete(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * After this, onDraw draws nothing because mBmps is null; setImages must be called again to
	 * show pictures.
	 */
	public synchronized void clear()
	{
		ShakeSensor.removeShakeListener(mSensorListener);
		ShakeSensor.stop();
		if(mBmps != null)
		{
			for(Bitmap bmp : mBmps)
			{
				if(bmp != null && !bmp.isRecycled())
				{
					bmp.recycle();
				}
			}
			mBmps = null;
		}
		mRects.clear();
	}
}
