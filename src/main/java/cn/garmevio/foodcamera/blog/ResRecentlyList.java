/*
 * Lists recently used restaurants stored as a JSON array string under key res in the
 * blog_res_recently preferences. onInit parses the string into Res4Blog rows for Res4BlogAdapter,
 * or shows the empty layout. The footer erases the string, and an item tap passes the item to
 * ResTab.saveResRecently.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.adapter.Res4BlogAdapter;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.util.QLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResRecentlyList extends Activity {

	private List<Res4Blog> data;
	private ListView listView;
	private View listFooter;
	private RelativeLayout layoutNone;
	
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.blog_res_recently);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		
		sp = getSharedPreferences("blog_res_recently", MODE_PRIVATE);
		
		listView = (ListView) findViewById(R.id.blog_res_list);
		listFooter = layoutInflater.inflate(R.layout.blog_res_recently_footer, null);
		
		layoutNone = (RelativeLayout) findViewById(R.id.blog_res_none);
		// Stays hidden until onInitNone decides there is nothing to show.
		layoutNone.setVisibility(View.GONE);
		
		listView.setDividerHeight(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ResTab.saveResRecently(ResRecentlyList.this, data.get(position));
				
			}

		});
		
		listFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClear();
			}
		});
		
		onInit();
		
	}
	
	private void onInit(){
		QLog.log("onInit");
		
		String spData = sp.getString("res", null);
		
		// A missing key and an empty string both count as no data; "[]" does not, and shows an
		// empty list with its footer.
		if(spData == null || spData.length() == 0){
			onInitNone();
		}else{
			data = new ArrayList<Res4Blog>();
			try {
				JSONArray jsonA = new JSONArray(spData);
				int length = jsonA.length();
				// Each element needs id, title, address, latitude and longitude. A missing or
				// mistyped field throws and ends parsing but keeps the items read so far, so a bad
				// third element leaves two rows.
				for(int i = 0; i < length; i ++){
					Res4Blog item = new Res4Blog();
					JSONObject jsonO = jsonA.getJSONObject(i);
					item.setId(jsonO.getLong("id"));
					item.setTitle(jsonO.getString("title"));
					item.setAddress(jsonO.getString("address"));
					item.setLatitude(jsonO.getString("latitude"));
					item.setLongitude(jsonO.getString("longitude"));
					data.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The footer is added before setAdapter and only when data exists, so the clear action
			// appears only alongside a list.
			listView.addFooterView(listFooter);
			listView.setAdapter(new Res4BlogAdapter(this, data));
		}
		
	}
	
	private void onInitNone(){
		listView.setVisibility(View.GONE);
		layoutNone.setVisibility(View.VISIBLE);
	}
	
	private void onClear(){
		// Storing null makes the next getString return its null default, so the next time the
		// screen opens it shows the empty layout.
		sp.edit().putString("res", null).commit();
		onInitNone();
	}
	
}
