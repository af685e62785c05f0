/*
 * Fills guest_list_item rows of a ListView from a list of Guest entries, reusing each row's child
 * views through a CustomLayout holder kept in the row's tag. getView sets the texts and picks
 * rating drawables for service and produce. It shows or hides parts of the row according to the
 * flag mode and to which fields are present. Avatars and comment images load through two separate
 * AsyncLoadImageService instances. Each request tags its ImageView with the image URL plus the
 * position, and the callback looks that tag up in the ListView, so a row reused for another item
 * is not overwritten.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Guest;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;

import java.util.List;

public class FoodGuestListAdapter extends BaseAdapter {
	/**
	 * The image callbacks search this list by tag to find the row view that is still waiting for a
	 * given image.
	 */
	private ListView listView;
	private List<Guest> list;
	private Context context;
	private FoodGuestListAdapter adapter;
	/**
	 * Row mode: 0 hides the avatar and user name and restyles the restaurant name, and 2 hides the
	 * restaurant name. It starts at 2 and is not reassigned in this class.
	 */
	private int flag = 2;
	
	private AsyncLoadImageService asyncImgLoader;
	
	//用于抓取头像图片
	private AsyncLoadImageService  aService;

	public FoodGuestListAdapter(List<Guest> list, Context context,ListView listView) {
		this.context = context;
		this.listView = listView;
		this.list = list;
		asyncImgLoader = new AsyncLoadImageService(context);
		aService = new AsyncLoadImageService(context);
		
		context.toString();
		System.out.println(flag);
	}

	
	public void setAdapter(FoodGuestListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public int getCount() {
		// With no list the adapter reports zero rows.
		return (list != null ? list.size() : 0);
	}

	public Object getItem(int position) {
		return (list != null ? list.get(position) : position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Guest guest = list.get(position);
		CustomLayout clayout;
		if (convertView == null) {
			clayout = new CustomLayout();
			// The cast requires the root of guest_list_item to be a LinearLayout.
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.guest_list_item, null);
			clayout.userImage = (ImageView) convertView
					.findViewById(R.id.user_image);
			clayout.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			clayout.time = (TextView) convertView.findViewById(R.id.guest_time);
			clayout.resName = (TextView) convertView.findViewById(R.id.res_name);
			
			clayout.gradeImage = (ImageView) convertView
					.findViewById(R.id.grade_image);
			clayout.gradCommImage = (ImageView) convertView
			.findViewById(R.id.grade_comm_image);
			
			clayout.gradeContent = (TextView) convertView
					.findViewById(R.id.grade_content);
			
			clayout.produce = (ImageView) convertView
			.findViewById(R.id.produce);
			
			clayout.service = (ImageView) convertView
			.findViewById(R.id.service);
			
			clayout.average = (TextView) convertView
			.findViewById(R.id.average);
			
			clayout.voteCount = (TextView)convertView.findViewById(R.id.vote_cnt);
			
			convertView.setTag(clayout);
		} else {
			clayout = (CustomLayout) convertView.getTag();
		}
		
		clayout.userName.setText(guest.getUseName());
		clayout.resName.setText(guest.getResTitle());
		clayout.voteCount.setText("赞："+guest.getVoteCnt());
		
		clayout.gradeContent.setText(guest.getGradeContent());
		try {
			clayout.time.setText(guest.getAddTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each branch that changes a view has a matching reset, because a recycled convertView
		// still carries the previous row's visibility and styling.
		if(flag == 0){
			clayout.resName.setTextColor(Color.BLACK);
			clayout.resName.setTextSize(17);
			clayout.userImage.setVisibility(View.GONE);
			clayout.userName.setVisibility(View.GONE);
		}else{
			clayout.userImage.setVisibility(View.VISIBLE);
			clayout.userName.setVisibility(View.VISIBLE);
		}
		if(flag == 2){
			clayout.resName.setVisibility(View.GONE);
			clayout.userName.setPadding(0, 0, 0, 20);
		}else{
			clayout.resName.setVisibility(View.VISIBLE);
		}
		// The per-head price is shown only when it is present and not "0". For "45", the text
		// becomes the label followed by 45.
		if(guest.getAverage()!=null&&!guest.getAverage().equals("0")){
			clayout.average.setVisibility(View.VISIBLE);
			clayout.average.setText("人均："+guest.getAverage());
		}else{
			clayout.average.setVisibility(View.GONE);
		}
		
		if(guest.getService()!=null&&!guest.getService().equals("")){
		// Scores 1 to 5 pick x1 to x5, and any other number picks x0, so "3" shows x3 and "7"
		// shows x0. Missing or empty text also gives x0. Non-numeric text throws
		// NumberFormatException out of getView.
		switch(Integer.parseInt(guest.getService())){
		case 1:
			clayout.service.setImageResource(R.drawable.x1);
			break;
		case 2:
			clayout.service.setImageResource(R.drawable.x2);
			break;
		case 3:
			clayout.service.setImageResource(R.drawable.x3);
			break;
		case 4:
			clayout.service.setImageResource(R.drawable.x4);
			break;
		case 5:
			clayout.service.setImageResource(R.drawable.x5);
			break;
		default:
			clayout.service.setImageResource(R.drawable.x0);
		}
		}else{
			clayout.service.setImageResource(R.drawable.x0);
		}
		
		if(guest.getProduce()!=null&&!guest.getProduce().equals("")){
		// The produce score uses the same mapping as the service score.
		switch(Integer.parseInt(guest.getProduce())){
		case 1:
			clayout.produce.setImageResource(R.drawable.x1);
			break;
		case 2:
			clayout.produce.setImageResource(R.drawable.x2);
			break;
		case 3:
			clayout.produce.setImageResource(R.drawable.x3);
			break;
		case 4:
			clayout.produce.setImageResource(R.drawable.x4);
			break;
		case 5:
			clayout.produce.setImageResource(R.drawable.x5);
			break;
		default:
			clayout.produce.setImageResource(R.drawable.x0);
		}
		}else{
			clayout.produce.setImageResource(R.drawable.x0);
		}
		
		
		//异步加载头像--------------------------------------------------------------------------------------------------------
		
		final String myUserIcon = guest.getUseIcon();
		// For an icon a.jpg in row 4 the tag is "a.jpg:4". If the row is reused for another
		// position, its tag changes, findViewWithTag returns null and the late bitmap is dropped.
		final String myUserIconTag = myUserIcon+":"+position;
		if (myUserIcon != null && !myUserIcon.equals("")) {
			clayout.userImage.setTag(myUserIconTag);

			Bitmap drawUserIcon = aService.loadBitmap(myUserIcon,
					new AsyncLoadImageService.ImageCallback() {

						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// 取出listView中的图片控件，然后更新图片
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(myUserIconTag);
							
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
								
							}
						}
					}, true , true , 300);

			// A non-null result is shown at once; otherwise only the callback can set this image.
			if (drawUserIcon != null) {
				clayout.userImage.setImageBitmap(drawUserIcon);
			}

		} else {

			// Replacing the tag with the position means a pending callback for this view's earlier
			// URL no longer finds the view.
			clayout.userImage.setTag(position);
			clayout.userImage.setImageDrawable(null);

		}
		
		//-----------------------------异步加载 评论图片-------------------------------------------------------------------------------------------
		final String myGradeImage = guest.getImageUrl();
		final String myGradeImageTag = myGradeImage + ":" + position;
		if (myGradeImage != null && !myGradeImage.equals("")) {
			// A comment image brings the vote count, the image and gradCommImage into view
			// together. Without one, all three are hidden.
			clayout.voteCount.setVisibility(View.VISIBLE);
			
			clayout.gradeImage.setVisibility(View.VISIBLE);
			clayout.gradCommImage.setVisibility(View.VISIBLE);
			
			clayout.gradeImage.setTag(myGradeImageTag);

			Bitmap drawCommImage = asyncImgLoader.loadBitmap(myGradeImage,
					new AsyncLoadImageService.ImageCallback() {

						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// 取出listView中的图片控件，然后更新图片
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(myGradeImageTag);

							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					}, false , true , 300);

			if (drawCommImage != null) {
				clayout.gradeImage.setImageBitmap(drawCommImage);
			}

		} else {

			clayout.gradeImage.setTag(position);
			clayout.gradeImage.setVisibility(View.GONE);
			clayout.gradCommImage.setVisibility(View.GONE);
			clayout.voteCount.setVisibility(View.GONE);

		}

		

		return convertView;
	}

	/**
	 * Holds the row's child views and is stored as the row's tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	class CustomLayout {
		ImageView userImage;
		ImageView gradeImage;
		ImageView gradCommImage;
		ImageView produce;
		ImageView service;
		TextView time;
		TextView userName;
		TextView gradeContent;
		TextView average;
		TextView resName;
		TextView voteCount;
	}
	

}
