/*
 * Draws the zoom slider ball centred across the view. Its centre sits at currentY, clamped between
 * CameraMain's bounds; CameraMain moves currentY and redraws.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import cn.garmevio.foodcamera.R;

/**
 * 变焦滑块：在CameraMain.drawHeightMin与drawHeightMax之间画出滑球，currentY为滑球中心。
 * 触摸由CameraMain处理，起始位置在最下端（不变焦）。
 */
public class DrawView extends View {

	public float currentY;
	private Bitmap mBall;

	public DrawView(Context context) {
		super(context);
		mBall = BitmapFactory.decodeResource(getResources(), R.drawable.camera_seekbar_progress_ball);
		currentY = CameraMain.drawHeightMax;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBall != null) {
			// For example, with min 100 and max 400, currentY 450 draws at 400.
			float y = Math.max(CameraMain.drawHeightMin, Math.min(currentY, CameraMain.drawHeightMax));
			canvas.drawBitmap(mBall, (getWidth() - mBall.getWidth()) / 2f, y - mBall.getHeight() / 2f, null);
		}
	}
}
