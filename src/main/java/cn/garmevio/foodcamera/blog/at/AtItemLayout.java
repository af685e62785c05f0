/*
 * Builds in code one row view that can show either a user or an A-Z index row, so a recycled row
 * can switch between them. AtAdapter calls setItem on each reuse and then sets the head icon
 * itself. A tap on a user row goes to AtActivity.mAtAct.addToChoose.
 */
package cn.garmevio.foodcamera.blog.at;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

/**
 * One row of the @ list: a user (head icon, name, chosen mark; a tap chooses or unchooses the
 * user) or an A-Z index row.
 */
public class AtItemLayout extends LinearLayout {

	public AtItemInfo curItem;
	public ImageView mImgUserProfileIcon;
	public ImageView mImgChooseState;
	private TextView mTxtName;
	private TextView mTxtLetter;

	public AtItemLayout(Context context) {
		super(context);
		// Sizes are in dp and turned into pixels. For example, density 2 gives pad 16 px and an
		// icon of 80 px.
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		int icon = (int) (40 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mTxtLetter = new TextView(context);
		mTxtLetter.setTextColor(0XFF727272);
		mTxtLetter.setBackgroundColor(0XFFE9E8CC);
		mTxtLetter.setPadding(pad, pad / 4, pad, pad / 4);
		// On a letter row the other three children are GONE, so this text is the only visible
		// child and fills the row's width.
		addView(mTxtLetter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mImgUserProfileIcon = new ImageView(context);
		mImgUserProfileIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams iconParams = new LayoutParams(icon, icon);
		iconParams.setMargins(pad, pad, pad, pad);
		addView(mImgUserProfileIcon, iconParams);

		mTxtName = new TextView(context);
		mTxtName.setTextColor(0XFF000000);
		mTxtName.setTextSize(16);
		// Width 0 with weight 1 gives the name all the space left between the icon and the chosen
		// mark.
		addView(mTxtName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mImgChooseState = new ImageView(context);
		LayoutParams stateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stateParams.rightMargin = pad * 4;
		addView(mImgChooseState, stateParams);

		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Letter rows, a row with no item yet and a missing AtActivity instance are all
				// ignored.
				if (curItem != null && curItem.getLetter() == null && AtActivity.mAtAct != null) {
					AtActivity.mAtAct.addToChoose(curItem);
				}
			}
		});
	}

	public void setItem(AtItemInfo item) {
		curItem = item;
		// All four visibilities are set on every call, because the view may have shown the other
		// kind of row before.
		boolean letter = item.getLetter() != null;
		mTxtLetter.setVisibility(letter ? View.VISIBLE : View.GONE);
		mImgUserProfileIcon.setVisibility(letter ? View.GONE : View.VISIBLE);
		mTxtName.setVisibility(letter ? View.GONE : View.VISIBLE);
		mImgChooseState.setVisibility(letter ? View.GONE : View.VISIBLE);
		if (letter) {
			mTxtLetter.setText(item.getLetter());
		} else {
			mTxtName.setText(item.getStrOfUserNickName());
			mImgChooseState.setImageResource(item.isChoose() ? R.drawable.atitemlayout_chooseed
					: R.drawable.atitemlayout_unchoose);
		}
	}
}
