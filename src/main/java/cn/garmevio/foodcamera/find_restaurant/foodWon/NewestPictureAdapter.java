/*
 * Supplies the gallery cells for a list of NewImageData items. Each cell shows a square image,
 * sized from the item width and height given to the constructor, plus the item title cut to 11
 * characters. getView reuses inflated cells through a ViewHolder tag, tags the ImageView with the
 * URL plus the position, and asks the async loader for the bitmap. A bitmap returned at once is
 * scaled by scaleToCell and shown; otherwise a loading placeholder is shown, and the callback
 * later finds the ImageView in the gallery by that tag. scaleToCell repeats the size tests of
 * getView, and both convert dip through dip2px.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

import java.util.List;

public class NewestPictureAdapter extends BaseAdapter {
	   
    private Context context;
    private List<NewImageData> datas;
    private AsyncLoadImageServiceTZOther asyncImgLoader; //异步加载图片
    private LayoutInflater layoutInflater;
    /**
     * Searched by tag in the load callback, so a late bitmap only lands on a view that still
     * carries its item's tag.
     */
    private NavigateGallery galleryView;
    
    private ViewGroup.LayoutParams layoutParams;
    
    /**
     * Pixel sizes that getView and scaleToCell both test to choose the cell side.
     */
    private int itemWidth;
    private int itemHeight;
    
    /**
     * Public and overwritten on every getView call; getView reads item data and builds the tag
     * from this field rather than from the position argument.
     */
    public int itemPosition;
    
    private Handler handler;
    
    public NewestPictureAdapter(Context context, List<NewImageData> datas, NavigateGallery galleryView, int itemWidth,int itemHeight,Handler handler) {

        this.galleryView = galleryView;
        this.context = context;
        this.datas = datas;
        this.handler = handler;
        
        this.layoutInflater = LayoutInflater.from(context);
        asyncImgLoader = new AsyncLoadImageServiceTZOther(context, false, false);// 初始化图片异步加载处理类
        
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return datas.size();
    }


    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs follow list order, not item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	this.itemPosition = position;
    	    	
        ViewHolder viewHolder;
        // Inflates only when no recycled view is passed in; a recycled view brings back its
        // ViewHolder through the tag set below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.newest_image_item, null);

            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_imageview);
            
            viewHolder.rotateView = (TextView) convertView.findViewById(R.id.my_view);
            
            viewHolder.itemLayout = (FrameLayout) convertView.findViewById(R.id.item_layout);
            
            viewHolder.textLayout = (LinearLayout) convertView.findViewById(R.id.newest_item_text);
            
            convertView.setTag(viewHolder);
            
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String imgUrl = datas.get(itemPosition).getSourceUrl();
        final String textString =datas.get(itemPosition).getTitle();
        //设置Item显示的大小
        layoutParams = viewHolder.imageView.getLayoutParams();
        // Example: with itemWidth 480, itemHeight 800 and density 1, 240 dip is 240 px; 480 <=
        // 560, so the side becomes 480/2 + 30 = 270. Widths above 500 always get a fixed 440.
        if(itemWidth <=500){
        	if(itemWidth<=(itemHeight-dip2px(context, 240))){
        		layoutParams.width = (itemWidth/2)+30;
                layoutParams.height =(itemWidth/2)+30;
        	}else{
        		layoutParams.width = (itemHeight-dip2px(context, 280));
                layoutParams.height =(itemHeight-dip2px(context, 280));
        	}
        	
        }else{
        	layoutParams.width = 440;
            layoutParams.height =440;
        }
        viewHolder.imageView.setLayoutParams(layoutParams);
        
        // An image "img.jpg" at position 3 gets the tag "img.jpg3", so two positions that share
        // one URL still get distinct tags.
        final String imageTag =imgUrl+itemPosition;
        viewHolder.imageView.setTag(imageTag); //给ImageView设置唯一标示
        
        // A final copy so the anonymous callback can reach this cell's child views.
        final ViewHolder holder = viewHolder;
        
        //等待加载图片
        Bitmap bitmap = asyncImgLoader.loadBitmap(imgUrl, new AsyncLoadImageServiceTZOther.ImageCallback() {
        	
            //请求加载图片
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                // Null when no view in the gallery carries this tag any more, for example after
                // the cell was reused for another item; the bitmap is then dropped.
                ImageView imageViewByTag = (ImageView) galleryView.findViewWithTag(imageTag);
                if(imageViewByTag!=null&&bitmap!=null){
                	Bitmap mbitmap =scaleToCell(bitmap);
                	if(mbitmap!=null){
                		imageViewByTag.setScaleType(ImageView.ScaleType.CENTER);
                		imageViewByTag.setImageBitmap(mbitmap);
                	}
                    holder.textLayout.setVisibility(LinearLayout.VISIBLE);
                    // A 15-character title shows its first 11 characters followed by "...".
                    if(textString.length() >11){
                    	holder.rotateView.setText(textString.substring(0, 11)+"...");
                    }else{
                    	holder.rotateView.setText(textString);
                    }
                    
                }else{
                	System.out.println("imageViewByTag为空");
                }
            }
        },itemPosition);
        
        // A non-null result is shown at once. On null, the callback delivers the image later, so
        // the text is set and a placeholder is shown meanwhile.
        if (bitmap != null) {
        	viewHolder.textLayout.setVisibility(LinearLayout.VISIBLE);
        	if(textString.length() > 11){
        		viewHolder.rotateView.setText(textString.substring(0, 11)+"...");
        	}else{
        		viewHolder.rotateView.setText(textString);
        	}
        	
        	Bitmap mbitmap =scaleToCell(bitmap);
        	if(mbitmap !=null){
        		viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
        		viewHolder.imageView.setImageBitmap(mbitmap);
        	}
        } else {
        	if(textString.length() >11){
        		viewHolder.rotateView.setText(textString.substring(0, 11)+"...");
        	}else{
        		viewHolder.rotateView.setText(textString);
        	}
        	viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
        	viewHolder.imageView.setImageResource(R.drawable.loading_other);
        }
        return convertView;
    }
    
    /**
     * Holds the child views looked up once at inflation, so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        FrameLayout itemLayout;
        TextView rotateView;
        LinearLayout textLayout;
    }
    
    /**
     * Scales bm on X and Y independently to the target size, so the aspect ratio is not kept. For
     * example, a 400 px wide source with itemWidth 480 gets scaleX 270/400 = 0.675.
     */
    private Bitmap scaleToCell(Bitmap bm) {
    	
    	float scaleX;
    	float scaleY;
    	Matrix matrix = new Matrix();
    	
    	// Chooses the target side with the same itemWidth and itemHeight tests as getView, so the
    	// scaled bitmap matches the cell's layout size.
    	if(itemWidth<=500){
    		if(itemWidth<=(itemHeight-dip2px(context, 240))){
    			scaleX = (float)((itemWidth/2)+30)/bm.getWidth();
    			scaleY = (float)((itemWidth/2)+30)/bm.getHeight();
    		}else{
    			scaleX = (float)(itemHeight-dip2px(context, 290))/bm.getWidth();
    			scaleY = (float)(itemHeight-dip2px(context, 290))/bm.getHeight();
    		}
    	}else{
    		scaleX = (float)440/bm.getWidth();
			scaleY = (float)440/bm.getHeight();
    	}
    	
    	matrix.postScale(scaleX, scaleY);
		// Returns a new bitmap of the whole source with the matrix scale applied, without bilinear
		// filtering because the last argument is false.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
	}
    
    /**
     * Converts dip to pixels and rounds to the nearest pixel: 240 dip at density 1.5 gives 360 +
     * 0.5, which truncates to 360.
     */
    private int dip2px(Context context, float dipValue){ 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int)(dipValue * scale + 0.5f); 
    } 

}
