package my.PickImages;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A badge: a background picture with a number centred on it. Padding set by the caller moves the
 * badge in from the corner it is pinned to.
 */
public class ImageAndText extends FrameLayout {
	private TextView mText;

	public ImageAndText(Context context, int bgRes, String text) {
		super(context);
		ImageView bg = new ImageView(context);
		bg.setImageResource(bgRes);
		addView(bg, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(14);
		mText.setGravity(Gravity.CENTER);
		mText.setText(text);
		addView(mText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setStrOfText(int num) {
		mText.setText(String.valueOf(num));
	}
}
