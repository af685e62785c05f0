/*
 * Shows a user's food blogs in pages of ten. A worker thread fetches and parses the page at offset
 * s, then messages the handler. On the main thread, the handler appends the page to blogs_show,
 * refreshes the adapter and compares the total against bnum to decide whether more pages remain.
 * Scrolling to the last item while idle requests the next page, and the loading flag allows only
 * one request at a time. The static uid and bnum must be set before this activity starts, and bnum
 * must parse as an int.
 */
package cn.garmevio.foodcamera.set.user.foodblog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.find_restaurant.net.UrlConnectionUtil;
import cn.garmevio.foodcamera.find_restaurant.resDetail.img.AsyncLoadImageService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FoodblogActivity extends Activity {

	List<FoodBlog> blogs;
	List<FoodBlog> blogs_show;
	public static String uid;
	public static String bnum;
	ListView listView;
	LinearLayout headview;
	LinearLayout viewMore;
	FoodblogListAdapter adapter;
	AsyncLoadImageService asyncImgLoader;
	private LinearLayout progressLayout;
	private TextView listFooterTextView;
	private ProgressBar listFooterProgressbar;
	/**
	 * Offset in items of the next page to fetch; it advances by 10 per page and steps back on
	 * failure.
	 */
	int s = 0;
	/**
	 * Starts true so scrolling cannot request a page before the first fetch has been handled.
	 */
	boolean loading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodbloglist);
		progressLayout = (LinearLayout) this.findViewById(R.id.load_view);
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoodblogActivity.this.finish();
			}
		});
		headview = (LinearLayout) LayoutInflater.from(FoodblogActivity.this)
				.inflate(R.layout.followheaderview, null);
		TextView tv = (TextView) headview.findViewById(R.id.follow_last_text);
		tv.setText("共有" + bnum + "组美食作品");
		viewMore = (LinearLayout) LayoutInflater.from(FoodblogActivity.this)
				.inflate(R.layout.list_footer, null);
		listFooterProgressbar = (ProgressBar) viewMore
				.findViewById(R.id.list_footer_progress);
		listFooterTextView = (TextView) viewMore
				.findViewById(R.id.list_footer_text);
		listFooterTextView.setText("正在载入...");
		blogs_show = new ArrayList<FoodBlog>();
		listView = (ListView) this.findViewById(R.id.foodblog_listView);
		listView.addHeaderView(headview);

		// The footer is added only when there is more than one page, e.g. bnum 25, and it stays
		// hidden until a page arrives with items still left.
		if (Integer.parseInt(bnum) > 10) {
			listView.addFooterView(viewMore);
			viewMore.setVisibility(View.GONE);
		}
		asyncImgLoader = new AsyncLoadImageService(FoodblogActivity.this);
		adapter = new FoodblogListAdapter(blogs_show, FoodblogActivity.this,
				asyncImgLoader, listView);
		listView.setAdapter(adapter);
		new Thread(new GetFoodbloglist()).start();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// The count includes the header and any footer, so this fires only when the
					// very last view, the footer if present, is visible.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (!loading) {
							listFooterProgressbar.setVisibility(View.VISIBLE);
							listFooterTextView.setText("正在加载...");
							// s moves on before the thread starts so the next page is requested;
							// loading then blocks repeat triggers until the handler clears it.
							s += 10;
							new Thread(new GetFoodbloglist()).start();
							loading = true;
						}
					}
					break;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	class GetFoodbloglist implements Runnable {

		@Override
		public void run() {
			InputStream inputStream2;
			try {
				inputStream2 = UrlConnectionUtil
						.getRequest("http://blog-api.example/mobile/mtmpfile/MobileAPI/Blog/blog_list.php?s="
								+ s + "&l=10&uid=" + uid + "&tid=7");
				// blogs is written here and read by the handler, which runs only after the message
				// sent below.
				blogs = FoodBlogParser.getXml(inputStream2);
				System.out.println("有多少" + blogs.size());
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				blogs_show.addAll(blogs);
				progressLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// More items remain while fewer than bnum are shown. With bnum 25 the footer
				// reappears after 10 and 20 items; after 25 it hides and loading stays true, so no
				// further page loads.
				if (blogs_show.size() < Integer.parseInt(bnum)) {
					viewMore.setVisibility(View.VISIBLE);
					loading = false;
				} else {
					viewMore.setVisibility(View.GONE);
				}
				break;
			case 1:
				// The fetch failed: step the offset back so the same page is requested again.
				s -= 10;
				// If the very first fetch fails, s drops to -10, and the next scroll trigger adds
				// 10 back so offset 0 is requested again.
				progressLayout.setVisibility(View.GONE);
				listFooterProgressbar.setVisibility(View.GONE);
				loading = false;
				break;
			}
		}
	};
}
