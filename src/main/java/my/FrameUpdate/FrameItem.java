/*
 * Draws one cell of the frame download grid as layered children: thumbnail and title stacked in a
 * vertical holder, a status strip centred over them, and a check mark in the top right. Children
 * added later are drawn on top, so the check mark covers the strip and the strip covers the
 * thumbnail. setStatus and setProgress both only store a value and then redraw the strip from the
 * stored pair.
 */
package my.FrameUpdate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

/**
 * A cell of the download grid: thumbnail with title, a check mark when selected, and the download
 * state over the thumbnail (status 1 queued, 2 downloading with percent, 3 done, 4 failed).
 */
public class FrameItem extends FrameLayout
{
	private ImageView mThumb;
	private TextView mTitle;
	private ImageView mCheck;
	private TextView mStatus;
	/**
	 * Kept separately so isChecked does not depend on the check mark's visibility.
	 */
	private boolean mChecked = false;
	private int mStatusVal = 0;
	/**
	 * Stored even when the status is not 2, so setting the progress before the status still shows
	 * the right percent.
	 */
	private int mProgress = 0;

	public FrameItem(Context context)
	{
		super(context);

		LinearLayout holder = new LinearLayout(context);
		holder.setOrientation(LinearLayout.VERTICAL);
		addView(holder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mThumb = new ImageView(context);
		mThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 lets the thumbnail take whatever height the title leaves.
		holder.addView(mThumb, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mTitle = new TextView(context);
		mTitle.setTextSize(12);
		mTitle.setTextColor(Color.rgb(139, 16, 1));
		mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		mTitle.setSingleLine(true);
		holder.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mStatus = new TextView(context);
		mStatus.setTextSize(12);
		mStatus.setTextColor(Color.WHITE);
		// Half-transparent black, so the thumbnail stays visible under the text.
		mStatus.setBackgroundColor(0x80000000);
		mStatus.setGravity(Gravity.CENTER);
		mStatus.setVisibility(View.GONE);
		addView(mStatus, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mCheck = new ImageView(context);
		mCheck.setImageResource(R.drawable.frameupdate_selected);
		mCheck.setVisibility(View.GONE);
		addView(mCheck, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setTitile(String title)
	{
		mTitle.setText(title);
	}

	public void setImageBitmap(Bitmap bmp)
	{
		mThumb.setImageBitmap(bmp);
	}

	public void setChecked(boolean checked)
	{
		mChecked = checked;
		mCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	public boolean isChecked()
	{
		return mChecked;
	}

	public void setStatus(int status)
	{
		mStatusVal = status;
		updateStatus();
	}

	public void setProgress(int progress)
	{
		mProgress = progress;
		updateStatus();
	}

	private void updateStatus()
	{
		// Status 0 and any value outside 1 to 4 leave text null and hide the strip.
		String text = null;
		switch(mStatusVal)
		{
		case 1:
			text = "等待下载";
			break;
		case 2:
			// For example status 2 with progress 45 shows "下载中 45%".
			text = "下载中 " + mProgress + "%";
			break;
		case 3:
			text = "已下载";
			break;
		case 4:
			text = "下载失败";
			break;
		}
		if(text == null)
		{
			mStatus.setVisibility(View.GONE);
		}
		else
		{
			mStatus.setText(text);
			mStatus.setVisibility(View.VISIBLE);
		}
	}
}
