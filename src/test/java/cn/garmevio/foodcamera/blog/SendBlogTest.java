/*
 * Tests the send page, which is reached by sharing a picture from the gallery through Hub.share.
 * share writes the picture, copy finds the page's scaled copy in imageCache, and send posts and
 * closes the finish dialog. The fake BlogServer records what the POCO blog service and each bound
 * account received. Tests cover a rejected share, the scaled copy and its deletion, posting to
 * POCO and every bound account, and picking a restaurant, tags and @ friends. The content that
 * reaches the server is checked each time.
 */
package cn.garmevio.foodcamera.blog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.at.AtItemLayout;
import cn.garmevio.foodcamera.blog.bean.Res4Blog;
import cn.garmevio.foodcamera.blog.util.QUtil;
import cn.garmevio.foodcamera.find_restaurant.Finder;
import host.BlogServer;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendBlogTest {

	/** In the phone's gallery the user shares a 1300x900 picture with FoodCamera; the hub opens with its send page. */
	private static ActivityGroup share() throws Exception {
		// The file is recreated by each test that calls share, with mkdirs making the DCIM folder
		// when it is absent.
		File shared = new File("/sdcard/DCIM/shared.jpg");
		shared.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shared)) {
			Bitmap.createBitmap(1300, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return (ActivityGroup) Hub.share(shared.getPath());
	}

	/** Taps an unbound account's icon, whose sign-in page approves; the send page shows it bound. */
	private static void bind(Activity page, int icon, int text) {
		Hub.click(page, icon);
		// Binding is complete only when the send page is back on top and the account's label reads
		// "已绑定".
		assertTrue(Hub.until(() -> Hub.onTop(page) && "已绑定".equals(text(page, text))));
	}

	/** The scaled copy of the shared picture. */
	private static File copy() {
		// copy() takes the newest file in imageCache by modification time, starting from the first
		// entry. The folder must exist and hold at least one file.
		File[] copies = new File("/sdcard/foodCamera/imageCache").listFiles();
		File copy = copies[0];
		for (File f : copies) {
			copy = f.lastModified() > copy.lastModified() ? f : copy;
		}
		return copy;
	}

	/** Leaves the send page with back, confirming the edit is dropped. */
	private static void leave(Activity page) {
		Hub.click(page, R.id.back);
		// Back asks for confirmation; the positive button drops the edit.
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Hub.idle(0);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void pictureSharedByAnotherAppOpensTheSendPageWithIt() throws Exception {
		Activity page = Hub.page(share());

		assertTrue(page instanceof SendBlogActivity);
		File copy = copy();
		// The stored copy is 650 wide, half of 1300, and the preview is 325, half again.
		assertEquals(650, BitmapFactory.decodeFile(copy.getPath()).getWidth());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) page.findViewById(R.id.image_selected)).getDrawable();
		assertEquals(325, shown.getBitmap().getWidth());
		// zone 2441's ad shows below the accounts, which stay in view
		ImageView ad = (ImageView) page.findViewById(R.id.adshow);
		// The ad's bitmap and its view must both span the full screen width.
		int width = page.getResources().getDisplayMetrics().widthPixels;
		assertTrue(Hub.until(() -> ad.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == width && ad.getWidth() == width));
		Rect accounts = new Rect();
		View openPlatform = page.findViewById(R.id.send_openplatform);
		// getGlobalVisibleRect returns true and a rectangle as tall as the view only when the
		// whole accounts block is on screen. The ad's top must then be at or below the block's
		// bottom.
		assertTrue(openPlatform.getGlobalVisibleRect(accounts));
		assertEquals(openPlatform.getHeight(), accounts.height());
		int[] adAt = new int[2];
		ad.getLocationInWindow(adAt);
		assertTrue(accounts.bottom <= adAt[1]);
		leave(page);
		// Leaving the page deletes its scaled copy.
		assertFalse(copy.exists());
	}

	@Test
	public void sharedPictureThatCannotBeReadOpensNoSendPage() throws Exception {
		// Neither a stream Uri that yields no picture nor a file whose bytes are not an image
		// opens a send page. SendBlogFilter is expected to be finishing in both cases.
		Activity shown = Hub.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9999")));
		assertTrue(shown instanceof SendBlogFilter && shown.isFinishing());
		// a picture on the card that is no picture
		File broken = new File("/sdcard/Pictures/broken.jpg");
		broken.getParentFile().mkdirs();
		Files.write(broken.toPath(), "not a picture".getBytes());
		shown = Hub.share(broken.getPath());
		assertTrue(shown instanceof SendBlogFilter && shown.isFinishing());
	}

	@Test
	public void writtenBlogGoesToPocoAndEachBoundAccount() throws Exception {
		Activity page = Hub.page(share());
		String[] accounts = { "sina", "qqweibo", "renren", "qzone" };
		bind(page, R.id.send_to_sina_image, R.id.send_to_sina_text);
		bind(page, R.id.send_to_qq_image, R.id.send_to_qq_text);
		bind(page, R.id.send_to_renren_image, R.id.send_to_renren_text);
		bind(page, R.id.send_to_qzone_image, R.id.send_to_qzone_text);
		// POCO shows as bound without a bind call on this page.
		assertEquals("已绑定", text(page, R.id.send_to_poco_text));

		int[] before = new int[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			// Counting each account's posts first lets the new post be read at index before[i].
			before[i] = BlogServer.posts(accounts[i]).size();
		}
		((EditText) page.findViewById(R.id.content_text)).setText("周末的早茶，虾饺很鲜");
		assertEquals("130", text(page, R.id.content_count_text));
		Hub.click(page, R.id.blog_send);
		// The test continues only when the finish dialog is shown and qzone has received its post.
		assertTrue(Hub.until(() -> finishDialogs().size() > 0 && BlogServer.posts("qzone").size() > before[3]));

		// BlogServer.blogs() is read newest first; send() relies on the same order.
		BlogServer.Blog sent = BlogServer.blogs().get(0);
		assertEquals("周末的早茶，虾饺很鲜", sent.content);
		assertEquals(QUtil.getPocoId(page), sent.userId);
		File picture = copy();
		// The server must get the scaled copy's bytes unchanged, not the 1300x900 original.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), BlogServer.picture(sent));
		for (int i = 0; i < accounts.length; i++) {
			String account = accounts[i];
			int n = before[i];
			// Each account may receive its post after the POCO blog, so each count is awaited on
			// its own. The account name labels any failure.
			assertTrue(account, Hub.until(() -> BlogServer.posts(account).size() > n));
			assertEquals(account, "周末的早茶，虾饺很鲜", BlogServer.posts(account).get(n).text);
			assertEquals(account, picture.length(), BlogServer.posts(account).get(n).pictureBytes);
		}
		// Sending to five destinations still shows a single finish dialog.
		assertEquals(1, finishDialogs().size());
		Hub.tap(finishDialogs().get(0).findViewById(R.id.sendblog_sending_finish));
		Hub.idle(0);
		// Tapping finish deletes the scaled copy.
		assertFalse(picture.exists());
	}

	/**
	 * Keeps only the shown dialogs that contain the finish button, which tells the send result
	 * apart from other dialogs.
	 */
	private static List<Dialog> finishDialogs() {
		List<Dialog> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.sendblog_sending_finish) != null) {
				found.add(d);
			}
		}
		return found;
	}

	/** Sends what the page holds; returns the blog the server got. */
	private static BlogServer.Blog send(Activity page) {
		// The count is taken before sending, so the wait ends only once a new blog has reached the
		// server.
		int blogs = BlogServer.blogs().size();
		Hub.click(page, R.id.blog_send);
		assertTrue(Hub.until(() -> finishDialogs().size() > 0 && BlogServer.blogs().size() > blogs));
		Hub.tap(finishDialogs().get(0).findViewById(R.id.sendblog_sending_finish));
		Hub.idle(0);
		return BlogServer.blogs().get(0);
	}

	/** A user of 广州 signed in to POCO earlier (the login belongs to the settings). */
	private static void signedIn() {
		// City code 101029001 is the same one the city feed query uses for 广州.
		RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).edit()
				.putString("citycode", "101029001").putString("cityname", "广州").commit();
		QUtil.setPocoId(RuntimeEnvironment.getApplication(), "2001");
	}

	@Test
	public void restaurantFoundRecentOrAddedNew() throws Exception {
		signedIn();
		Activity page = Hub.page(share());
		Hub.click(page, R.id.blog_send_res);
		ResTab restaurants = (ResTab) Hub.next();
		// With no restaurant picked before, the recent list shows its empty view.
		assertEquals(View.VISIBLE, restaurants.getCurrentActivity().findViewById(R.id.blog_res_none).getVisibility());
		Hub.click(restaurants, R.id.res_tab_seach);
		Activity search = Hub.next();
		((EditText) search.findViewById(R.id.res_seach_input)).setText("火锅");
		ListView found = (ListView) search.findViewById(R.id.res_list);
		assertTrue(Hub.until(() -> found.getAdapter() != null && found.getCount() > 0));
		int row = 0;
		// Steps through the results until the row titled 老友火锅 is found.
		while (!"老友火锅".equals(((Res4Blog) found.getItemAtPosition(row)).getTitle())) {
			row++;
		}
		found.performItemClick(null, row, row);
		assertTrue(Hub.until(() -> Hub.onTop(page)));
		assertEquals("老友火锅", text(page, R.id.blog_send_res_title));

		// Opening the picker a second time lists the restaurant just picked first among the recent
		// ones.
		Hub.click(page, R.id.blog_location);
		restaurants = (ResTab) Hub.next();
		ListView recent = (ListView) restaurants.getCurrentActivity().findViewById(R.id.blog_res_list);
		assertEquals("老友火锅", ((Res4Blog) recent.getItemAtPosition(0)).getTitle());
		Hub.click(restaurants, R.id.res_tab_seach);
		search = Hub.next();
		((EditText) search.findViewById(R.id.res_seach_input)).setText("新开的小馆");
		Activity searched = search;
		// The search for a name the server does not know shows the empty view with its add button.
		assertTrue(Hub.until(() -> searched.findViewById(R.id.res_search_none).getVisibility() == View.VISIBLE));
		Hub.click(search, R.id.res_search_addres);
		Activity add = Hub.next();
		assertEquals("新开的小馆", text(add, R.id.res_add_name));
		Hub.click(add, R.id.res_add_area);
		// The area is picked through the finder's area screen, which returns to the add page.
		Finder.pickBeijingRoad();
		assertTrue(Hub.until(() -> Hub.onTop(add)));
		assertEquals("北京路", text(add, R.id.res_add_area));
		((EditText) add.findViewById(R.id.res_add_address)).setText("北京路99号");
		Hub.click(add, R.id.ok);
		assertTrue(Hub.until(() -> Hub.onTop(page)));

		assertEquals("新开的小馆", text(page, R.id.blog_send_res_title));
		// The server's last suggestion must hold the name, an area code and the address, in that
		// order.
		String[] suggested = BlogServer.suggestions().get(BlogServer.suggestions().size() - 1);
		assertArrayEquals(new String[] { "新开的小馆", "290201", "北京路99号" }, suggested);
		((EditText) page.findViewById(R.id.content_text)).setText("新店开张");
		// a restaurant without an id goes in the text
		assertEquals("我在 #新开的小馆# 新店开张", send(page).content);
	}

	@Test
	public void tagsComeHotFromTheServerOrOwn() throws Exception {
		signedIn();
		Activity page = Hub.page(share());
		Hub.click(page, R.id.sendblog_image_sharp_button);
		TagTab tags = (TagTab) Hub.next();
		ListView hot = ((ListActivity) tags.getCurrentActivity()).getListView();
		// More than one hot tag must load. Each item is a String[] whose element 1 is the tag
		// text.
		assertTrue(Hub.until(() -> hot.getAdapter().getCount() > 1));
		assertEquals("冬日火锅季", ((String[]) hot.getAdapter().getItem(0))[1]);
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		assertTrue(Hub.until(() -> Hub.onTop(page)));

		Hub.click(page, R.id.sendblog_image_sharp_button);
		tags = (TagTab) Hub.next();
		Hub.click(tags, R.id.tab_2);
		Activity own = tags.getCurrentActivity();
		((EditText) own.findViewById(R.id.tag_add_text)).setText("下午茶");
		Hub.click(own, R.id.tag_add);
		assertTrue(Hub.until(() -> Hub.onTop(page)));

		// The tags are appended in the order chosen, each wrapped in hash marks.
		assertEquals("#冬日火锅季##下午茶#", text(page, R.id.content_text));
		// Own tags are kept as a JSON array under "custom" in the blog_tag preferences.
		assertEquals("[\"下午茶\"]", page.getSharedPreferences("blog_tag", 0).getString("custom", null));
		assertEquals("#冬日火锅季##下午茶#", send(page).content);
	}

	/** The colour of the chosen mark of the first friend the list shows. */
	private static int mark(ListView friends) {
		// The loop has no bound: it scans the visible children until it finds an AtItemLayout
		// whose current item has no letter. It returns the pixel at (24, 24) of that row's
		// choose-state image.
		for (int i = 0;; i++) {
			if (friends.getChildAt(i) instanceof AtItemLayout && ((AtItemLayout) friends.getChildAt(i)).curItem.getLetter() == null) {
				ImageView mark = ((AtItemLayout) friends.getChildAt(i)).mImgChooseState;
				return ((BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(24, 24);
			}
		}
	}

	@Test
	public void friendsPickedForAnAccountAreAtInItsPost() throws Exception {
		Activity page = Hub.page(share());
		bind(page, R.id.send_to_sina_image, R.id.send_to_sina_text);
		Hub.click(page, R.id.sendblog_image_at_button);
		Activity at = Hub.next();
		Hub.click(at, 14); // 新浪
		Hub.click(at, 20); // 关注的人
		ListView friends = Screens.find(at.getWindow().getDecorView(), ListView.class);
		assertTrue(Hub.until(() -> Screens.find(friends, AtItemLayout.class) != null));
		// The colour before any pick is kept so a change can show that rows were chosen.
		int unpicked = mark(friends);
		// Taps every visible friend row. The page then counts 2 picked friends.
		for (int i = 0; i < friends.getChildCount(); i++) {
			if (friends.getChildAt(i) instanceof AtItemLayout) {
				Hub.tap(friends.getChildAt(i));
			}
		}
		Hub.idle(0);
		assertNotEquals(unpicked, mark(friends));
		Hub.click(at, R.id.ok);
		assertTrue(Hub.until(() -> Hub.onTop(page)));
		assertEquals("2", text(page, R.id.sendblog_image_at_view));

		int sina = BlogServer.posts("sina").size();
		((EditText) page.findViewById(R.id.content_text)).setText("一起去吃");
		send(page);
		assertTrue(Hub.until(() -> BlogServer.posts("sina").size() > sina));
		// The picked friends follow the text in the sina post, each prefixed with @ and separated
		// by spaces.
		assertEquals("一起去吃 @Amy爱甜品 @小吃货", BlogServer.posts("sina").get(sina).text);
	}
}
