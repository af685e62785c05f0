/*
 * Pages through five introduction images, each with a matching number image. Taps and leftward
 * flings advance, and rightward flings go back. show is the only place index changes, and it
 * ignores targets outside the arrays, so moving past either end does nothing. The end button shows
 * only on the last image and closes the screen.
 */
package cn.garmevio.foodcamera.set.show;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;

/**
 * 功能介绍：五张介绍图，点按或左滑看下一张，右滑回上一张；最后一张的按钮结束。
 * Started on the first run and from the settings page.
 */
public class ImageSwitcher extends Activity {

	/**
	 * PICTURES and NUMBERS are parallel: entry i of each is shown together, so both must have the
	 * same length.
	 */
	private static final int[] PICTURES = { R.drawable.showpp01, R.drawable.showpp02, R.drawable.showpp03,
			R.drawable.showpp04, R.drawable.showpp05 };
	private static final int[] NUMBERS = { R.drawable.shownum01, R.drawable.shownum02, R.drawable.shownum03,
			R.drawable.shownum04, R.drawable.shownum05 };
	private int index = 0;
	private ImageView showImg;
	private ImageView showNum;
	private Button endButton;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_show03_layout);
		showImg = (ImageView) findViewById(R.id.showimg);
		showNum = (ImageView) findViewById(R.id.shownum);
		endButton = (Button) findViewById(R.id.showbtnfor03);
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector receive the rest of the gesture and
				// report taps and flings.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				show(index + 1);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative velocityX is a finger moving left and shows the next image; e.g. at
				// index 4 a left fling asks for 5, which show ignores.
				show(velocityX < 0 ? index + 1 : index - 1);
				return true;
			}
		});
		showImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		show(0);
	}

	private void show(int i) {
		if (i < 0 || i >= PICTURES.length) {
			return;
		}
		index = i;
		showImg.setImageResource(PICTURES[i]);
		showNum.setImageResource(NUMBERS[i]);
		endButton.setVisibility(i == PICTURES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
