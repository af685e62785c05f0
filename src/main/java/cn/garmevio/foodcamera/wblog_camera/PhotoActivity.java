/*
 * Shows a grid of image files and lets the user pick up to eight of them into the shared
 * CameraMain.puzzleList, which the grid below displays through photoListAdapter. The paths come
 * from the EXTRA_PATHES extra, or else from the folder named by "folder_url", newest first. Grid
 * cells decode a downsampled bitmap on a thread pool and cache it as a soft reference keyed by
 * path. A Handler brings each result back to the UI thread, and the result is dropped if the cell
 * now shows another position. Tapping a loaded cell appends its path if path2Bitmap can decode it.
 * Tapping an entry in the lower grid removes it. The confirm button finishes this activity and
 * sends HANDLER_MESSAGE to PickFolderActivity.finishHandler.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import my.PickImages.ImageFilter;
import my.PickImages.PickFolderActivity;

/**
 * 自定义相册
 */
public class PhotoActivity extends Activity {
    /**
     * Key of the string-array extra read in onCreate; when that extra is absent, the "folder_url"
     * string extra is listed instead.
     */
    public static final String EXTRA_PATHES = "pathes";
    /**发送给前一个activity的finishHandler的消息**/
    public static final int HANDLER_MESSAGE = 99;
    /**
     * Static, so it outlives this activity; onStart rebuilds one thumbnail per entry and sets
     * selectCount to its length.
     */
    public static String[] selectPathes;

    private AsynImageGridView imageGridView;
    private HorizontalScrollView scrollView; //多张图片的小预览图layout
    private TextView selectCountText;
    private GridView gridView;
    private LinearLayout bottomLayout;
    /**
     * Passed to File.listFiles in getImageFiles to decide which files in the folder are listed.
     */
    private static final ImageFilter imageFilter = new ImageFilter();
    /**
     * Path of the most recently tapped cell, stored just before it is checked with path2Bitmap.
     */
    private String imagePath;
    private PhotoListAdapter photoListAdapter;
    private Context context;
    private Toast toast;   //提示信息
    private Toast toast2;   //提示信息2
    /**
     * Set from selectPathes in onStart and decremented by a thumbnail's delete icon.
     */
    private int selectCount = 0;
    private static final int SCROLL_IMAGE_PADDING = 4;   //下方缩略图的内边距
    private static final int SCROLL_MARGIN = 5;   //下方缩略图之间的间隙
    /** 相册默认选择数量 */
    private static final int SELECT_TOTAL = 8;   //默认选择数量
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_photo);
        context = this;
        scrollView = (HorizontalScrollView) findViewById(R.id.grid_scoll);
        gridView = (GridView) findViewById(R.id.mi_gridView);
        bottomLayout = (LinearLayout) findViewById(R.id.mi_bottom_layout);
        // Alpha 120 of 255 leaves the bottom bar background partly see-through over the content
        // behind it.
        bottomLayout.getBackground().setAlpha(120);
        // The adapter is backed by the shared CameraMain.puzzleList, which the cell click handlers
        // and the item click below both mutate before calling notifyDataSetChanged.
        photoListAdapter = new PhotoListAdapter(this,CameraMain.puzzleList);

        gridView.setAdapter(photoListAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Guards against a position at or past the current list size, which
						// List.remove(int) would reject with IndexOutOfBoundsException; in range,
						// the entry at that index is removed.
						if(position<CameraMain.puzzleList.size()){
							CameraMain.puzzleList.remove(position);
							photoListAdapter.notifyDataSetChanged();
						}
					}
				});
        Bundle extras = getIntent().getExtras();
        // The grid uses 4 columns with 6px spacing, which also sets the item width used by the
        // bottom thumbnails.
        // The album list hands over its pictures (EXTRA_PATHES), the folder picker a folder.
        String[] pathes = extras.getStringArray(EXTRA_PATHES);
        // The view adds itself to mi_photo_list in its constructor, so no further attach call is
        // needed; for example a 1080px-wide screen gives cells of (1080 - 4*6) / 4 = 264px.
        imageGridView = new AsynImageGridView(this,pathes != null ? pathes : getImageFiles(extras.getString("folder_url")), 4, 6,   //加载图片列表
                (FrameLayout) findViewById(R.id.mi_photo_list));
        toast = Toast.makeText(this,"当前已经选择了 " + SELECT_TOTAL + " 张图片", Toast.LENGTH_SHORT);
        toast2 = Toast.makeText(this,"至少选择 2 张图片", Toast.LENGTH_SHORT);
        findViewById(R.id.back_btn).setOnClickListener(onClickListener);    //直接退出按钮
        findViewById(R.id.insert_button).setOnClickListener(onClickListener);  //确认按钮
    }
    @Override
    protected void onStart() {      //通过上次选择图片后重新进来恢复原来选择的图片数据
        if(selectPathes!=null){
            selectCount = selectPathes.length;
            for(int i=0; i<selectCount; i++)
                buildScroll(selectPathes[i]);
        }
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.i("Q","==AlbumDirActivity destroy");
        // Recycles every bitmap still held by the grid cache; getCachedBitmap treats a recycled
        // bitmap as a miss, so nothing recycled is shown again from the cache.
        imageGridView.recycleBitmap();
        super.onDestroy();
    }
    private String[] getImageFiles(String folderStr){   //传URL过来，然后去筛选图片
        ArrayList<String> filePathes = new ArrayList<String>();  //存取路径
        File folder = new File(folderStr);
        // listFiles returns null when the path is not a readable directory; the check then leaves
        // the list empty and an empty array is returned.
        File[] imageFiles = folder.listFiles(imageFilter);
        if(imageFiles!=null && imageFiles.length>0){
            for(int i=0; i<imageFiles.length; i++){
                File file = imageFiles[i];
                String filePath = file.getPath();
                filePathes.add(filePath);
            }
        }
        // Newest first: if f1 was modified at 2000 and f2 at 1000, diff is 1000 and -1 puts f1
        // first; files whose time cannot be read report 0 and sort last, and each comparison reads
        // both timestamps from the file system again.
        Collections.sort(filePathes, new Comparator<Object>(){      //按修改时间排序，最新的在前
            public int compare(Object object1, Object object2) {
                String strObj1=object1.toString();
                String strObj2=object2.toString();
                File f1=new File(strObj1);
                File f2=new File(strObj2);
                long diff = f1.lastModified()-f2.lastModified();
                if(diff>0)
                    return -1;
                else if(diff==0)
                    return 0;
                return 1;
            }
        });
        return filePathes.toArray(new String[filePathes.size()]);
    }
    /**根据路径构建一个带X的图标*/
    private void buildScroll(String path){

        // Thumbnail sizes derive from the grid cell width so the selected previews match the grid
        // cells.
        RelativeLayout layout = buildScrollA();  //在相册下方显示的小预览图的布局
        // The view starts its own decoding thread from its constructor, scaled to the grid cell
        // width.
        AsynImageView iv = new AsynImageView(this,path,imageGridView.getItemWidth());   //传路径和要显示的图片长度
        buildScrollB(iv, path, layout);      //加入预览图和删除图标
    }
    /**创建缩略图容器*/
    private RelativeLayout buildScrollA(){      //下方图片布局
        RelativeLayout layout = new RelativeLayout(this);
        // With a 264px cell the box is 272x272, with 5px on the left and right, so each thumbnail
        // takes 282px of row width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageGridView.getItemWidth()+SCROLL_IMAGE_PADDING*2, imageGridView.getItemWidth()+SCROLL_IMAGE_PADDING*2);
        lp.setMargins(SCROLL_MARGIN, 0, SCROLL_MARGIN, 0);
        layout.setLayoutParams(lp);
        // The white background shows through the padding ring left around the image and forms its
        // frame.
        layout.setBackgroundColor(0xFFFFFFFF);
        return layout;
    }
    /**创建缩略图标记*/
    private void buildScrollB(ImageView imageView,final String path, RelativeLayout layout){    //下方已选择图片布局，删除图标
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Margins of SCROLL_IMAGE_PADDING on all sides keep the image inside the white frame of
        // the container.
        vlp.setMargins(SCROLL_IMAGE_PADDING, SCROLL_IMAGE_PADDING, SCROLL_IMAGE_PADDING, SCROLL_IMAGE_PADDING);
        imageView.setLayoutParams(vlp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The path is kept as the tag so the view can later be matched to its file.
        imageView.setTag(path);
        layout.addView(imageView);
        ImageView deleteIcon = new ImageView(this);
        // Icon side is two fifths of the cell width, using integer division: 264*2/5 = 105px. With
        // no position rules it sits at the top-left, and because it is added after the image it is
        // drawn on top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageGridView.getItemWidth()*2/5,imageGridView.getItemWidth()*2/5);
        deleteIcon.setLayoutParams(layoutParams);
        deleteIcon.setOnClickListener(new View.OnClickListener() {      //减少已选择数量
            public void onClick(View v) {
                selectCount--;
            }
        });
        layout.addView(deleteIcon);
    }

    /**相册跳转*/
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.back_btn:     //直接退出按钮
                     finish();
                     break;
                case R.id.insert_button:    //关闭当前页面并通知前一个页面关闭
                    // The activity finishes first, then HANDLER_MESSAGE goes to
                    // PickFolderActivity's static handler so the folder picker can close as well.
                    finish();
                    PickFolderActivity.finishHandler.sendEmptyMessage(HANDLER_MESSAGE);
                     break;
            }
        }
    };

    /**横向移动*/
    public void alignGalleryToLeft(Gallery gallery) {
        // Uses fixed local values, not the gallery's real size: 300 > 65 selects 235 - 20 = 215,
        // so the gallery gets a -215px left margin and keeps its other margins.
        int galleryWidth = 300;
        int imageWidth = 65;
        int padding = 10;
        int paddingLeft = galleryWidth <= imageWidth ? 118 - padding : (235 - 20);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        mlp.setMargins(-paddingLeft, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
    }

    /** 获取屏幕宽度 */
    private int getDisWidth(){
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        return currentDisplay.getWidth();
    }

    /**
     * Multiplies by the display density and adds 0.5 so the int cast rounds positive values to the
     * nearest pixel; for example 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 异步列表图片处理
     */
    class AsynImageGridView extends GridView {
        private Context ctx;
        private int itemWidth;      //getItemWidth()
        private String[] imageFiles;    //整个图片路径数组
        /**
         * Creates threads on demand and reuses idle ones; each uncached cell that is bound submits
         * one decode task.
         */
        private ExecutorService threadPool = Executors.newCachedThreadPool();   //创建一个可缓存的线程池
        /**
         * Pool threads put entries while the UI thread reads them, hence the concurrent map; the
         * GC may clear the soft references under memory pressure, so every lookup must handle a
         * cleared or null value.
         */
        private Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();   //key为图片路径，value为Bitmap

        public AsynImageGridView(Context context,String[] files, int column, int padding, FrameLayout layout) {  //参数为(ctx,getImageFiles(), 4, 6, (FrameLayout) findViewById(R.id.mi_photo_list))
            super(context);
            ctx = context;
            imageFiles = files;
            DisplayMetrics metrics=new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Total spacing column*padding is taken from the screen width and the rest split
            // evenly; for example 720px with 4 columns and 6px spacing gives (720 - 24) / 4 =
            // 174px.
            itemWidth = (metrics.widthPixels-column*padding)/column;
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            setGravity(Gravity.CENTER);
            setNumColumns(column);
            setVerticalSpacing(padding);
            setHorizontalSpacing(padding);
            setAdapter(new DataAdapter());  //设置gridView的相册item内容
            layout.addView(this);
        }
        public int getItemWidth(){
            return itemWidth;
        }
        class DataAdapter extends BaseAdapter{
            @Override
            public int getCount() {
                return imageFiles.length;
            }
            @Override
            public Object getItem(int position) {
                return imageFiles[position];
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AsynListImageView imageView;
                // Recycled views are reused as they are; loadImageBitmap then resets their
                // position, image and listener for the new cell.
                if(convertView==null){  //如果List转换View不存在的话
                    imageView = new AsynListImageView(ctx);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else
                    imageView = (AsynListImageView) convertView;

                imageView.loadImageBitmap(imageFiles[position], position);   //position为该item的序号
                return imageView;
            }
        }
        /**图像展现*/
        class AsynListImageView extends ImageView{
            /**
             * Index of the cell this view shows at the moment; the handler compares it with arg1
             * to drop results for a cell that has since been recycled.
             */
            private int position;
            public AsynListImageView(Context context) {
                super(context);
            }
            /**
             * Returns null when the path has no entry, the reference was cleared, or the bitmap
             * was recycled; a failed decode is stored as a reference to null and so also counts as
             * a miss and is decoded again.
             */
            private Bitmap getCachedBitmap(String path){
                SoftReference<Bitmap> reference = imageCache.get(path);
                Bitmap bitmap = reference!=null ? reference.get() : null;
                return bitmap!=null && !bitmap.isRecycled() ? bitmap : null;
            }
            public void loadImageBitmap(final String path, final int position){     //加载本地图片，path为文件路径
                this.position = position;
                // On a hit the image is shown at once and the click listener captures the path
                // directly; otherwise a decode is queued.
                Bitmap cachedBitmap = getCachedBitmap(path);
                if(cachedBitmap!=null){   //存在当前path图片缓存
                    SoftReference<Bitmap> reference = imageCache.get(path);
                    if(reference!=null){
                        Bitmap bitmap = cachedBitmap;
                        if(bitmap!=null && !bitmap.isRecycled()){   //缓存的bitmap仍然可用
                            this.setImageBitmap(bitmap);
                            this.setOnClickListener(new View.OnClickListener() {    //添加选择图片的OnClick事件
                                public void onClick(View v) {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    // At eight entries the tap only shows a toast; below that the
                                    // path is checked and added.
                                    if (CameraMain.puzzleList != null && CameraMain.puzzleList.size() >= 8) {
                                        Toast.makeText(PhotoActivity.this, "只需要八张图片", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        imagePath = path;
                                        // The decoded bitmap only serves as a validity check; only
                                        // the path is stored, and the bitmap is recycled right
                                        // after.
                                        Bitmap bit = photoListAdapter.path2Bitmap(imagePath);
                                        if (bit == null) {
                                            Toast.makeText(context, "无效图片或是尺寸不对", Toast.LENGTH_SHORT).show();
                                        } else {
                                            CameraMain.puzzleList.add(path);
                                            photoListAdapter.notifyDataSetChanged();
                                        }
                                        if (bit != null && !bit.isRecycled()) {
                                            bit.recycle();
                                        }
                                    }
                                }
                            });
                        }
                    }

                }else{
                    // Clearing the image and listener keeps a reused view from showing or
                    // selecting its previous picture until the new decode arrives.
                    this.setImageBitmap(null);
                    this.setOnClickListener(null);
                    threadPool.submit(new Runnable(){   //在线程池中解码图片
                        public void run() {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // The first pass reads only the dimensions without allocating pixels,
                            // so the sample size can be chosen before the real decode.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opts);   //只读取图片尺寸
                            int imageWidth = opts.outWidth;
                            // A 4000px-wide image in a 264px cell gives 15; the decoder rounds
                            // inSampleSize down to a power of two, so it decodes at 1/8 (500px).
                            // Images narrower than a cell, or unreadable ones where outWidth is
                            // -1, give 0, which becomes 1.
                            int scale = imageWidth/itemWidth;
                            scale = scale==0?1:scale;
                            BitmapFactory.Options newOpts = new BitmapFactory.Options();
                            newOpts.inSampleSize = scale;
                            Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);    //根据需要的itemWidth重新调整图片创建的Bitmap
                            // The result is cached before it is posted, even when decodeFile
                            // returned null.
                            imageCache.put(path, new SoftReference<Bitmap>(bitmap));    //存入缓存
                            Message msg = Message.obtain();
                            // position is the value captured when the task was queued, not the
                            // view's current one; handleMessage compares the two.
                            msg.arg1 = position;
                            msg.obj = bitmap;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
            /**
             * Created on the thread that builds the view, the UI thread in getView, so
             * handleMessage runs there and may touch the view.
             */
            private Handler handler = new Handler(){
                public void handleMessage(Message msg) {
                    // If the view now shows another cell the message is dropped; the bitmap stays
                    // in the cache for when that position is bound again.
                    if(msg.arg1==position){
                        Bitmap bitmap = (Bitmap) msg.obj;
                        setImageBitmap(bitmap);
                        setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                bottomLayout.setVisibility(View.VISIBLE);
                                if (CameraMain.puzzleList != null && CameraMain.puzzleList.size() >= 8) {//如果选择的图片达到8张
                                    Toast.makeText(PhotoActivity.this, "只需要八张图片", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // imageFiles[position] is the same path that loadImageBitmap
                                    // received for this position.
                                    imagePath = imageFiles[position];
                                    Bitmap bit = photoListAdapter.path2Bitmap(imagePath);
                                    if (bit == null) {
                                        Toast.makeText(context, "无效图片或是尺寸不对", Toast.LENGTH_SHORT).show();
                                    } else {
                                        CameraMain.puzzleList.add(imageFiles[position]);
                                        photoListAdapter.notifyDataSetChanged();
                                    }
                                    if (bit != null && !bit.isRecycled()) {
                                        bit.recycle();
                                    }
                                }
                            }
                        });
                    }
                }
            };
        }
        /**释放bitmap*/
        public void recycleBitmap(){
            // Iterating the concurrent map's keys does not throw if a pool thread adds an entry
            // meanwhile. Entries stay in the map, so later lookups find them recycled and decode
            // again.
            Set<String> keys = imageCache.keySet();
            for (String key : keys) {
                SoftReference<Bitmap> ref = imageCache.get(key);
                if(ref!=null){
                    Bitmap bitmap = ref.get();
                    if(bitmap!=null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
            }
            // Only a request; the VM may run the collection later or not at all.
            System.gc();
        }
    }
    /**已选择图片的横向滚动列表*/
    class ImageHorizontalScrollView extends HorizontalScrollView{
        private LinearLayout insideLayout;
        public ImageHorizontalScrollView(Context context, FrameLayout layout) {
            super(context);
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            setHorizontalScrollBarEnabled(false);
            insideLayout = new LinearLayout(context);
            insideLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            insideLayout.setOrientation(LinearLayout.HORIZONTAL);
            insideLayout.setGravity(Gravity.CENTER_VERTICAL);
            addView(insideLayout);
            layout.addView(this);
        }
        public void addItemView(View view){
            insideLayout.addView(view);
        }
        public View getItemAt(int index){
            return insideLayout.getChildAt(index);
        }
        public int getItemCount(){
            return insideLayout.getChildCount();
        }
        public void removeItemView(View view){
            insideLayout.removeView(view);
        }
        public void removeAllItemViews(){
            insideLayout.removeAllViews();
        }
        /**
         * Sleeps 100ms on a background thread and then scrolls on the UI thread through the
         * handler, giving a pending layout pass time to measure newly added items before
         * fullScroll runs.
         */
        public void fullScrollToRight(){    //稍后滚动到最右侧
            Thread thread = new Thread(){
                @Override
                public void run() {
                    SystemClock.sleep(100);
                    handler.sendEmptyMessage(0);
                }
            };
            thread.start();
        }
        /**
         * Bound to the thread that created the view, so fullScroll runs on the UI thread.
         */
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        };
    }
    /**指定路径显示一张图片，并调整显示的图片大小*/
    class AsynImageView extends ImageView{

        public AsynImageView(Context context, String path, int width) {
            super(context);
            // handler is set before this call, because instance field initializers run right after
            // super(context).
            loadImageBitmap(path,width);
        }
        public void loadImageBitmap(final String path, final int width){
            Thread thread = new Thread()
            {
                public void run() {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    int imageWidth = opts.outWidth;
                    // Same sampling rule as the grid: for example 3000px at width 264 gives 11,
                    // which the decoder rounds down to 8, and a result of 0 becomes 1.
                    int scale = imageWidth/width;
                    scale = scale==0?1:scale;
                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inSampleSize = scale;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                };
            };
            thread.start();
        }
        private Handler handler = new Handler(){        //加载完成后显示图片
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                setImageBitmap(bitmap);
            }
        };
    }
}
