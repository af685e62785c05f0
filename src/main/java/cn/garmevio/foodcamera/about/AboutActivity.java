/*
 * Shows the about screen: a ListView filled by AboutListAdatper, with no dividers, and a back
 * button that finishes the activity. On displays 480 pixels tall or less, the bottom bar's height
 * is forced to 50.
 */
package cn.garmevio.foodcamera.about;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garmevio.foodcamera.R;

public class AboutActivity extends Activity{
	private int height = 0;
	private LinearLayout mBottom;
	private ViewGroup.LayoutParams layoutParams;
	private Button mBack;
	private ListView aboutListView;
	private AboutListAdatper listAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		this.mBottom = (LinearLayout) findViewById(R.id.about_bottom);
		Display display = this.getWindowManager().getDefaultDisplay();
		layoutParams = mBottom.getLayoutParams();
		height = display.getHeight();
		// The height set here is a raw pixel count and is not scaled for density.
		if (height <= 480) {
			layoutParams.height = 50;
			
			this.mBottom.setLayoutParams(layoutParams);
		}
	
		listAdapter = new AboutListAdatper(this);
		aboutListView = (ListView) findViewById(R.id.about_listview);
		// A cache colour hint of 0 is transparent, so the list's own background stays visible
		// while it scrolls.
		aboutListView.setCacheColorHint(0);
		aboutListView.setDividerHeight(0);
		aboutListView.setAdapter(listAdapter);
		mBack=(Button) findViewById(R.id.about_back_btn);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
	}
	/**
	 * Converts dp to pixels and rounds to the nearest whole pixel. For example, 33 dp at density
	 * 1.5 gives 49.5 + 0.5 = 50.
	 */
	private int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
