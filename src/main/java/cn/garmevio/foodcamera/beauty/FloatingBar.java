/*
 * A RelativeLayout holding a single black TextView, pinned to its left edge and centred
 * vertically.
 */
package cn.garmevio.foodcamera.beauty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatingBar extends RelativeLayout {
	private TextView mTxTip;

	public FloatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public FloatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public FloatingBar(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * All three constructors call this, so the child exists whether the view is inflated from XML
	 * or created in code. WRAP_CONTENT lets the text size itself.
	 */
	public void initialize(Context context) {
		RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		margin.addRule(CENTER_VERTICAL);
		margin.addRule(ALIGN_PARENT_LEFT);
		mTxTip = new TextView(context);
		mTxTip.setTextColor(Color.BLACK);
		addView(mTxTip, margin);

	}
}
