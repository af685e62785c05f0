/*
 * Hosts two tabs, ResRecentlyList and ResNearbyList, switched by a radio group, plus a back button
 * and a search button that opens ResSearchList. An item picked in search returns through
 * onActivityResult, is recorded by saveRecently, and is passed on to this activity's caller.
 * saveRecently keeps a JSON array of recent items in shared preferences, newest first and
 * de-duplicated by title. saveResRecently is meant for activities running inside the tabs, and it
 * closes the tab host with the chosen item as its result.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResTab extends TabActivity {
	
	public static final String SP_NAME = "blog_res_recently";
	public static final String SP_KEY = "res";

	public static final String JSON_RES_ID = "id";
	public static final String JSON_RES_TITLE = "title";
	public static final String JSON_RES_ADDRESS = "address";
	public static final String JSON_RES_LATITUDE = "latitude";
	public static final String JSON_RES_LONGITUDE = "longitude";
	
	/**
	 * This caps how many old entries are read back, so the stored array can hold RES_SAVE_MAX + 1
	 * entries; with 30 saved and a new title, 31 are written.
	 */
	public static final int RES_SAVE_MAX = 30;
	
	public static final String EXTRA_RES = "res";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blog_res_tab);
		
		TabHost tabHost = getTabHost();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		// The tags and indicators are empty because the radio group, not the tab bar, picks tab 0
		// or tab 1.
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, ResRecentlyList.class)));
		tabHost.addTab(tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this, ResNearbyList.class)));
		tabHost.setCurrentTab(0);
		
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.res_tab_seach).setOnClickListener(onClickListener);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.res_recently:
					tabHost.setCurrentTab(0);
					break;
				case R.id.res_nearby:
					tabHost.setCurrentTab(1);
					break;
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// A null intent, such as when the search is left with back, keeps the tabs open.
		if(data != null){
			Res4Blog item = (Res4Blog)data.getSerializableExtra("res");
			saveRecently(this, item);
			setResult(0, new Intent().putExtra("res", item));
			finish();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.res_tab_seach:
				startActivityForResult(new Intent(ResTab.this, ResSearchList.class), 0);
				break;
			}
		}
	};
	
	/**
	 * ctx must be an Activity with a parent, such as a tab inside ResTab; the parent's result is
	 * set and it is finished before the item is saved.
	 */
	public final static void saveResRecently(Context ctx, Res4Blog item){
		((Activity)ctx).getParent().setResult(0, new Intent().putExtra("res", item));
		((Activity)ctx).getParent().finish();
		saveRecently(ctx, item);
	}
	
	public final static void saveRecently(Context ctx, Res4Blog item){
		
		SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
		// The title is the de-duplication key and must be non-null, because it is compared with
		// equals below.
		String title = item.getTitle();
		
		// The new entry goes in first, which keeps the array newest-first.
		JSONArray ja = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put(JSON_RES_ID, item.getId());
			jo.put(ResTab.JSON_RES_TITLE, item.getTitle());
			jo.put(ResTab.JSON_RES_ADDRESS, item.getAddress());
			jo.put(ResTab.JSON_RES_LATITUDE, item.getLatitude());
			jo.put(ResTab.JSON_RES_LONGITUDE, item.getLongitude());
			ja.put(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
		// Null when nothing has been saved yet, in which case only the new entry is stored.
		String spData = sp.getString(SP_KEY, null);
		if (spData != null) {
			try {
				JSONArray jsonA = new JSONArray(spData);
				
				int length = jsonA.length();
				if (length > RES_SAVE_MAX) {
					length = RES_SAVE_MAX;
				}
				
				for (int i = 0; i < length; i++) {
					JSONObject jsonO = jsonA.getJSONObject(i);
					// An entry without a title throws JSONException and ends the copy; entries
					// copied before it are still stored.
					String savedTitle = jsonO.getString(JSON_RES_TITLE);
					if (!title.equals(savedTitle)) {
						ja.put(jsonO);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		sp.edit().putString(SP_KEY, ja.toString()).commit();
	}
}
