/*
 * Fills a list of titled sections, each row holding a GridView of name buttons built from one
 * NearMainBean. The first row uses three columns and the others four, and each grid's height is
 * set from its row count to fit all its cells. A tap on a grid cell writes filter values into
 * static fields of NearActivity and then starts it, so those fields carry the choice to that
 * screen; the section titled 附近餐厅 maps each cell index to its own filter, while other sections
 * pass the cell index and text.
 */
package cn.garmevio.foodcamera.find_restaurant.near;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.foodWon.FoodWonActivity;
import cn.garmevio.foodcamera.init.Screen;
import cn.garmevio.tongji_poco.Tongji;

import java.util.List;

public class MainListAdapter extends BaseAdapter {
	private Screen screen;
	private Context context;
	private List<NearMainBean> mlists;
	private ListView listview;

	public MainListAdapter( List<NearMainBean> mlists,Context context,ListView listview) {
		super();
		this.mlists = mlists;
		this.context = context;
		this.listview = listview;
		screen = new Screen(context);
	}

	@Override
	public int getCount() {
		return mlists.size();
	}

	/**
	 * Returns the index itself rather than the NearMainBean at it.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NearMainBean mbe = mlists.get(position);
		CustomView cv = null;
		// Inflates a row and its view holder only when no recycled view is given; otherwise the
		// holder stored as the tag is reused.
		if (convertView == null) {
			cv = new CustomView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mainlist_item, null);
			cv.ztname = (TextView) convertView.findViewById(R.id.ztname);
			cv.ztmore = (TextView) convertView.findViewById(R.id.ztmore);
			cv.gv = (GridView) convertView.findViewById(R.id.gv);
			convertView.setTag(cv);
		} else {
			cv = (CustomView) convertView.getTag();
		}
		// Grid height is rows times a fixed cell height, rows being the name count divided by the
		// column count and rounded up; e.g. 8 names in row 0 give 3 rows of screen.px2dip(50).
		if(position == 0){
			cv.gv.setNumColumns(3);
			ViewGroup.LayoutParams params = cv.gv.getLayoutParams();
			if(mbe.getNames().size()%3==0){
				params.height = mbe.getNames().size()/3*screen.px2dip(50);
			}else{
				params.height = (mbe.getNames().size()/3+1)*screen.px2dip(50);
			}
			cv.gv.setLayoutParams(params);
		}else{
			cv.gv.setNumColumns(4);
			ViewGroup.LayoutParams params = cv.gv.getLayoutParams();
			if(mbe.getNames().size()%4==0){
				params.height = mbe.getNames().size()/4*screen.px2dip(40);
			}else{
				params.height = (mbe.getNames().size()/4+1)*screen.px2dip(40);
			}
			cv.gv.setLayoutParams(params);
		}
		cv.ztname.setText(mbe.getTitle());
		// A new grid adapter is set on every bind, carrying the row title that decides cell
		// styling and click handling.
		cv.gv.setAdapter(new GVadapter(mbe.getNames(),mbe.getTitle()));
		
		return convertView;
	}

	class CustomView {
		TextView ztname, ztmore;
		GridView gv;
	}
	/**
	 * Adapter for one row's grid of strings; type holds the row title.
	 */
	class GVadapter extends BaseAdapter{
		List<String> FacePPs;
		String type;
		public GVadapter(List<String> facePPs,String type) {
			super();
			FacePPs = facePPs;
			this.type = type;
		}
		@Override
		public int getCount() {
			return FacePPs.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			final String faceone = FacePPs.get(position);
			CustomView cv = null;
			// Text, style and click listener are set only when the cell view is first inflated; a
			// recycled cell is returned as it was.
			if(convertView==null){
				cv = new CustomView();
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
				cv.str  = (TextView) convertView.findViewById(R.id.str);
				convertView.setTag(cv);
				cv.str.setText(faceone);
				// Cells in the 附近餐厅 section get a white-text background and a taller height than
				// cells in other sections.
				if(type.equals("附近餐厅")){
					cv.str.setBackgroundResource(R.drawable.near01_gridbtn_xml);
					cv.str.setTextColor(Color.parseColor("#FFFFFF"));
					ViewGroup.LayoutParams lp = cv.str.getLayoutParams();
					lp.height = screen.px2dip(40);
					cv.str.setLayoutParams(lp);
				}else{
					cv.str.setBackgroundResource(R.drawable.near02_gridbtn_xml);
					cv.str.setTextColor(Color.parseColor("#A03536"));
					ViewGroup.LayoutParams lp = cv.str.getLayoutParams();
					lp.height = screen.px2dip(30);
					cv.str.setLayoutParams(lp);
				}
				cv.str.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type.equals("附近餐厅")){
							// Indexes 0 to 8 each set different NearActivity fields before
							// starting it, and indexes 0 and 3 also log an event with the current
							// time in seconds via Tongji; index 3 opens FoodWonActivity instead,
							// and any other index does nothing.
							switch (position) {
							case 0:
								NearActivity.isorder_score = true;
								context.startActivity(new Intent(context,NearActivity.class));
								Tongji.writeStrToFile(context, "event_id=109074&event_time="+ System.currentTimeMillis()/1000);
								break;
							case 1:
								NearActivity.mostNear = "yes";
								context.startActivity(new Intent(context,NearActivity.class));
								break;
							case 2:
								NearActivity.average_2 = "3";
								NearActivity.h3 = 4;
								context.startActivity(new Intent(context,NearActivity.class));
								break;
							case 3:
								context.startActivity(new Intent(context,FoodWonActivity.class));
								Tongji.writeStrToFile(context, "event_id=109058&event_time="+ System.currentTimeMillis()/1000);
								break;
							case 4:
								NearActivity.average_2 = "4";
								NearActivity.h3 = 5;
								context.startActivity(new Intent(context,NearActivity.class));
								break;
							case 5:
								NearActivity.h3 = 6;
								NearActivity.res_style = "家庭聚会";
								context.startActivity(new Intent(context,NearActivity.class));
								break;
							case 6:
								NearActivity.h3 = 7;
								NearActivity.res_style = "情侣约会";
								context.startActivity(new Intent(context,NearActivity.class));
								break;
							case 7:
								NearActivity.h3 = 8;
								NearActivity.res_style = "朋友聚会";
								context.startActivity(new Intent(context,NearActivity.class));
								break;
							case 8:
								NearActivity.h3 = 9;
								NearActivity.res_style = "随便吃吃";
								context.startActivity(new Intent(context,NearActivity.class));
								break;

							default:
								break;
							}
						}else{
							// Other sections pass the tapped index and its text to NearActivity
							// through h and disName.
							NearActivity.h = position;
							NearActivity.disName = faceone;
							context.startActivity(new Intent(context,NearActivity.class));
						}
					}
				});
			}else{
				cv = (CustomView) convertView.getTag();
			}
			
			return convertView;
		}
		class CustomView{
			TextView str;
		}
	}
}
