/*
 * Hosts a two-tab screen that embeds BlogNewListActivity at index 0 and BlogNearbyListActivity at
 * index 1, switched through a radio group rather than tab indicators. The boolean extra
 * EXTRA_TAG_NEARBY picks the starting tab. The back button closes the screen, and the send button
 * opens PocoCBeautyMain's share page and logs a Tongji event.
 */
package cn.garmevio.foodcamera.blog;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.tongji_poco.Tongji;

public class BlogTabActivity extends TabActivity {

	/**
	 * Boolean intent extra: true opens on the nearby tab, while absent or false opens on the
	 * newest tab.
	 */
	public static final String EXTRA_TAG_NEARBY = "nearBy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog);
		TabHost tabHost = getTabHost();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.blog_send).setOnClickListener(onClickListener);
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, BlogNewListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, BlogNearbyListActivity.class)));
		// 默认选中最新动态
		if(getIntent().getBooleanExtra(EXTRA_TAG_NEARBY, false)){
			tabHost.setCurrentTab(1);
			((RadioButton) findViewById(R.id.blog_nearby)).setChecked(true);
		} else {
			tabHost.setCurrentTab(0);
			((RadioButton) findViewById(R.id.blog_new)).setChecked(true);
		}
		// The listener is attached only after the startup setChecked call, so the initial
		// selection neither switches tabs again nor writes the nearby Tongji event.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.blog_new:
					tabHost.setCurrentTab(0);
					break;
				case R.id.blog_nearby:
					tabHost.setCurrentTab(1);
					Tongji.writeStrToFile(BlogTabActivity.this, "event_id=109094&event_time="+System.currentTimeMillis()/1000);
					break;

				default:
					break;
				}

			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.blog_send:
				// PageStack is primed with the share page and FROM_BLOG before PocoCBeautyMain
				// starts, and the startby extra tells it the launch is a share coming from another
				// screen.
				PageStack.setStackInfo(PocoCBeautyMain.PAGE_SHARE,
						new Object[] {SendBlogActivity.FROM_BLOG});
				Intent i = new Intent(BlogTabActivity.this, PocoCBeautyMain.class);
				i.putExtra("PocoCBeautyMain_startby", PocoCBeautyMain.STARTBY_OTHER_SHARE);
				startActivity(i);
				Tongji.writeStrToFile(BlogTabActivity.this, "event_id=109092&event_time="+System.currentTimeMillis()/1000);
				break;

			default:
				break;
			}

		}
	};



}
