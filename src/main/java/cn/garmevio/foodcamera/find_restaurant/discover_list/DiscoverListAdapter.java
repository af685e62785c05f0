/*
 * Supplies a gallery with one square image per DiscoverData entry, each cell sized to the given
 * width minus 30 pixels. getView reuses row views through ViewHolder, tags each image view with
 * its URL plus position, and asks AsyncLoadDiscoverService for the image. A bitmap returned at
 * once is shown directly; otherwise a loading placeholder appears and the callback later finds the
 * view by its tag in the gallery. Both paths pass the bitmap through dealBitmap, which crops it to
 * a square and scales it to the cell size.
 */
package cn.garmevio.foodcamera.find_restaurant.discover_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.foodWon.NavigateOtherGallery;

import java.util.List;

public class DiscoverListAdapter extends BaseAdapter {
    private Context context;
    private List<DiscoverData> listDatas;
    private LayoutInflater layoutInflater;
    private ViewGroup.LayoutParams layoutParams;
    private NavigateOtherGallery gallery;
    /**
     * Every cell and every scaled bitmap is this width minus 30 pixels square, so the adapter
     * expects a width above 30.
     */
    private int width;
    public AsyncLoadDiscoverService asyncLoadImageService;

    public DiscoverListAdapter(Context context, List<DiscoverData> listDatas, NavigateOtherGallery gallery, int width) {
        this.context = context;
        this.listDatas = listDatas;
        this.gallery = gallery;
        this.width = width;
        layoutInflater = LayoutInflater.from(context);
        asyncLoadImageService = new AsyncLoadDiscoverService(context);
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.discover_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.discover_list_imageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The layout params are set on every call because a recycled view keeps its earlier size;
        // e.g. width 330 gives a 300 by 300 cell.
        layoutParams = viewHolder.imageView.getLayoutParams();
        layoutParams.width = width - 30;
        layoutParams.height = width - 30;
        viewHolder.imageView.setLayoutParams(layoutParams);

        String imgUrl = listDatas.get(position).getTopImage();
        // Appending the position keeps tags distinct even when two entries share a URL; if the
        // view has since been recycled for another row, its tag no longer matches and the callback
        // finds nothing to update.
        final String imageTag = imgUrl + position;
        viewHolder.imageView.setTag(imageTag);

        Bitmap cacheBitmap = asyncLoadImageService.loadBitmap(imgUrl, new AsyncLoadDiscoverService.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
                ImageView imageView = (ImageView)gallery.findViewWithTag(imageTag);
                if (imageView != null && imageBitmap != null) {
                    Bitmap bm = dealBitmap(imageBitmap);
                    if (bm != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageBitmap(bm);
                    }
                }
            }
        }, false, true, 0, position);

        if (cacheBitmap != null) {
            Bitmap bm = dealBitmap(cacheBitmap);
            if (bm != null) {
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                viewHolder.imageView.setImageBitmap(bm);
            }
        } else {
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.imageView.setImageResource(R.drawable.loading_other);
        }

        return convertView;
    }

    private Bitmap dealBitmap(Bitmap bm) {
        Bitmap bitmap;
        // Crops to a square of the shorter side. When one side exceeds the other by at least 50,
        // the crop starts 50 pixels in along the longer side; e.g. 400x300 gives the 300x300 block
        // from x=50 to x=349, which fits because 50+300 <= 400. Closer shapes, such as 320x300,
        // are cropped from the top-left corner.
        if (bm.getWidth() - 50 >= bm.getHeight()) {
            bitmap = Bitmap.createBitmap(bm, 50, 0, bm.getHeight(), bm.getHeight());
        } else if (bm.getHeight() - 50 >= bm.getWidth()) {
            bitmap = Bitmap.createBitmap(bm, 0, 50, bm.getWidth(), bm.getWidth());
        } else if (bm.getWidth() >= bm.getHeight()) {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getHeight(), bm.getHeight());
        } else {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getWidth());
        }

        int w = bitmap.getWidth();
        Matrix matrix = new Matrix();
        // The same factor is used on both axes to bring the square to the cell side; with width
        // 330, a 200-pixel square scales by 1.5 to 300x300 and a 600-pixel square by 0.5.
        float scaleWidth = ((float)(width - 30)) / w;
        float scaleHeight = scaleWidth;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
