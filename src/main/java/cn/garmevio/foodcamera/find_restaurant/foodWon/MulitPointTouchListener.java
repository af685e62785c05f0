/*
 * Turns touch events into translations and scales of one image matrix that is written back to the
 * view after every event. Each gesture starts from a snapshot in savedMatrix: ACTION_DOWN takes it
 * and enters DRAG, a second finger more than 10 px away takes it again and enters ZOOM around the
 * two fingers' midpoint, and each move resets matrix to the snapshot and applies the total offset
 * or distance ratio since then. Lifting any finger sets NONE, so the remaining finger does not
 * drag until a new ACTION_DOWN.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 单指拖动、双指缩放图片。
 * Works on the ImageView's image matrix, so the view is switched to ScaleType.MATRIX.
 */
public class MulitPointTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	public MulitPointTouchListener(ImageView imageView) {
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Starts from the view's current matrix, so the first touch does not make the image jump.
		matrix.set(imageView.getImageMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// 两指太近时不算缩放
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at the second touch and 150 px now give scale
					// 1.5 against the snapshot, so scales never compound from move to move.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
