/*
 * Lists followed users or fans, 20 at a time. onCreate chooses the endpoint from FOLLOW_COUNT and
 * starts GetUsers on a worker thread. GetUsers fetches the page at offset s, stores it in page,
 * and posts to handler. On the main thread, handler appends the page to users, refreshes the
 * adapter and the count, and either keeps or removes the footer. The scroll listener, the worker
 * and the handler share s, loading, hasNext and page. loading starts true, so the fetch that
 * onCreate starts cannot be doubled by a scroll.
 */
package cn.garmevio.foodcamera.set.user.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;
import cn.garmevio.foodcamera.find_restaurant.topic.util.UrlConnectionUtil;
import cn.garmevio.foodcamera.set.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注 / 粉丝列表。Extras: USER_ID (uid), POCO_ID (the user's login name, shown in the title),
 * FOLLOW_COUNT "0" for the users followed (TinyBlog/get_user_follow.php), "1" for the fans
 * (TinyBlog/get_user_fans.php); both take uid, s, l and answer the same JSON. 20 a page; a tap
 * opens that user's profile.
 */
public class FollowActivity extends Activity {

	/**
	 * Used as the l request parameter and as the step by which s moves.
	 */
	private static final int PAGE = 20;
	private String url;
	private String uid;
	/**
	 * Offset of the page being requested. It is advanced before a fetch and moved back if that
	 * fetch fails.
	 */
	private int s = 0;
	/**
	 * True while a request is in flight. It starts true because onCreate issues the first fetch
	 * itself.
	 */
	private boolean loading = true;
	private boolean hasNext = false;
	private List<String[]> users = new ArrayList<String[]>();
	/**
	 * Hand-off from the worker thread to the handler; it is read only after a what=1 message
	 * arrives.
	 */
	private List<String[]> page;
	private ListView listView;
	private LinearLayout viewMore;
	private ProgressBar listFooterProgressbar;
	private TextView listFooterTextView;
	private TextView countText;
	private String title;
	private FollowAdapter adapter;
	private AsyncLoadImageService asyncImgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow);
		uid = getIntent().getStringExtra("USER_ID");
		// Any value other than "1", including a missing extra, selects the followed list.
		boolean fans = "1".equals(getIntent().getStringExtra("FOLLOW_COUNT"));
		url = "http://img-wifi.example/mtmpfile/MobileAPI/TinyBlog/" + (fans ? "get_user_fans.php" : "get_user_follow.php");
		String name = getIntent().getStringExtra("POCO_ID");
		title = (name == null ? "" : name) + (fans ? "的粉丝" : "的关注");
		countText = (TextView) findViewById(R.id.follow_count_text);
		countText.setText(title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		asyncImgLoader = new AsyncLoadImageService(this);
		viewMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("正在载入...");
		listView = (ListView) findViewById(R.id.follow_listView);
		// On older Android versions, addFooterView must be called before setAdapter.
		listView.addFooterView(viewMore);
		adapter = new FollowAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row comes after the last user, so this check keeps taps on it from
				// indexing past the list.
				if (position < users.size()) {
					UserInfoActivity.ismyinfo = false;
					UserInfoActivity.UserID = users.get(position)[0];
					startActivity(new Intent(FollowActivity.this, UserInfoActivity.class));
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so the next page is requested only when scrolling
				// stops with the footer visible, more users remain and no request is running.
				if (scrollState == SCROLL_STATE_IDLE && hasNext && !loading
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// For example, after the first page s goes from 0 to 20, which requests users
					// 20 to 39.
					s += PAGE;
					listFooterProgressbar.setVisibility(View.VISIBLE);
					listFooterTextView.setText("正在加载...");
					loading = true;
					new Thread(new GetUsers()).start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		new Thread(new GetUsers()).start();
	}

	/**
	 * Reply, as blog.at.JsonParser reads get_user_follow.php: {"total":N,"list":[{"user_id",
	 * "nickname","user_icon","location"}]}, total counting all users and list those from s on.
	 */
	class GetUsers implements Runnable {
		@Override
		public void run() {
			try {
				// For example, the request ends in ?uid=…&s=20&l=20.
				String json = new String(AsyncLoadImageService.getBytes(
						UrlConnectionUtil.get(url + "?uid=" + uid + "&s=" + s + "&l=" + PAGE)), "UTF-8");
				JSONObject o = new JSONObject(json);
				JSONArray list = o.getJSONArray("list");
				List<String[]> got = new ArrayList<String[]>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject u = list.getJSONObject(i);
					got.add(new String[] { u.optString("user_id"), u.optString("nickname"), u.optString("user_icon"),
							u.optString("location") });
				}
				page = got;
				int total = o.optInt("total");
				// arg1 carries the total. arg2 is 1 when more users remain: with total 45, s=20
				// and 20 received, 40<45 gives 1; with s=40 and 5 received, 45<45 gives 0. An
				// empty page gives 0 whatever the total says.
				handler.obtainMessage(1, total, got.size() > 0 && s + got.size() < total ? 1 : 0).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				// Network, stream and JSON failures all end up as the same 404 message.
				handler.sendEmptyMessage(404);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for both outcomes so that a later scroll can start another fetch.
			loading = false;
			switch (msg.what) {
			case 1:
				users.addAll(page);
				adapter.notifyDataSetChanged();
				countText.setText(title + "（" + msg.arg1 + "）");
				hasNext = msg.arg2 == 1;
				if (hasNext) {
					listFooterProgressbar.setVisibility(View.GONE);
					listFooterTextView.setText("加载更多");
				} else {
					// Once the footer is gone and hasNext is false, the scroll listener never
					// fetches again.
					listView.removeFooterView(viewMore);
				}
				break;
			case 404:
				// Moving s back makes the next scroll request the same page again. A failed first
				// page leaves hasNext false, so scrolling cannot retry it.
				if (s > 0) {
					s -= PAGE;
				}
				listFooterProgressbar.setVisibility(View.GONE);
				listFooterTextView.setText("获取数据失败，请检查网络");
				Toast.makeText(FollowActivity.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 行：头像、昵称、所在地（recommenditem）。 */
	class FollowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FollowActivity.this).inflate(R.layout.recommenditem, null);
				// Hidden only when a row is inflated; recycled rows keep it hidden.
				convertView.findViewById(R.id.set_follow_button).setVisibility(View.GONE);
			}
			final String[] u = users.get(position);
			((TextView) convertView.findViewById(R.id.follow_userName)).setText(u[1]);
			((TextView) convertView.findViewById(R.id.follow_userLocation)).setText(u[3]);
			ImageView icon = (ImageView) convertView.findViewById(R.id.follow_userIcon);
			// The callback finds the icon by URL tag. If the row has been recycled for another
			// user, its tag has changed, and the late image is not drawn into it.
			icon.setTag(u[2]);
			Bitmap bitmap = asyncImgLoader.loadBitmap(u[2], new AsyncLoadImageService.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView byTag = (ImageView) listView.findViewWithTag(u[2]);
					if (byTag != null) {
						byTag.setImageBitmap(imageBitmap);
					}
				}
			}, true, false, 100);
			// A null result means the image is not yet available. The placeholder stays until the
			// callback supplies the image.
			if (bitmap == null) {
				icon.setImageResource(R.drawable.poco);
			} else {
				icon.setImageBitmap(bitmap);
			}
			return convertView;
		}
	}
}
