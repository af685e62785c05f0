/*
 * Renders a restaurant's detail sections as the only row of a list. Each getView call inflates a
 * fresh row and looks up its views into a CustomerLayout holder. For each section it either fills
 * the text or hides the section with View.GONE when the source field is null or empty. Every
 * filled section adds an entry to a local list that serves only as a counter. When nothing was
 * filled, the discount block is shown again as a centered placeholder.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Discount;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.ArrayList;
import java.util.List;

class ResDetailDetailsAdapter extends BaseAdapter {

	/**
	 * Source of every section; all of its getters are read again on each getView call.
	 */
	private Restaurant res;
	private Context context;
	/**
	 * Read only when the restaurant's discount flag equals 1.
	 */
	Discount dis;
	private boolean type=true;//true有折扣数据，false无折扣数据

	/**
	 * Leaves dis null and type false; the three-argument form sets both.
	 */
	public 	ResDetailDetailsAdapter(Restaurant res, Context context) {
		type=false;
		this.res = res;
		this.context = context;
	}
	public 	ResDetailDetailsAdapter(Restaurant res, Context context,Discount dis) {
		type=true;
		this.res = res;
		this.context = context;
		this.dis=dis;

	}
	@Override
	public int getCount() {
		// The whole restaurant is one row, so getItem returns res for any position.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return res;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		CustomerLayout customerLayout = new CustomerLayout();
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is ignored and a new row is inflated on every call, so nothing carries over
		// from a recycled row.
		convertView = inflater.inflate(R.layout.res_details_listview2_item, null);
		
		customerLayout.resDiscountLayout = (LinearLayout) convertView
				.findViewById(R.id.res_discount);
		customerLayout.resDiscountTitle = (TextView) convertView
				.findViewById(R.id.res_discount_title);
		customerLayout.resDiscountInfor = (TextView) convertView
				.findViewById(R.id.res_discount_infor);
		
		customerLayout.resIsPocoLayout = (LinearLayout) convertView
				.findViewById(R.id.res_ispoco);
		customerLayout.resIsPocoTitle = (TextView) convertView
				.findViewById(R.id.res_ispoco_title);
		customerLayout.resIsPocoInfor = (TextView) convertView
				.findViewById(R.id.res_ispoco_infor);
		
		customerLayout.resFoodnamesLayout = (LinearLayout) convertView
				.findViewById(R.id.res_foodnames);
		customerLayout.resFoodnamesTitle = (TextView) convertView
				.findViewById(R.id.res_foodname_title);
		customerLayout.resFoodnamesInfor = (TextView) convertView
				.findViewById(R.id.res_foodname_infor);
		
		customerLayout.resIntroduceLayout = (LinearLayout) convertView
				.findViewById(R.id.res_introduce);
		customerLayout.resIntroduceTitle = (TextView) convertView
				.findViewById(R.id.res_introduce_title);
		customerLayout.resIntroduceInfor = (TextView) convertView
				.findViewById(R.id.res_introduce_infor);
		customerLayout.line1= (LinearLayout) convertView
				.findViewById(R.id.res_details_line1);
		customerLayout.line2 = (LinearLayout) convertView
				.findViewById(R.id.res_details_line2);
		customerLayout.line3= (LinearLayout) convertView
				.findViewById(R.id.res_details_line3);
		customerLayout.line4 = (LinearLayout) convertView
				.findViewById(R.id.res_details_line4);
		customerLayout.TVtraffic = (TextView) convertView
				.findViewById(R.id.res_traffic_infor);
		customerLayout.TVpark =(TextView) convertView
				.findViewById(R.id.res_park_infor);
		customerLayout.TVopening = (TextView) convertView
				.findViewById(R.id.res_opening_infor);
		customerLayout.TVseat =(TextView) convertView
				.findViewById(R.id.res_seat_infor);
		
		customerLayout.Layopening = (LinearLayout) convertView
				.findViewById(R.id.res_opening);
		customerLayout.Laypark = (LinearLayout) convertView
				.findViewById(R.id.res_park);
		customerLayout.Layseat =(LinearLayout) convertView
				.findViewById(R.id.res_seat);
		customerLayout.Laytraffic = (LinearLayout) convertView
				.findViewById(R.id.res_traffic);
		
	      // Only the size matters: each filled section adds "1", and a size of zero means nothing
	      // was shown.
	      List<String> tap=new ArrayList<String>();
	              // A discount flag of exactly 1 shows the title and content of dis; any other
	              // value hides the block and line1.
	              if(res.getDiscount()==1){
	            	  customerLayout.resDiscountTitle.setText(dis.getDisTitle());
	            	  customerLayout.resDiscountInfor.setText(dis.getDisContent());	            	  
	            	  tap.add("1");
	              }else{
	            	  customerLayout.resDiscountLayout.setVisibility(View.GONE);
	            	  customerLayout.line1.setVisibility(View.GONE);
	              }
	              	if (res.getCard()==null ||res.getCard().equals("")) {
				      customerLayout.resIsPocoLayout.setVisibility(View.GONE);
				      customerLayout.line2.setVisibility(View.GONE);
	              	} else{
				      //客户没有填折数
				      String card = res.getCard();
				      // For example a card of "8.5" becomes "FOODIE卡折扣8.5折", while "8.5折" keeps
				      // its own suffix and gives the same text.
				      if (card.contains("折")) {
					       card = "FOODIE卡折扣"+card;
				      } else {
					       card = "FOODIE卡折扣"+card+"折";
				      }
				      customerLayout.resIsPocoTitle.setText(card);
				      tap.add("1");
				    }
	              	
				    // Checked apart from the card value, so this text is filled or hidden whatever
				    // the card check decided.
				    if (res.getCardInfor()==null||res.getCardInfor().equals("")){
				      customerLayout.resIsPocoInfor.setVisibility(View.GONE);
				         
				    }else{
				      customerLayout.resIsPocoInfor.setText(res.getCardInfor());
				      tap.add("1");
				    }
				    
				    if (res.getMaindish()==null ||res.getMaindish().equals("")){
				      customerLayout.resFoodnamesLayout.setVisibility(View.GONE);
				      customerLayout.line3.setVisibility(View.GONE);
				    }else{
				      customerLayout.resFoodnamesInfor.setText(res.getMaindish());
				      tap.add("1");
				    }
				    // The intro takes priority. The recommendation fills the same view only when
				    // the intro is empty, and if both are empty the block and line4 are hidden.
				    if (res.getIntro()==null ||res.getIntro().equals("")) {
				      if (res.getRecomment()==null ||res.getRecomment().equals("")){
				        customerLayout.resIntroduceLayout.setVisibility(View.GONE);
				        customerLayout.line4.setVisibility(View.GONE);
				      }else{
				        customerLayout.resIntroduceInfor.setText(res.getRecomment()) ;
				        tap.add("1");
				      }
				    } else {
				      customerLayout.resIntroduceInfor.setText(res.getIntro());
				      tap.add("1");
				    }  
				    // Traffic, parking, opening hours and seats each hide only their own layout
				    // and leave all divider lines alone.
				    if (res.getTraffic()==null ||res.getTraffic().equals("")){
				    	customerLayout.Laytraffic.setVisibility(View.GONE);
					}else{
						customerLayout.TVtraffic.setText(res.getTraffic());					
						tap.add("1");
					}
				    if (res.getPark()==null||res.getPark().equals("")){
				    	customerLayout.Laypark.setVisibility(View.GONE);
					}else{
						customerLayout.TVpark.setText(res.getPark());
						tap.add("1");
					}
				    if (res.getOpening()==null ||res.getOpening().equals("")){
				    	customerLayout.Layopening.setVisibility(View.GONE);
					}else{
						customerLayout.TVopening.setText(res.getOpening());
						tap.add("1");
					}
				    if (res.getSeat()==null ||res.getSeat().equals("")){
				    	customerLayout.Layseat.setVisibility(View.GONE);
					}else{
						tap.add("1");
						customerLayout.TVseat.setText(res.getSeat());					
					}
	              	// Reuses the discount views for the placeholder and forces that layout
	              	// visible, even if the discount branch hid it above.
	              	if(tap.size()==0){
	  	            	  customerLayout.resDiscountTitle.setText("暂无内容");
	  	            	  customerLayout.resDiscountTitle.setTextSize(15);
	  	            	  customerLayout.resDiscountTitle.setGravity(Gravity.CENTER);
	  	            	  customerLayout.resDiscountInfor.setVisibility(View.GONE);
	  	            	  customerLayout.resDiscountLayout.setVisibility(View.VISIBLE);
	  	              }
				    
				    
	            	  customerLayout.resDiscountLayout.setOnClickListener(new View.OnClickListener() {
		  					
		  					@Override
		  					public void onClick(View v) {
		  					}
		              	}); 
	              
	              

		return convertView;
	}

	/**
	 * Holds the views looked up for one row; a new holder is built on each getView call and is not
	 * attached to the view.
	 */
	class CustomerLayout {
		/**
		 * 折扣
		 */
		LinearLayout resDiscountLayout;
		TextView resDiscountTitle;
		TextView resDiscountInfor;
		
		/**
		 * 会员卡折扣
		 */
		LinearLayout resIsPocoLayout;
		TextView resIsPocoTitle;
		TextView resIsPocoInfor;
		/**
		 * 主要提的菜名
		 */
		LinearLayout resFoodnamesLayout;
		TextView resFoodnamesTitle;
		TextView resFoodnamesInfor;
		/**
		 * 最新推荐
		 */
		LinearLayout resIntroduceLayout;
		TextView resIntroduceTitle;
		TextView resIntroduceInfor;
		/**
		 * 线
		 */
		LinearLayout line1;
		LinearLayout line2;
		LinearLayout line3;
		LinearLayout line4;
		/**
		 * Traffic, parking, opening-hours and seat texts; each has a Lay* container that is hidden
		 * when its text is empty.
		 */
		TextView TVtraffic;
		TextView TVpark;
		TextView TVopening;
		TextView TVseat;
		LinearLayout Layopening;
		LinearLayout Laypark;
		LinearLayout Layseat;
		LinearLayout Laytraffic;
		
	}

}
