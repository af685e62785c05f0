/*
 * A loading panel: a three-frame FrameAnimation centred at the top, with a white text label below
 * it. Each frame change rewrites the label as the loading string plus a dot suffix chosen by the
 * frame index. play, stop and clear pass straight through to the animation.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

public class Loading extends RelativeLayout {
	private TextView mTxLoading;
	private String mStrLoading = "loading";
	private FrameAnimation mAnimationView;
	private FrameAnimation.OnEnterFrameListener mOnEnterFrameListener = new FrameAnimation.OnEnterFrameListener(){
		@Override
		public void onEnterFrame(int frame) {
			// frame % 3 picks how much of "..." to drop: frame 0 keeps three dots, frame 1 keeps
			// two and frame 2 keeps one.
			if(mStrLoading != null){
				final int index = frame % 3;
				String strText = mStrLoading + "...".substring(index);
				mTxLoading.setText(strText);
			}
		}
	};

	public Loading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public Loading(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		this.setBackgroundResource(R.drawable.frame_loading_bg);
		RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margin.addRule(CENTER_HORIZONTAL);
		mAnimationView = new FrameAnimation(context);
		// Scaling stays off, so this padding adds to the animation's measured height: the largest
		// frame plus 39 pixels before conversion.
		mAnimationView.setPadding(0, Utils.getRealPixel(31), 0, Utils.getRealPixel(8));
		mAnimationView.addFrame(R.drawable.frame_loading_f1, 600);
		mAnimationView.addFrame(R.drawable.frame_loading_f2, 600);
		mAnimationView.addFrame(R.drawable.frame_loading_f3, 600);
		mAnimationView.setOnEnterFrameListener(mOnEnterFrameListener);
		// The id 1 lets the label's BELOW rule refer to this view.
		mAnimationView.setId(1);
		addView(mAnimationView, margin);
		margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margin.addRule(CENTER_HORIZONTAL);
		margin.addRule(BELOW, 1);
		// The label stays empty until setLoadingText is called or the first frame tick arrives.
		mTxLoading = new TextView(context);
		mTxLoading.setTextColor(Color.WHITE);
		mTxLoading.setTextSize(25.0f);
		addView(mTxLoading, margin);
	}

	public void setLoadingText(String strText){
		// Null is ignored, so the listener's mStrLoading never becomes null. The new text shows
		// without dots until the next frame.
		if(strText != null){
			mStrLoading = strText;
			mTxLoading.setText(strText);
		}
	}

	public void play(){
		mAnimationView.play();
	}

	public void stop(){
		mAnimationView.stop();
	}

	/**
	 * Recycles and drops the frames. A later play finds no frames and does nothing, because the
	 * frames are not reloaded.
	 */
	public void clear(){
		mAnimationView.clear();
	}
}
