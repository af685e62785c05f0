/*
 * Holds a single CalneVexView and turns taps and slider moves from the bar widgets into calls on
 * it, while createBitmap, isWorking, clear and the setImage methods pass straight through. Mode
 * changes use CalneVexProcess constants, and the view's outer value is read back after each one.
 * One setImage overload resets the process-wide blur state first; the other keeps it.
 */
package my.CalneVex;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.Utils;

/**
 * Hosts the CalneVexView and forwards button-bar and track-bar callbacks to it.
 */
public class CalneVexFrame extends RelativeLayout
{
	CalneVexView mCalneVexView = null;

	public CalneVexFrame(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public CalneVexFrame(Context context)
	{
		super(context);
		initialize(context);
	}

	int mOutW = 0;
	int mOutH = 0;

	protected void initialize(Context context)
	{
		//初始化布局
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Utils.getRealPixel(82));

		setBackgroundDrawable(getResources().getDrawable(R.layout.photofactory_bk));

		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The view fills the frame but is laid out above the child whose id is 2, and it takes id
		// 6 after being added.
		layoutParams.addRule(RelativeLayout.ABOVE, 2);
		mCalneVexView = new CalneVexView(context);
		addView(mCalneVexView, layoutParams);
		mCalneVexView.setId(6);
	}

	public void onLinearClick()
	{
		// Switches the mode before reading getOuterVal, so the value read belongs to the new mode.
		mCalneVexView.setMode(CalneVexProcess.MODE_LINEAR);
		setTrackBarPos(mCalneVexView.getOuterVal());

	}

	public void onCircleClick()
	{
		mCalneVexView.setMode(CalneVexProcess.MODE_CIRCLE);
		setTrackBarPos(mCalneVexView.getOuterVal());
	}

	public void onHighBlurClick()
	{
		// High blur passes 6 and general blur passes 3. 3 is also the sBlur value that
		// CalneVexProcess.reset restores.
		mCalneVexView.setBlurVal(6);
	}

	public void onGeneralBlurClick()
	{
		mCalneVexView.setBlurVal(3);
	}

	/**
	 * Called on each slider move with a fraction of the slider width; the view is asked to update
	 * only on release, in onOuterTrackBarUp.
	 */
	public void onOuterTrackBar(float precent)
	{
		mCalneVexView.setOuterVal(precent);
	}

	public void onOuterTrackBarUp()
	{
		mCalneVexView.update();
	}

	public void setTrackBarPos(float pos)
	{

	}

	public Bitmap createBitmap()
	{
		return mCalneVexView.createBitmap();
	}

	public void createBitmap(CalneVexView.OnCreateBitmapFinish listener)
	{
		mCalneVexView.createBitmap(listener);
	}

	public boolean isWorking()
	{
		return mCalneVexView.isWorking();
	}

	public void clearUI()
	{
		mCalneVexView.clearUI();
	}

	public void clear()
	{
		mCalneVexView.clear();
	}

	public void setImage(RotationImg image, int layout, float brightness, float constrast, float staturation, float whiteBalance, float sharpenRadius)
	{
		mCalneVexView.setBitmap(image, layout, brightness, constrast, staturation, whiteBalance, sharpenRadius);
	}

	/**
	 * Unlike the other overload, this resets the CalneVexProcess statics first, so shape, blur
	 * strength and most geometry go back to their defaults before the image is set.
	 */
	public void setImage(RotationImg image, int mode, int layout)
	{
		CalneVexProcess.reset();
		mCalneVexView.setBitmap(image, mode, layout);
	}

}
