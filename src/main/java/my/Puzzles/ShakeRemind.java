/*
 * Shows an overlay with a looping four-frame animation that starts as soon as the view is built.
 * show makes it visible and schedules an automatic hide after a delay. hide either fades it out
 * over one second or removes it at once. mAnimating stops a fade from being restarted while one is
 * running, and the listener makes the view GONE when the fade ends.
 */
package my.Puzzles;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.FrameAnimation;
import cn.garmevio.foodcamera.beauty.Utils;

public class ShakeRemind extends RelativeLayout {
	private FrameAnimation mAnimationView;

    private Handler mHandler = new Handler();
    /**
     * A timed hide always fades instead of vanishing.
     */
    private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide(true);
		}
	};
	private boolean mAnimating = false;
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimating = false;
			// fillAfter keeps the fade's final zero alpha applied, so it must be cleared, or the
			// view would stay invisible the next time it is shown.
			clearAnimation();
            setVisibility(GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};
	
	private void initialize(Context context) {
        setBackgroundResource(R.drawable.photofactory_shakeanimation_bg);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mAnimationView = new FrameAnimation(context);
        mAnimationView.setPadding(Utils.getRealPixel(40), Utils.getRealPixel(10), 0, 0);
		// One cycle lasts 100 + 200 + 100 + 200 = 600 ms.
		mAnimationView.addFrame(R.drawable.photofactory_shakeanimation_f1, 100);
		mAnimationView.addFrame(R.drawable.photofactory_shakeanimation_f2, 200);
		mAnimationView.addFrame(R.drawable.photofactory_shakeanimation_f3, 100);
		mAnimationView.addFrame(R.drawable.photofactory_shakeanimation_f4, 200);
		addView(mAnimationView, params);
        mAnimationView.play();
	}
	
	public ShakeRemind(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public ShakeRemind(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public ShakeRemind(Context context) {
		super(context);
		initialize(context);
	}
	
	public void play() {
		mAnimationView.play();
	}
	
	public void stop() {
		mAnimationView.stop();
	}
	
	public void show(int delay) {
        setVisibility(VISIBLE);
		// Cancels any pending hide, so each call restarts the countdown instead of stacking hides.
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, delay);
	}
	
	public void hide(boolean anim) {
        // A second animated hide during a running fade falls through to the immediate branch
        // below.
        if(anim && !mAnimating) {
        	mAnimating = true;
        	AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        	alphaAnim.setDuration(1000);
            alphaAnim.setFillBefore(true);
            alphaAnim.setFillAfter(true);
            alphaAnim.setAnimationListener(mAnimationListener);
            startAnimation(alphaAnim);
        } else {
        	mHandler.removeCallbacks(mHideRunnable);
        	clearAnimation();
        	setVisibility(GONE);
        }

	}
}
