/*
 * Shows a grid of photo thumbnails whose file paths arrive in the filePath extra.
 * AsynImageGridView sizes square cells from the screen width, adds itself to the given frame and
 * feeds DataAdapter, which reuses AsynListImageView cells. Each cell looks up its path in a shared
 * soft-reference cache. On a miss, it decodes a scaled bitmap on a pooled thread, stores it and
 * posts it back tagged with the cell's position, so a cell reused for another position ignores
 * late results. Tapping a loaded cell opens CameraScaleActivity with that image's path.
 */
package cn.garmevio.foodcamera.wblog_camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: CameraPhotoActivity 
 * @Description: 显示拍摄出来的所有照片
 * 
 */
public class CameraPhotoActivity extends Activity{

	private AsynImageGridView imageGridView;
	private String[] pathStr;
	private FrameLayout mPhotoFrame;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_photo);
		backButton = (Button)findViewById(R.id.camera_photo_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The array is handed to the grid as is, and DataAdapter uses its length as the cell
		// count.
		pathStr = getIntent().getStringArrayExtra("filePath");
		mPhotoFrame = (FrameLayout)findViewById(R.id.camera_photo_list);
		// Four columns with 6 px spacing; the constructor adds the grid to mPhotoFrame itself, so
		// the reference is not needed for layout.
		imageGridView = new AsynImageGridView(this, pathStr, 4, 6, mPhotoFrame);
	}
	
	/**
	 * @ClassName: AsynImageGridView 
	 * @Description: 异步加载图片的网格视图
	 * 
	 */
	class AsynImageGridView extends GridView {

		/**
		 * @Fields ctx
		 * 上下文
		 */
		private Context ctx;

		/**
		 * @Fields imageFiles
		 * 图片文件地址
		 */
		private String[] imageFiles;

		/**
		 * @Fields itemWidth
		 * 网格宽度
		 */
		private int itemWidth;

		/**
		 * @Fields threadPool
		 * 线程池
		 */
		private ExecutorService threadPool = Executors.newCachedThreadPool();

		/**
		 * @Fields imageCache
		 * 图片缓存
		 */
		private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

		public AsynImageGridView(Context ctx, String[] imageFiles, int column, int itemSpacing, FrameLayout parentLayout) {
			super(ctx);
			this.ctx = ctx;
			this.imageFiles = imageFiles;

			/* 通过列数和间距算出item大小 */
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: a 1080 px wide screen with 4 columns and 6 px spacing gives (1080 - 24) / 4
			// = 264 px per square cell.
			this.itemWidth = (dm.widthPixels - column * itemSpacing) / column;

			this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			this.setGravity(Gravity.CENTER);
			this.setNumColumns(column);
			this.setVerticalSpacing(itemSpacing);
			this.setHorizontalSpacing(itemSpacing);

			// The adapter reads imageFiles and itemWidth, so both are set above before it is
			// attached.
			this.setAdapter(new DataAdapter());
			parentLayout.addView(this);
		}

		/**
		 * @Method: getItemWidth 
		 * @Description: 获取网格项的宽度
		 * @return
		 */
		public int getItemWidth() {
			return itemWidth;
		}

		/**
		 * @Method: recycleBitmap 
		 * @Description: 回收所有图片
		 */
		public void recycleBitmap() {
			// Iterating a synchronizedMap's key set needs the map's own lock, or pool threads
			// could put entries during the loop.
			synchronized (imageCache) {
			for (String s : imageCache.keySet()) {
				SoftReference<Bitmap> sr = imageCache.get(s);
				// The collector may already have cleared a soft reference, leaving null.
				if (sr != null) {
					Bitmap b = sr.get();
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
			}
			System.gc();
		}

		/**
		 * @ClassName: AsynListImageView 
		 * @Description: 异步加载图片的视图
		 * 
		 */
		class AsynListImageView extends ImageView {

			/**
			 * @Fields position
			 * 图片编号
			 */
			private int position;

			/**
			 * Created when getView builds the cell on the main thread, so handleMessage runs there
			 * and may set the image.
			 */
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					/*
					 * 由于图片加载是异步的，而GridView可能发生滚动，所以需要确定回调的Bitmap应该显示到哪个编号的图片上
					 */
					if (msg.arg1 == position) {
						final Bitmap bm = (Bitmap) msg.obj;
						setImageBitmap(bm);
						// The listener is attached only once an image is shown, and it reads
						// position at click time, which is the cell's current position.
						setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(CameraPhotoActivity.this,CameraScaleActivity.class);
								intent.putExtra("imagepath", imageFiles[position]);
								startActivity(intent);
							}
						});
					}
				}
			};

			public AsynListImageView(Context context) {
				super(context);
			}

			/**
			 * @Method: loadImageBitmap 
			 * @Description: 加载图片
			 * @param path
			 * @param position
			 */
			public void loadImageBitmap(final String path, int position) {
				// Stored before any lookup so results from an earlier load of a recycled cell fail
				// the arg1 check in handler.
				this.position = position;
				if (imageCache.containsKey(path)){

					SoftReference<Bitmap> softReference = imageCache.get(path);
					if (softReference != null) {

						Bitmap bm = softReference.get();
						// A hit needs the reference still live and the bitmap not recycled by
						// recycleBitmap; otherwise the code falls through and reloads.
						if (bm != null && !bm.isRecycled()) {
							Log.i("Q", "==AsynImageView: cache " + position);
							this.setImageBitmap(bm);
							this.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Log.i("cameraphoto", "跳转");
									Intent intent=new Intent(CameraPhotoActivity.this,CameraScaleActivity.class);
									intent.putExtra("imagepath", imageFiles[AsynListImageView.this.position]);
									startActivity(intent);
								}
							});
							return;
						}
					}
				}
				// Clears the picture and click target a reused cell showed before, until the new
				// bitmap arrives.
				this.setImageBitmap(null);
				this.setOnClickListener(null);
				Log.i("Q", "==AsynImageView: load " + position);
				threadPool.submit(new Runnable() {
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						/* 通过这个bitmap获取图片的宽和高 */
						int ratio = options.outWidth / itemWidth;
						if (ratio == 0) {
							ratio = 1;
						}
						BitmapFactory.Options options2 = new BitmapFactory.Options();
						options2.inSampleSize = ratio;

						Bitmap bitmap = BitmapFactory.decodeFile(path, options2);
						// The entry is written from a pool thread, which is why the map is
						// synchronized; a later load of the same path replaces it.
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));

						Message msg = Message.obtain();
						// arg1 carries the position this load was requested for, which
						// handleMessage compares with the cell's current one.
						msg.arg1 = position;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				});
			}
		}

		/**
		 * @ClassName: DataAdapter 
		 * @Description: 适配器
		 * 
		 */
		class DataAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// The grid shows one cell per path.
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

				AsynListImageView iv;
				// A null convertView means a new square cell of itemWidth is built; otherwise a
				// scrolled-off cell is reused, and loadImageBitmap resets it.
				if (convertView == null) {
					iv = new AsynListImageView(ctx);
					iv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					iv = (AsynListImageView) convertView;
				}

				iv.loadImageBitmap(imageFiles[position], position);
				return iv;
			}
		}
	}

}
