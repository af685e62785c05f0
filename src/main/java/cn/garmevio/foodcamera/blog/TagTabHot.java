/*
 * Fetches hot tags on a background thread through TopicService, hands them to the UI thread in a
 * Handler message, then shows them in the list and hides the loading footer. Each row is a
 * String[] whose element 0 is the description and element 1 is the tag, which is shown wrapped in
 * # marks. Tapping a row gives the bare tag to the parent activity as its result and finishes that
 * parent. If the fetch fails or returns nothing, no message is sent and the loading footer stays.
 */
package cn.garmevio.foodcamera.blog;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.service.TopicService;

import java.util.ArrayList;

/**
 * 热点Tag
 */

public class TagTabHot extends ListActivity{

	/**
	 * Value of msg.what that tells the handler a non-empty list of tag rows has arrived in
	 * msg.obj.
	 */
	private static final int MSG_INIT_FINISH = 1;
	private LinearLayout loading;
	private ArrayList<String[]> data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView lv = this.getListView();
		lv.setBackgroundResource(R.drawable.repeat_bg);
		lv.setCacheColorHint(0);
		lv.setDividerHeight(0);

		// The loading view is a list footer, so it appears even while the list has no rows; the
		// 60-pixel top padding moves it down from the top of the empty list.
		loading = (LinearLayout) this.getLayoutInflater().inflate(R.layout.blog_loading, null);
		loading.setPadding(0, 60, 0, 0);
		lv.addFooterView(loading);

		// This adapter wraps an empty list so the footer has a list to appear in; onInitFinish
		// later installs a new adapter over the fetched rows.
		data = new ArrayList<String[]>();			//热点Tag数据
		lv.setAdapter(new DataAdapter(this, data));

		this.onInit();

	}

	private void onInit(){

		new Thread(){
			public void run(){
				try{
					// Runs on the worker thread; the rows go to the UI thread through the handler
					// because only that thread may touch the views.
					ArrayList<String[]> data = TopicService.getTopicDatas(TagTabHot.this);
					if(data != null && !data.isEmpty()){
						Message msg = handler.obtainMessage();
						msg.what = MSG_INIT_FINISH;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_INIT_FINISH:
				// The cast matches the ArrayList that onInit placed in msg.obj.
				onInitFinish((ArrayList<String[]>)msg.obj);
				break;
			}
		}
	};

	private void onInitFinish(final ArrayList<String[]> data){

		// The padding is cleared before hiding the footer so that it leaves no space under the
		// last row.
		loading.setPadding(0, 0, 0, 0);
		loading.setVisibility(View.GONE);
		
		setListAdapter(new DataAdapter(this, data));

		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes data directly because the list has no header and the footer
				// comes after every row. The result is set on the parent activity, and its "tag"
				// extra is element 1 without the # marks that getView adds.
				TagTabHot.this.getParent().setResult(0, new Intent().putExtra("tag", data.get(position)[1]));
				TagTabHot.this.getParent().finish();
			}

		});
	}

	class DataAdapter extends BaseAdapter{
		private ArrayList<String[]> data;
		private LayoutInflater inflater;

		public DataAdapter(Context ctx, ArrayList<String[]> data){
			this.data = data;
			inflater = ((Activity)ctx).getLayoutInflater();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder;

			if(convertView == null){
				convertView = inflater.inflate(R.layout.blog_tag_tab_hot, null);

				holder = new Holder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tag_hot_title);		//#标题#
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tag_hot_desc);			//描述

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			String[] d = data.get(position);		//热点Tag数据
			holder.tvTitle.setText("#" + d[1] + "#");			//标题#信息#赋值
			holder.tvDesc.setText(d[0]);						//描述赋值

			return convertView;
		}

		class Holder{
			TextView tvTitle;
			TextView tvDesc;
		}
	}
}
