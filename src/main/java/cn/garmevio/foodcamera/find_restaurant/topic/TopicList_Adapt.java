/*
 * Binds topics to rows showing a title, a summary, and an image loaded through
 * AsyncLoadImageServiceTZ with no rounded corners and no compression. A bitmap already in memory
 * is set at once. Otherwise the callback later looks up the ImageView by its tag, the image URL,
 * inside listView. Rows recycled to show a different URL therefore never receive an image that is
 * no longer theirs.
 */
package cn.garmevio.foodcamera.find_restaurant.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.BlogTopic;

import java.util.List;

/**
 * 得到 列表页 --》 的主题活动
 * 这里用到 内存和本地缓存
 */

public class TopicList_Adapt extends BaseAdapter {

	private Context context;
	private List<BlogTopic> list;

	private AsyncLoadImageServiceTZ asyncImgLoader;

	private ListView listView;

	public TopicList_Adapt(Context context,List<BlogTopic> list,ListView listView){
		this.context = context;
		this.list = list;
		this.listView = listView;
		// This constructor of the loader casts the context to Activity, so the adapter must be
		// built with an Activity.
		asyncImgLoader = new AsyncLoadImageServiceTZ(context,false,false);
	}

	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		//取当前位置的主题
		BlogTopic item = list.get(position);
		CustomView customView = null;

		if(convertView == null){
			customView = new CustomView();
			convertView =LayoutInflater.from(context).inflate(R.layout.topic_atc_item,null);
			customView.textView = (TextView)convertView.findViewById(R.id.atc_name);
			customView.textView2 = (TextView)convertView.findViewById(R.id.atc_info);
			customView.img =(ImageView)convertView.findViewById(R.id.atc_image);
			convertView.setTag(customView);
		}else{
			customView = (CustomView)convertView.getTag();
		}
		customView.textView.setText(item.getTitle());
		//截取长度拿到摘要
		String content = item.getContent().replace("\n","");
		// "..." is always appended: 50 characters of content show the first 30 plus "...", while
		// 10 characters show all 10 plus "...".
		customView.textView2.setText(content.substring(0,Math.min(30, content.length()))+"...");

		//图片地址
		String myUserIcon =item.getImage();
		//以图片地址作为标记，回调时据此找到对应的 ImageView
		customView.img.setTag(myUserIcon);
          
		// Returns a bitmap only on a memory-cache hit; otherwise it queues a download and returns
		// null.
		Bitmap drawUserIcon = asyncImgLoader.loadBitmap(myUserIcon,
				new AsyncLoadImageServiceTZ.ImageCallback(){
					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						//按标记找到仍显示该图片的 ImageView
						ImageView imageViewByTag = (ImageView)listView.findViewWithTag(myUserIcon);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						} else {
							System.out.println("imageViewByTag为空");
						}
					}
				});

		// On a miss the ImageView keeps whatever bitmap a recycled row last showed until the
		// callback replaces it.
		if (drawUserIcon == null) {
			System.out.println(">图片为空" + myUserIcon);
		} else {
			customView.img.setImageBitmap(drawUserIcon);
		}

		return convertView;
	}

	class CustomView {
		TextView textView,textView2;
		ImageView  img;      
	}
}
