/*
 * Lays out a puzzle view, a snapshot overlay and a shake hint, all centred, and sizes the puzzle
 * view to 80% of the frame at the output aspect ratio. Loading goes through setImages or
 * createBitmap and ends with onInitialize, and mLoading blocks reshuffles in between. A shake or
 * updateLayout plays a sound and starts a swap animation: the overlay shows a snapshot of the
 * puzzle view shrinking away while the puzzle view grows in. clear releases the sound pool and
 * stops the hint and the puzzle view.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.RotationImg;

public class PuzzlesFrame extends RelativeLayout
{
	private PuzzlesView mPuzzlesView = null;
	
	private SoundPool mSoundPool;
	private int mSoundId;
	/**
	 * Set only once onSizeChanged has run; until then setOutputSize just stores the size, and
	 * onSizeChanged applies it.
	 */
	private boolean mInitialized = false;
	/**
	 * True from setImages or createBitmap until onInitialize; while it is set, shakes and
	 * updateLayout do nothing.
	 */
	private boolean mLoading = false;
	private ShakeRemind mShakeRemind;
	ImageView mAnimView;
	
	public PuzzlesFrame(Context context)
	{
		super(context);
		initialize(context);
	}
	
	public PuzzlesFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}
	
	protected void initialize(Context context)
	{
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		// mAnimView is added first, so RelativeLayout draws it beneath the puzzle view and the
		// hint.
		mAnimView = new ImageView(getContext());
		addView(mAnimView, layout);
		mAnimView.setVisibility(GONE);
		
		layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPuzzlesView = new PuzzlesView(context);
		addView(mPuzzlesView, layout);
		mPuzzlesView.setId(0x03);
		mPuzzlesView.setOnShakeListener(mOnShakeListener);
		mPuzzlesView.setVisibility(GONE);
		
		mShakeRemind = new ShakeRemind(context);
		layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mShakeRemind, layout);
		mShakeRemind.setVisibility(GONE);
		
		// Up to four streams on the music stream. The shake sound is loaded once here, replayed by
		// playSound and freed in clear.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		mSoundId = mSoundPool.load(getContext(), R.raw.shake, 1);
		
		mInitialized = false;
	}
	
	public void setImages(RotationImg[] images, PuzzlesView.OnInitializeListener listener)
	{
		if(mPuzzlesView != null)
		{
			mLoading = true;
			mPuzzlesView.setImages(images, listener);
		}
	}
	
	/**
	 * Requested output size; only its ratio shapes the puzzle view on screen, while the full size
	 * is passed on to the puzzle view.
	 */
	int mOutW = 0;
	int mOutH = 0;
	public void setOutputSize(int width, int height)
	{
		mOutW = width;
		mOutH = height;
		if(mInitialized)
		{
			int w;
			int h;
			// Fits the output ratio into 80% of the frame. For example, a 1000x800 frame gives
			// 800x640 and ratio1 1.25; an output of 600x800 gives ratio2 0.75, which is less than
			// 1.25, so the view becomes 480x640.
			int frameW = (int)(getWidth() * 0.8);
			int frameH = (int)(getHeight() * 0.8);
			float ratio1 = frameW / (float)frameH;
			float ratio2 = mOutW / (float)mOutH;
			if(ratio2 < ratio1)
			{
				w = (int)(frameH * ratio2);
				h = frameH;
			}
			else
			{
				w = frameW;
				h = (int)(frameW / ratio2);
			}
			
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)mPuzzlesView.getLayoutParams();
			layout.width = w;
			layout.height = h;
			layout.addRule(CENTER_IN_PARENT);
			mPuzzlesView.setLayoutParams(layout);
			mInitialized = true;
		}
		mPuzzlesView.setOutputSize(width, height);
	}

	public void createBitmap(PuzzlesView.OnCreateBitmapCompleteListener listener)
	{
		// The hint and the puzzle view are hidden, and mLoading is set so shakes are ignored while
		// the bitmap is built.
		mShakeRemind.hide(false);
		mLoading = true;
		mPuzzlesView.setVisibility(GONE);
		mPuzzlesView.createBitmap(listener);
	}

	public void updateLayout()
	{
		// Ignored while loading; otherwise it stops the hint, relays out the pieces, then plays
		// the sound and runs the swap animation.
		if(!mLoading)
		{
			if(mShakeRemind.getVisibility() != GONE)
			{
				mShakeRemind.hide(false);
			}
			mShakeRemind.stop();
			mPuzzlesView.updatePuzzlesLayout();
			
			playSound(0);
			beginAnimation();
		}
	}
	
	public void clear()
	{
		mSoundPool.release();
		
		mShakeRemind.hide(false);
		mShakeRemind.stop();
		
		mPuzzlesView.clear();
		mPuzzlesView.clearAnimation();
	}

	public void onInitialize()
	{
		// Ends the loading state, shows the puzzle view and asks the hint to show with 3000 as its
		// argument.
		mLoading = false;
		mPuzzlesView.setVisibility(VISIBLE);
		mShakeRemind.show(3000);
	}
	
	protected PuzzlesView.OnShakeListener mOnShakeListener = new PuzzlesView.OnShakeListener()
	{
		@Override
		public void onShake()
		{
			// Same effect as updateLayout except that the pieces are not relaid out here.
			if(!mLoading)
			{
				if(mShakeRemind.getVisibility() != GONE)
				{
					mShakeRemind.setVisibility(GONE);
					mShakeRemind.stop();
				}
				
				playSound(0);
				beginAnimation();
			}
		}
	};
	
	protected void playSound(int repeat)
	{
		if(mSoundPool != null)
		{
			// Half volume on both channels at normal rate; repeat is the loop count, so the
			// callers' 0 plays the sound once.
			mSoundPool.play(mSoundId, 0.5f, 0.5f, 1, repeat, 1.0f);
		}
	}
	
	protected void beginAnimation()
	{
		int width = mPuzzlesView.getWidth();
		int height = mPuzzlesView.getHeight();
		// Bitmap.createBitmap rejects zero sizes, so nothing animates before layout. The view is
		// hidden now and a runnable posted 1 ms later shows it again and starts doAnimation.
		if(width != 0 && height != 0)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mPuzzlesView.setVisibility(VISIBLE);
					doAnimation();
				}
			}, 1);
			
			mPuzzlesView.setVisibility(GONE);
		}
	}
	protected void doAnimation()
	{
		int width = mPuzzlesView.getWidth();
		int height = mPuzzlesView.getHeight();
		
		// 设置动画的view
		mAnimView.setVisibility(VISIBLE);
		// The overlay receives a full-size ARGB copy of what the puzzle view draws at this moment.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mPuzzlesView.draw(new Canvas(bmp));
		mAnimView.setImageBitmap(bmp);
		
		// 新图动画
		AnimationSet animsetIn = new AnimationSet(false);
		// The puzzle view grows from nothing to full size about its centre with an overshoot and
		// fades in over 500 ms; fill is off, so it ends in its normal state.
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, width/2, height/2);
		scale.setDuration(500);
		scale.setFillAfter(false);
		scale.setFillBefore(false);
		scale.setInterpolator(AnimationUtils.loadInterpolator(this.getContext(), android.R.anim.overshoot_interpolator));
		animsetIn.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);
		alpha.setFillAfter(false);
		alpha.setFillBefore(false);
		animsetIn.addAnimation(alpha);
		
		mPuzzlesView.startAnimation(animsetIn);
		
		// 旧图动画
		AnimationSet animsetOut = new AnimationSet(false);
		// The overlay shrinks from half size to zero while its alpha goes from 0 to 0.3. fillAfter
		// holds it at zero scale afterwards, so it stays invisible although it is still VISIBLE.
		scale = new ScaleAnimation(0.5f, 0, 0.5f, 0, width/2, height/2);
		scale.setDuration(500);
		scale.setFillAfter(true);
		scale.setFillBefore(true);
		animsetOut.addAnimation(scale);
		alpha = new AlphaAnimation(0, 0.3f);
		alpha.setDuration(500);
		alpha.setFillAfter(true);
		alpha.setFillBefore(true);
		
		animsetOut.addAnimation(alpha);
		
		mAnimView.startAnimation(animsetOut);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		int width;
		int height;
		if(mPuzzlesView != null)
		{
			float ratio1;
			float ratio2;
			
			// Same fitting as setOutputSize, applied to both the puzzle view and the overlay.
			// Before any output size is set, mOutW and mOutH are 0, so ratio2 is NaN, the
			// comparison fails and height becomes 0.
			width = (int)(w * 0.8);
			height = (int)(h * 0.8);
			ratio1 = width / (float)height;
			ratio2 = mOutW / (float)mOutH;
			if(ratio2 < ratio1)
			{
				width = (int)(height * ratio2);
			}
			else
			{
				height = (int)(width / ratio2);
			}
			
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)mPuzzlesView.getLayoutParams();
			layout.width = width;
			layout.height = height;
			layout.addRule(CENTER_IN_PARENT);
			mPuzzlesView.setLayoutParams(layout);
			
			layout = (RelativeLayout.LayoutParams)mAnimView.getLayoutParams();
			layout.width = width;
			layout.height = height;
			layout.addRule(CENTER_IN_PARENT);
			mAnimView.setLayoutParams(layout);
			
			mInitialized = true;
		}
	}

	public void zoomPic(int step)
	{
		// Hands the zoom step straight to the puzzle view.
		mPuzzlesView.zoomPic(step);
	}
}
