/*
 * Backs a list of Topic rows, each showing a title and an image fetched over HTTP, followed by one
 * extra footer row that shows a progress spinner until setNoMore is called and an empty view after
 * that. getView binds item rows through a Holder kept in the view tag. Each row image is an
 * AsynListImageView that first checks a shared soft-reference cache keyed by URL, and otherwise
 * downloads on a shared cached thread pool and posts the decoded bitmap back through its own
 * Handler. releaseBitmap recycles every cached bitmap still held.
 */
package cn.garmevio.foodcamera.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.bean.Topic;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DiscoverListAdapter extends BaseAdapter {
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Keyed by image URL; soft references let the VM clear bitmaps under memory pressure, so a hit
	 * must still be checked for null and for recycling.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private List<Topic> data;
	private Context ctx;
	private boolean more = true;
	private LayoutInflater inflater;

	public DiscoverListAdapter(Context ctx, List<Topic> data) {
		this.ctx = ctx;
		this.data = data;
		inflater = ((Activity) ctx).getLayoutInflater();
	}

	public void releaseBitmap() {
		// Iterating a synchronizedMap's entry set needs a manual lock on the map itself, otherwise
		// a concurrent put from a download thread can break the iteration.
		synchronized (imageCache) {
			for (Map.Entry<String, SoftReference<Bitmap>> bitmaps : imageCache
					.entrySet()) {
				SoftReference<Bitmap> softReference = bitmaps.getValue();
				Bitmap bitmap = softReference.get();
				if (bitmap != null && bitmap.isRecycled() == false) {
					bitmap.recycle();
				}
			}
		}
	}

	public void setNoMore() {
		more = false;
	}

	@Override
	public int getCount() {
		// One more than the data size: the last position is the footer row handled in getView.
		return data.size() + 1;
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
	public View getView(int position, View v, ViewGroup parent) {
		if (position < data.size()) {
			Holder holder;
			// 复用的可能是底部的加载视图，它没有Holder
			if (v == null || !(v.getTag() instanceof Holder)) {
				v = inflater.inflate(R.layout.discover_item, null);
				holder = new Holder();
				// The image view is created in code and added into the layout's FrameLayout rather
				// than being inflated with the row.
				holder.image = new AsynListImageView(ctx);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				((FrameLayout) v.findViewById(R.id.layout))
						.addView(holder.image);
				holder.title = (TextView) v.findViewById(R.id.discover_title);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			Topic item = data.get(position);
			holder.title.setText(item.getTitle());
			// Passing the position lets the image view drop results from downloads started for an
			// earlier row it was bound to.
			holder.image.loadImageBitmap(item.getImage(), position);
		} else {
			if (more) {
				// The footer is inflated fresh every time, since the passed view may be a bound
				// item row; with its background cleared (colour 0 is transparent) only the spinner
				// shows.
				v = inflater.inflate(R.layout.discover_item, null);
				ProgressBar pb = new ProgressBar(ctx);
				FrameLayout layout = (FrameLayout) v.findViewById(R.id.layout);
				layout.setBackgroundColor(0);
				layout.addView(pb);
			} else {
				// After setNoMore the footer becomes a blank ImageView, which has no Holder tag,
				// so it is never reused as an item row.
				v = new ImageView(ctx);
			}
		}
		return v;
	}

	/**
	 * 获得网络文件的HttpEntity，状态码不为200时返回null
	 * 
	 * @param url
	 * @return HttpEntity
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public final HttpEntity getHttpResponseEntity(String url)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet http = new HttpGet(url);
		HttpResponse resp = httpclient.execute(http);
		if (resp.getStatusLine().getStatusCode() == 200) {
			return resp.getEntity();
		}
		return null;
	}

	/**
	 * 获得网络文件的Stream
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public final InputStream getHttpInputStream(String url)
			throws ClientProtocolException, IOException {
		HttpEntity entity = getHttpResponseEntity(url);
		if (entity == null) {
			return null;
		}
		return entity.getContent();
	}

	class AsynListImageView extends ImageView {
		/**
		 * Row position this view is currently bound to; set on every loadImageBitmap call and
		 * compared against each incoming result.
		 */
		private int position;

		public AsynListImageView(Context context) {
			super(context);
		}

		/**
		 * Created when the view is constructed, so it posts to that thread's looper, here the one
		 * running getView. A result for row 3 arriving after the view was rebound to row 10
		 * carries arg1 3, fails the check and is dropped.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == position) {
					Bitmap bm = (Bitmap) msg.obj;
					AsynListImageView.this.setImageBitmap(bm);
				}
			};
		};

		public void loadImageBitmap(final String path, final int position) {
			this.position = position;
			if (imageCache.containsKey(path)) {
				SoftReference<Bitmap> softReference = imageCache.get(path);
				if (softReference != null) {
					Bitmap bm = softReference.get();
					// A cached bitmap counts only if the soft reference was not cleared and
					// releaseBitmap has not recycled it.
					if (bm != null && bm.isRecycled() == false) {
						Log.i("Q", "==AsynImageView: cache " + position);
						AsynListImageView.this.setImageBitmap(bm);
						return;
					}
				}
			}
			// Clears whatever the recycled view showed for its previous row while the download
			// runs.
			AsynListImageView.this.setImageBitmap(null);
			Log.i("Q", "==AsynImageView: load " + position);
			threadPool.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					InputStream is = null;
					HttpClient httpclient = new DefaultHttpClient();
					try {
						HttpResponse resp = httpclient.execute(new HttpGet(path));
						// Only a 200 response is decoded; any other status or an exception leaves
						// bitmap null.
						if (resp.getStatusLine().getStatusCode() == 200) {
							is = resp.getEntity().getContent();
							bitmap = BitmapFactory.decodeStream(is);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// A new client is built per download, so its connection manager is shut
						// down here each time.
						httpclient.getConnectionManager().shutdown();
					}
					// The cache entry and the message carry the position captured at submit time,
					// not the view's current one.
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					Message msg = Message.obtain();
					msg.arg1 = position;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			});
		}
	}

	class Holder {
		AsynListImageView image;
		TextView title;
	}

	public interface Callback {
		void onMoreClick();
	}
}
