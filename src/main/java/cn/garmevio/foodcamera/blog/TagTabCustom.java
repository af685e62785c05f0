/*
 * Keeps a most-recent-first list of up to twelve user-entered tags as a JSON array in
 * SharedPreferences. It shows them wrapped in '#' marks and returns a tapped or newly added tag to
 * the parent TagTab, which is then finished. onCreate loads the list once through onInit, and
 * onClickAdd saves the new list before handing the input to onResult.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TagTabCustom extends Activity {

	private static final String SP_NAME = "blog_tag";
	private static final String SP_KEY_CUSTOM = "custom";

	/**
	 * Upper bound on stored tags; both reading and writing cut the list to this size.
	 */
	private static final int CUSTOM_MAX = 12;

	private SharedPreferences sp;
	private ListView listView;
	private EditText addText;

	/**
	 * Stays null when nothing has been saved yet, which onClickAdd checks for.
	 */
	private String[] customStrs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_tag_tab_custom);

		sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		listView = (ListView)findViewById(R.id.listView);
		addText = (EditText)findViewById(R.id.tag_add_text);
		findViewById(R.id.tag_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAdd();
			}
		});

		onInit();
	}

	private void onInit() {
		String spStr = sp.getString(SP_KEY_CUSTOM, null);
		if (spStr != null) {
			JSONArray jsonCustom;
			try {
				// Unparsable saved text is treated as an empty list rather than stopping the
				// screen from loading.
				jsonCustom = new JSONArray(spStr);
			} catch (JSONException e1) {
				e1.printStackTrace();
				jsonCustom = new JSONArray();
			}
			
			int length = jsonCustom.length();
			// Entries beyond the first twelve are ignored; for example, a saved array of 15 shows
			// only indices 0 to 11.
			if (length > CUSTOM_MAX) length = CUSTOM_MAX;
			customStrs = new String[length];
			
			for (int i = 0; i < length; i++) {
				try {
					customStrs[i] = jsonCustom.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String[] temp = new String[length];
			for (int i = 0; i < length; i++) {
				String s = customStrs[i];
				if(s.length() > 5){
					temp[i] = s.substring(0, 5) + "...";
				}else{
					temp[i] = customStrs[i];
				}
			}
			
			listView.setAdapter(new DataAdapter(this, customStrs));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes customStrs directly, which works because the adapter
					// was given that same array.
					onResult(customStrs[position]);
				}
			});

		}
	}

	private void onClickAdd() {
		String input = addText.getText().toString();
		if ("".equals(input)) {
			new AlertDialog.Builder(this).setMessage("输入不能为空！").setNeutralButton("我知道了", null).show();
		}
		else if (input.contains("#")) {
			new AlertDialog.Builder(this).setMessage("输入文本不能包含'#'！").setNeutralButton("我知道了", null).show();
		}
		else {
			// The new list puts the input first, then at most CUSTOM_MAX - 1 older entries. With
			// 12 saved tags the oldest is dropped and 12 remain. An input already in the list is
			// added again, not moved.
			JSONArray json = new JSONArray();
			json.put(input);
			if (customStrs != null) {
				int length = customStrs.length;
				if (length > CUSTOM_MAX - 1) length = CUSTOM_MAX - 1;
				for (int i = 0; i < length; i++) {
					json.put(customStrs[i]);
				}
			}

			// commit writes synchronously, so the saved list is in place before the parent is
			// finished.
			sp.edit().putString(SP_KEY_CUSTOM, json.toString()).commit();

			onResult(input);
		}
	}

	private void onResult(String tag) {
		// The result is set on the parent because this activity runs inside TagTab's tab host. It
		// carries RESULT_CANCELED, so the tag is available only through the EXTRA_TAG extra.
		getParent().setResult(Activity.RESULT_CANCELED, new Intent().putExtra(TagTab.EXTRA_TAG, tag));
		getParent().finish();
	}

	class DataAdapter extends BaseAdapter {
		private String[] data;
		private LayoutInflater inflater;

		public DataAdapter(Context ctx, String[] data) {
			this.data = data;
			inflater = ((Activity)ctx).getLayoutInflater();
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the Holder stored in their view tag, which avoids repeated
			// findViewById calls.
			if (view == null) {
				view = inflater.inflate(R.layout.blog_tag_tab_custom_item, null);
				
				holder = new Holder();
				holder.tvTitle = (TextView)view.findViewById(R.id.tag_custom_title);
				view.setTag(holder);
			}
			else {
				holder = (Holder)view.getTag();
			}
			
			holder.tvTitle.setText("#" + data[position] + "#");

			return view;
		}

		class Holder {
			TextView tvTitle;
		}
	}

}
