/*
 * Runs the blog screens end to end through the hub: the city feed, the nearby feed, a user's own
 * blog and a topic page. Each test compares what a ListView shows against the list the server
 * returns over HTTP. The server list is read by onServer, and the shown list is collected by
 * shown, which keeps only the rows that are Blog items. A @Before step empties the SD-card cache
 * so every list must come from the server. Scrolling and pull-down gestures come from setSelection
 * and drag.
 */
package cn.garmevio.foodcamera.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.blog.adapter.BlogListAdapter;
import cn.garmevio.foodcamera.blog.bean.Blog;
import cn.garmevio.foodcamera.blog.stgif.GifActivity;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import cn.garmevio.foodcamera.find_restaurant.resDetail.ResDetailActivity;
import cn.garmevio.foodcamera.set.user.BlogData;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogListTest {

	/** A phone where the app has not run before: no lists cached on the SD card. */
	@Before
	public void freshPhone() {
		// listFiles returns null when the cache folder does not exist, so the next line loops over
		// an empty array instead.
		File[] cached = new File("/sdcard/foodCamera/cache").listFiles();
		for (File f : cached == null ? new File[0] : cached) {
			f.delete();
		}
	}

	/** The texts of the blogs a list shows, in order. */
	private static List<String> shown(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Blog) {
				texts.add(((Blog) list.getItemAtPosition(i)).getContent());
			}
		}
		return texts;
	}

	/** The texts of the blogs a TinyBlog list of the server holds, in order. */
	private static List<String> onServer(String list) throws Exception {
		String xml;
		// try-with-resources closes the stream. The whole body is decoded as UTF-8 because the
		// contents hold Chinese text.
		try (InputStream in = new URL("http://img-m.foodcamera.example/mypoco/mtmpfile/MobileAPI/TinyBlog/" + list).openStream()) {
			xml = new String(in.readAllBytes(), "UTF-8");
		}
		List<String> texts = new ArrayList<>();
		// The reluctant group matches each content element on its own, so two blogs in one line do
		// not merge into one match.
		Matcher m = Pattern.compile("<content>(.*?)</content>").matcher(xml);
		while (m.find()) {
			// &amp; is replaced last so an escaped entity survives once. For example, "&amp;lt;"
			// becomes "&lt;" rather than "<".
			texts.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
		}
		return texts;
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// One down event, ten moves and one up event, all at x = 50. Moves are 20 ms apart and
		// evenly spaced. With fromY 20 and toY 700, move 5 is at 20 + 680 * 5 / 10 = 360.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, toY, 0));
		Hub.idle(0);
	}

	@Test
	public void feedShowsTheNewestPagesOnRefreshesAndOpensTopics() throws Exception {
		// the finder of 广州, its blog button
		Hub.click(Finder.open(), R.id.btn9_07);
		Activity newest = ((BlogTabActivity) Hub.next()).getCurrentActivity();
		ListView list = Screens.find(newest.getWindow().getDecorView(), ListView.class);
		// The first page of the city feed holds 10 blogs.
		assertTrue(Hub.until(() -> shown(list).size() == 10));
		List<String> city = onServer("blog_new.php?cd=101029001&time=0&l=100");
		// The server must hold more than 10 blogs, so there is a further page to load and compare.
		assertTrue(city.size() > 10);
		assertEquals(city.subList(0, 10), shown(list));

		// Selecting the last row reaches the end of the list. After that the shown list must grow
		// to the server's full list, in the same order.
		list.setSelection(list.getCount() - 1);
		assertTrue(Hub.until(() -> shown(list).size() > 10));
		assertEquals(city, shown(list));

		// a blog whose picture is a GIF plays it
		int gif = 0;
		// The list can hold rows that are not Blog items, so the search checks the type before
		// reading the content.
		while (!(list.getItemAtPosition(gif) instanceof Blog) || !((Blog) list.getItemAtPosition(gif)).getContent().startsWith("今天自己做饭")) {
			gif++;
		}
		list.setSelection(gif);
		Hub.idle(0);
		// getChildAt indexes only the views on screen, so the adapter position is shifted by the
		// first visible position.
		Hub.tap(list.getChildAt(gif - list.getFirstVisiblePosition()).findViewById(R.id.blog_list_gif_on_button));
		Activity player = Hub.next();
		assertTrue(player instanceof GifActivity);
		assertTrue(player.getIntent().getStringExtra("gifPathTranslate").endsWith("/img/blog505.gif"));
		View movie = player.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(movie.getWidth(), movie.getHeight(), Bitmap.Config.ARGB_8888);
		// Renders the player's window into a bitmap on each check until its centre pixel has the
		// expected colour.
		assertTrue(Hub.until(() -> {
			movie.draw(new Canvas(frame));
			return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) == 0xFFE08020; // the dish in the middle
		}));
		Hub.back();

		// someone else posts; pulling the list down shows it
		HttpURLConnection post = (HttpURLConnection) new URL(
				"http://img-m.foodcamera.example/mypoco/mtmpfile/MobileAPI/TinyBlog/send_blog.php").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write("poco_id=2004&content=%E5%88%9A%E5%88%B0%E7%9A%84%E7%83%A7%E9%B9%85&send_uuid=feed-1".getBytes("UTF-8"));
		}
		assertEquals(200, post.getResponseCode());
		// The list is put back at its first row before the downward drag.
		list.setSelection(0);
		Hub.idle(0);
		drag(list, 20, 700);
		// The new post must appear as the first blog.
		assertTrue(Hub.until(() -> !shown(list).isEmpty() && "刚到的烧鹅".equals(shown(list).get(0))));

		// a #topic# in a text is a link to the topic's blogs
		int row = 0;
		while (!(list.getItemAtPosition(row) instanceof Blog) || !((Blog) list.getItemAtPosition(row)).getContent().contains("#冬日火锅季#")) {
			row++;
		}
		list.setSelection(row);
		Hub.idle(0);
		TextView text = (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.blog_list_content);
		Spanned spans = (Spanned) text.getText();
		// Only the span covering exactly "#冬日火锅季#" is clicked. Other link spans in the same text
		// are left alone.
		for (BlogListAdapter.TextViewLinkSpan link : spans.getSpans(0, spans.length(), BlogListAdapter.TextViewLinkSpan.class)) {
			if ("#冬日火锅季#".equals(spans.subSequence(spans.getSpanStart(link), spans.getSpanEnd(link)).toString())) {
				link.onClick(text);
			}
		}
		Activity topic = Hub.next();
		assertTrue(topic instanceof BlogTopicListActivity);
		// The topic screen receives the name without its surrounding hash marks.
		assertEquals("冬日火锅季", topic.getIntent().getStringExtra(BlogTopicListActivity.EXTRA_KEY));
		Hub.back();

		// a blog that links its restaurant opens it
		row = 0;
		// The blog is found by the para="1018" markup in its raw content. Tapping its row, not a
		// span, must open the restaurant with code 1018.
		while (!(list.getItemAtPosition(row) instanceof Blog) || !((Blog) list.getItemAtPosition(row)).getContent().contains("para=\"1018\"")) {
			row++;
		}
		list.setSelection(row);
		Hub.idle(0);
		Hub.tap(list.getChildAt(row - list.getFirstVisiblePosition()));
		Activity restaurant = Hub.next();
		assertTrue(restaurant instanceof ResDetailActivity);
		assertEquals("1018", restaurant.getIntent().getStringExtra("rescode"));
	}

	@Test
	public void nearbyFeedShowsTheBlogsNearestFirst() throws Exception {
		// the finder's nearby page gets a fix at 天河城, then its blog button
		Hub.click(Finder.open(), R.id.btn9_01);
		Activity near = Hub.next();
		Hub.fix(23.1325, 113.3225);
		Hub.click(near, R.id.nearbtn03);
		Activity nearby = ((BlogTabActivity) Hub.next()).getCurrentActivity();

		assertTrue(nearby instanceof BlogNearbyListActivity);
		ListView list = Screens.find(nearby.getWindow().getDecorView(), ListView.class);
		assertTrue(Hub.until(() -> !shown(list).isEmpty()));
		assertEquals(onServer("blog_nearby.php?lat=23.1325&long=113.3225&s=0&l=10"), shown(list));
		// 粤香楼 is the restaurant nearest to 天河城
		assertEquals("虾饺皇名不虚传 #广州早茶地图#", shown(list).get(0));
	}

	/** Whether a day of the profile shows this picture; the user scrolls through the days to it. */
	private static boolean shows(Activity profile, ListView days, String picture) {
		// Row 0 is never selected. Each later row is brought into view and the window is searched
		// for a view tagged with the picture URL, matched by equals.
		for (int row = 1; row < days.getCount(); row++) {
			days.setSelection(row);
			Hub.idle(0);
			if (profile.getWindow().getDecorView().findViewWithTag(picture) != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void ownBlogShowsInFullAndIsDeleted() throws Exception {
		// 阿强, signed in (the login belongs to the settings), opens his profile, then his blog 504
		RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).edit().putString("POCOID", "2001").commit();
		QUtil.setPocoId(RuntimeEnvironment.getApplication(), "2001");
		Activity home = Hub.page(Regular.start());
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.first_person_btn);
		Activity profile = Hub.next();
		// The profile's blog count text must read 4 before the days list is searched.
		assertTrue(Hub.until(() -> "微博（4）".equals(((TextView) profile.findViewById(R.id.userblog)).getText().toString())));
		String blog504 = "http://img-m.foodcamera.example/mypoco/mtmpfile/MobileAPI/TinyBlog/img/blog504.png";
		ListView days = (ListView) profile.findViewById(R.id.listview);
		assertTrue(Hub.until(() -> shows(profile, days, blog504)));
		Hub.tap(profile.getWindow().getDecorView().findViewWithTag(blog504));
		Activity item = Hub.next();
		// BlogItem.blog holds the blog the opened item shows, and its id must be the tapped 504.
		BlogData mine = BlogItem.blog;
		assertEquals("504", mine.getId());

		assertEquals("阿强", ((TextView) item.findViewById(R.id.blog_list_userName)).getText().toString());
		assertEquals("剁椒鱼头够辣 #湘菜馆子#", ((TextView) item.findViewById(R.id.blog_list_content)).getText().toString());
		ImageView picture = (ImageView) item.findViewById(R.id.blog_list_image);
		// the loading picture first, then the blog's, 64 wide
		assertTrue(Hub.until(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64));
		// The downloaded picture is cached under the MD5_encode of the blog's source URL.
		assertTrue(new File("/sdcard/foodCamera/blogItemImageCache/" + QUtil.MD5_encode(mine.getSourceUrl())).exists());
		// The delete button shows because the signed-in POCO id matches the blog's author.
		assertEquals(View.VISIBLE, item.findViewById(R.id.blog_list_delete).getVisibility());

		Hub.click(item, R.id.blog_list_delete);
		// The positive button confirms the deletion. The success message is then expected in the
		// latest dialog, whose neutral button closes it.
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(Hub.until(() -> "删除成功！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		Hub.idle(0);
		// back on the profile, which reloads his blogs without it
		assertTrue(Hub.onTop(profile));
		// Blog 501 must still be shown while 504 is gone, so the reload removed only the deleted
		// blog.
		assertTrue(Hub.until(() -> shows(profile, days, blog504.replace("504", "501")) && !shows(profile, days, blog504)));
		// After the deletion, this topic's list on the server is empty.
		assertEquals(new ArrayList<String>(), onServer("blog_topic.php?key=%E6%B9%98%E8%8F%9C%E9%A6%86%E5%AD%90&s=0&l=10"));
	}

	@Test
	public void topicShowsItsHeaderAndBlogsAndJoinsWithItsRestaurant() throws Exception {
		// the finder's topic events, the second one
		Activity finder = Finder.open();
		Hub.click(finder, R.id.btn9_08);
		// The events list lives in the page of the finder's parent ActivityGroup, not in the
		// finder activity itself.
		ListView events = (ListView) Hub.page((ActivityGroup) finder.getParent()).findViewById(R.id.listview);
		assertTrue(Hub.until(() -> events.getAdapter() != null));
		// Position 1 with id 1 selects the second event; no row view is passed.
		events.performItemClick(null, 1, 1);
		Activity topic = Hub.next();

		ListView list = (ListView) topic.findViewById(R.id.blog_list);
		assertTrue(Hub.until(() -> !shown(list).isEmpty()));
		assertEquals(onServer("blog_topic.php?key=%E5%86%AC%E6%97%A5%E7%81%AB%E9%94%85%E5%AD%A3&s=0&l=10"), shown(list));
		// The topic holds 3 blogs, fewer than the page size of 10 in the query, so one page shows
		// them all.
		assertEquals(3, shown(list).size());
		assertEquals("冬日火锅季", ((TextView) topic.findViewById(R.id.topic_title)).getText().toString());
		assertEquals("老友火锅", ((TextView) topic.findViewById(R.id.topic_res_text)).getText().toString());
		assertEquals("征集中", ((TextView) topic.findViewById(R.id.topic_endTime)).getText().toString());
		assertEquals(View.VISIBLE, topic.findViewById(R.id.join).getVisibility());
		// Joining opens the send page with the topic tag already in its text and the topic's
		// restaurant already chosen.
		Hub.click(topic, R.id.join);
		Activity page = Hub.page((ActivityGroup) Hub.next());
		assertEquals("#冬日火锅季#", ((TextView) page.findViewById(R.id.content_text)).getText().toString());
		assertEquals("老友火锅", ((TextView) page.findViewById(R.id.blog_send_res_title)).getText().toString());
		assertNotNull(page.findViewById(R.id.sendblog_pic_back));
		Hub.click(page, R.id.sendblog_pic_back);
	}
}
