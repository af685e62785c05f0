/*
 * Hosts two tabbed child screens, the hot-tag list and the custom-tag list. A radio group switches
 * between them in place of the TabHost's own indicators, and the back button closes the screen. A
 * child delivers its chosen tag by setting this activity's result.
 */
package cn.garmevio.foodcamera.blog;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.garmevio.foodcamera.R;

public class TagTab extends TabActivity {

	/**
	 * Extra key under which the chosen tag string is returned in the result intent.
	 */
	public static final String EXTRA_TAG = "tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_tag_tab);

		final TabHost tabHost = getTabHost();
		final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);

		// Both tab specs use an empty tag and indicator, so tabs are addressed only by index: 0 is
		// hot, 1 is custom.
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, TagTabHot.class)));
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, TagTabCustom.class)));
		tabHost.setCurrentTab(0);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.tab_1:
						tabHost.setCurrentTab(0);
						findViewById(R.id.tab_1).setBackgroundResource(R.drawable.tab_bg_checked);
						findViewById(R.id.tab_2).setBackgroundDrawable(null);
						// Padding is zeroed after the background change because setting a
						// background can replace a view's padding with that of the drawable.
						findViewById(R.id.tab_1).setPadding(0, 0, 0, 0);
						findViewById(R.id.tab_2).setPadding(0, 0, 0, 0);
						break;
					case R.id.tab_2:
						tabHost.setCurrentTab(1);
						findViewById(R.id.tab_2).setBackgroundResource(R.drawable.tab_bg_checked);
						findViewById(R.id.tab_1).setBackgroundDrawable(null);
						findViewById(R.id.tab_1).setPadding(0, 0, 0, 0);
						findViewById(R.id.tab_2).setPadding(0, 0, 0, 0);
						break;
				}
			}
		});
	}

}
