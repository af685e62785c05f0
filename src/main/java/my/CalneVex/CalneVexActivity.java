/*
 * Hosts the tilt-shift blur page: a CalneVexFrame with the beauty_calnevex bar pinned to its
 * bottom. Control changes are forwarded to the frame, and syncControls reads the frame's
 * CalneVexView back into the radio buttons, blur switch and seek bar. setImage loads a picture and
 * must run before onSave. mSaving blocks a second save and blocks cancel until the next setImage.
 */
package my.CalneVex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;

/**
 * 微距（移轴模糊）页，由PocoCBeautyMain托管。CalneVexFrame显示图片，下方的beauty_calnevex控制条：
 * 线性/圆形、模糊程度、过渡宽度；确定时导出全尺寸结果交给PocoCBeautyMain.onCalneVexComplete，取消返回美化页。
 */
public class CalneVexActivity extends Activity
{
	/** CalneVexFrame把图片放在id为2的控件上方 */
	private static final int ID_CONTROL_BAR = 2;

	private CalneVexFrame mFrame;
	private SeekBar mSeekBar;
	private RadioButton mLinear;
	private RadioButton mCircle;
	private CompoundButton mBlur;
	/**
	 * True from the start of an export until the next setImage, so repeated confirm taps start
	 * only one export and cancel is ignored meanwhile.
	 */
	private boolean mSaving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mFrame = new CalneVexFrame(this);
		// The frame is passed as parent only so the bar gets RelativeLayout params; it is attached
		// by hand below with its own bottom-aligned params.
		View bar = getLayoutInflater().inflate(R.layout.beauty_calnevex, mFrame, false);
		// The id is set before the bar is added, since the frame lays the picture out relative to
		// it.
		bar.setId(ID_CONTROL_BAR);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mFrame.addView(bar, lp);
		setContentView(mFrame);

		// These lookups only work after setContentView, because the ids live inside the inflated
		// bar.
		mSeekBar = (SeekBar)findViewById(R.id.beauty_calnevex_seekbar);
		mLinear = (RadioButton)findViewById(R.id.beauty_calnevex_linear);
		mCircle = (RadioButton)findViewById(R.id.beauty_calnevex_circle);
		mBlur = (CompoundButton)findViewById(R.id.beauty_calnevex_blur);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// syncControls calls setProgress, which also fires this callback with fromUser
				// false; the guard keeps that echo from being sent back to the frame.
				if(fromUser)
				{
					// Sends the position as a fraction of the bar, e.g. progress 30 with max 100
					// gives 0.3.
					mFrame.onOuterTrackBar((float)progress / seekBar.getMax());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				mFrame.onOuterTrackBarUp();
			}
		});
		mLinear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFrame.onLinearClick();
				// The frame may change more than the mode, so every control is read back from the
				// view.
				syncControls();
			}
		});
		mCircle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFrame.onCircleClick();
				syncControls();
			}
		});
		mBlur.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checked means the strong blur, which syncControls recognises by a blur value of
				// 6.
				if(mBlur.isChecked())
				{
					mFrame.onHighBlurClick();
				}
				else
				{
					mFrame.onGeneralBlurClick();
				}
			}
		});
	}

	/**
	 * 控制条跟随视图的当前模式、模糊程度和过渡宽度
	 */
	private void syncControls()
	{
		CalneVexView view = mFrame.mCalneVexView;
		mLinear.setChecked(view.getMode() == CalneVexProcess.MODE_LINEAR);
		// Any mode other than linear counts as circle, so exactly one button ends up checked.
		mCircle.setChecked(view.getMode() != CalneVexProcess.MODE_LINEAR);
		mBlur.setChecked(view.getBlurVal() == 6);
		// 视图第一次绘制之前没有过渡宽度的上限，这时不改
		float outer = view.getOuterVal();
		if(outer >= 0 && outer <= 1)
		{
			mSeekBar.setProgress((int)(outer * mSeekBar.getMax()));
		}
	}

	public void setImage(RotationImg img, int mode, int layout, int unused)
	{
		// A new image re-enables saving and cancelling.
		mSaving = false;
		mFrame.setImage(img, mode, layout);
		syncControls();
	}

	public void setImage(RotationImg img, int layout, float brightness, float contrast, float saturation, float whiteBalance, float sharpen, int unused)
	{
		mSaving = false;
		mFrame.setImage(img, layout, brightness, contrast, saturation, whiteBalance, sharpen);
		syncControls();
	}

	/**
	 * 导出全尺寸结果并返回美化页；正在处理时不响应
	 */
	public void onSave()
	{
		// A save started while the frame is still working is dropped, not queued.
		if(mSaving || mFrame.isWorking())
		{
			return;
		}
		mSaving = true;
		mFrame.createBitmap(new CalneVexView.OnCreateBitmapFinish()
		{
			@Override
			public void onCreateBitmapFinish(Bitmap bmp)
			{
				// The finished full-size bitmap goes to the beauty page, which takes over from
				// here.
				PocoCBeautyMain.main.onCalneVexComplete(bmp);
			}
		});
	}

	/** 控制条“确定”按钮(android:onClick) */
	public void onConfirmClick(View v)
	{
		onSave();
	}

	/** 控制条“取消”按钮(android:onClick) */
	public void onCancelClick(View v)
	{
		if(!mSaving)
		{
			PocoCBeautyMain.main.onAdvancedAdjustCancel();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the frame's resources before the activity is torn down.
		mFrame.clear();
		super.onDestroy();
	}
}
