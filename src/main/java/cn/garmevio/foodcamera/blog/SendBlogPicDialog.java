/*
 * Shows a full-width panel pinned to the bottom-left of the screen on a translucent background,
 * offering three picture sources. Each button calls a method on the static PocoCBeautyMain.main
 * instance, so that activity must already exist; this panel does not finish itself.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;

public class SendBlogPicDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendblog_pic);

		// The display width sets the window width so the panel spans the screen.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.drawable.translucent);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		lp.width = width;
		window.setAttributes(lp);

		findViewById(R.id.sendblog_pic_takepicture).setOnClickListener(onClick);
		findViewById(R.id.sendblog_pic_puzzle).setOnClickListener(onClick);
		findViewById(R.id.sendblog_pic_imagebeauty).setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sendblog_pic_takepicture:
				PocoCBeautyMain.main.mainToCamera();
				break;
			case R.id.sendblog_pic_puzzle:
				PocoCBeautyMain.main.onMainPuzzles();
				break;
			case R.id.sendblog_pic_imagebeauty:
				PocoCBeautyMain.main.onMainBeautify();
				break;
			}
		}
	};
}
