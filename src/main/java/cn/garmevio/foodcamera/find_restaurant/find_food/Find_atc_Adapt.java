/*
 * Binds Topic entries to list rows showing a title, a shortened description and an image. Row
 * views are reused through CustomView, and images come from AsyncLoadImageService: a bitmap
 * returned at once is shown directly, otherwise a placeholder is shown and the callback later
 * finds the image view in listView by its URL tag. The list is held by reference, so the caller
 * can append to it and then call notifyDataSetChanged.
 */
package cn.garmevio.foodcamera.find_restaurant.find_food;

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
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;

import java.util.List;

public class Find_atc_Adapt extends BaseAdapter {
    private Context context;
    private List<Topic> list;
    private ListView listView;
    private AsyncLoadImageService asyncImgLoader;

    public Find_atc_Adapt(Context context, List<Topic> list, ListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        asyncImgLoader = new AsyncLoadImageService(context);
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
        final Topic topic = list.get(position);
        CustomView customView;


        if (convertView == null) {
            customView = new CustomView();
            convertView = (LayoutInflater.from(context)).inflate(R.layout.find_atc_item, null);
            customView.textView = (TextView) convertView.findViewById(R.id.atc_name);
            customView.textView2 = (TextView) convertView.findViewById(R.id.atc_info);
            customView.img = (ImageView) convertView.findViewById(R.id.atc_image);
            convertView.setTag(customView);
        } else {
            customView = (CustomView) convertView.getTag();
        }
        customView.textView.setText(topic.getTitle());
        // Length is tested before stripping, so the stripped text can drop under 30 characters;
        // Math.min keeps substring in range, e.g. 40 raw characters with 15 spaces leave 25, all
        // shown before the ellipsis.
        if (topic.getDiscription().length() > 30) {
            String description = topic.getDiscription().replace(" ", "").replace(" ", "").replace("　　", "").replace("\n", "");
            customView.textView2.setText(description.substring(0, Math.min(30, description.length())) + "...");
        } else {
            // Short descriptions lose the same spaces but keep their newlines and get no ellipsis.
            customView.textView2.setText(topic.getDiscription().replace(" ", "").replace(" ", "").replace("　　", ""));
        }

        final String myUserIcon = topic.getImage();
        // The URL tag lets the callback find this view; once the row is recycled for a different
        // URL, the lookup no longer matches it.
        customView.img.setTag(myUserIcon);
        Bitmap drawUserIcon = asyncImgLoader.loadBitmap(myUserIcon, new AsyncLoadImageService.ImageCallback() {
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(myUserIcon);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageBitmap(imageBitmap);
                }
            }
        }, true, false, 0);

        // Until the callback delivers a bitmap, the row shows the loading placeholder, which also
        // replaces any image left on a recycled view.
        if (drawUserIcon == null) {
            customView.img.setImageResource(R.drawable.loading_other);
        } else {
            customView.img.setImageBitmap(drawUserIcon);

        }
        return convertView;
    }

    class CustomView {
        TextView textView, textView2;
        ImageView img;
    }

}
