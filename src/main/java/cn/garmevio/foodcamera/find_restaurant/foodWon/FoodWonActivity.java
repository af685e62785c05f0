/*
 * Hosts two tabs, "newest" and "nearby", both filled by WorkPictureActivity and told apart only by
 * their tag. The "flag" extra chooses the first tab and its radio button. Checking a radio button
 * switches tab and swaps the text colours of the two buttons. The static newestFlag records which
 * tab is showing, so the refresh button can send the matching refresh message to
 * WorkPictureActivity's static handler. Tab switches and refreshes also write Tongji event strings
 * with a timestamp in whole seconds.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.garmevio.foodcamera.R;
import cn.garmevio.tongji_poco.Tongji;

public class FoodWonActivity extends TabActivity implements View.OnClickListener
{
	private RadioGroup mFoodWonGroup;
	private Button mBack, mRefresh;
	private RadioButton mWorkButton, mWblogButton;
	public static final String TAB_ONE = "newest";//最新
	public static final String TAB_TWO = "nearby";//周边
	public boolean flag;
	/**
	 * Static, so it is shared by every instance and outlives this activity; onCreate and each
	 * radio change overwrite it, and onClick reads it.
	 */
	public static boolean newestFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_won);
		
		initView();
		
		flag =getIntent().getBooleanExtra("flag", false);
		
		//给菜赢TAB页设置内容
		final TabHost tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_ONE)
				.setIndicator(TAB_ONE)
				.setContent(new Intent(FoodWonActivity.this, WorkPictureActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TWO)
				.setIndicator(TAB_TWO)
				.setContent(new Intent(FoodWonActivity.this, WorkPictureActivity.class)));	
		
		if (flag)
		{
			newestFlag = true;
			// The listener is registered only below, so this setChecked does not fire it; the tab,
			// colours and newestFlag must therefore be set here directly.
			mWorkButton.setChecked(true);
			mWorkButton.setTextColor(Color.parseColor("#FFFFFF"));
			mWblogButton.setTextColor(Color.parseColor("#5E5E5E"));
			tabHost.setCurrentTabByTag(TAB_ONE);
		}else {
			newestFlag = false;
			mWblogButton.setChecked(true);
			mWblogButton.setTextColor(Color.parseColor("#FFFFFF"));
			mWorkButton.setTextColor(Color.parseColor("#5E5E5E"));
			tabHost.setCurrentTabByTag(TAB_TWO);
		}
		mFoodWonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.workPicutre_button: //点击最新
					newestFlag = true;
					mWorkButton.setTextColor(Color.parseColor("#FFFFFF"));
					mWblogButton.setTextColor(Color.parseColor("#5E5E5E"));
					tabHost.setCurrentTabByTag(TAB_ONE);
					break;
				case R.id.wblogPicture_button: //点击周边
					// Dividing by 1000 truncates milliseconds to seconds, e.g. 1234567 ms becomes
					// 1234.
					Tongji.writeStrToFile(FoodWonActivity.this, "event_id=" + 109091
							+ "&event_time=" + System.currentTimeMillis() / 1000l);
					newestFlag = false;
					mWblogButton.setTextColor(Color.parseColor("#FFFFFF"));
					mWorkButton.setTextColor(Color.parseColor("#5E5E5E"));
					tabHost.setCurrentTabByTag(TAB_TWO);
					break;
				}
			}
		});
	}
	
	private void initView()
	{
		mFoodWonGroup = (RadioGroup)findViewById(R.id.food_won_button_group);
		mBack = (Button)findViewById(R.id.back_btn);
		mRefresh = (Button)findViewById(R.id.newest_refresh_btn);
		mWorkButton = (RadioButton)findViewById(R.id.workPicutre_button);
		mWblogButton = (RadioButton)findViewById(R.id.wblogPicture_button);
		mBack.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//返回按钮
		case R.id.back_btn:
				finish();
			break;
		//刷新按钮
		case R.id.newest_refresh_btn:
				// The refresh event is logged before the message is sent, whichever tab is
				// showing.
				Tongji.writeStrToFile(FoodWonActivity.this, "event_id=" + 109086 + "&event_time=" 
						+ System.currentTimeMillis() / 1000l);
				/**
				 * 判断刷新的是哪个页面 最新页发送消息3，周边页发送消息4
				 */
				if (newestFlag) {
					// Relies on WorkPictureActivity having set its static mHandler; the message
					// constant picks which list it reloads.
					WorkPictureActivity.mHandler.sendEmptyMessage(WorkPictureActivity.MESSAGE_REFRESH_NEWEST);
				}else {
					WorkPictureActivity.mHandler.sendEmptyMessage(WorkPictureActivity.MESSAGE_REFRESH_NEWBY);
				}
			break;
		}
	}
}
