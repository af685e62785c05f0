/*
 * Starts from an empty frame folder and launches the app, then checks that some frames become
 * available, with their .img files on the card byte-equal to the .png pictures LocalServer serves.
 * In beautify's frame strip it taps a not-yet-downloaded frame to download it (state 5 to 4), taps
 * again to apply it, and compares a pixel with the served picture. It then downloads another frame
 * by name through the download dialog and checks that it joins the strip. Finally it opens the
 * manage page and checks that two of its buttons show different images. The cell and download
 * helpers search view trees depth-first.
 */
package my.FrameUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static tian.PhotoFactory.Beautify.assertColor;
import static tian.PhotoFactory.Beautify.at;
import static tian.PhotoFactory.Beautify.strip;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.Configure;
import cn.garmevio.foodcamera.beauty.FrameInfo;

import host.Hub;
import host.LocalServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tian.PhotoFactory.Beautify;
import tian.PhotoFactory.ItemListEx;
import tian.PhotoFactory.MainControl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameUpdateTest {
	/**
	 * Frames land here as name + ".img"; assertServed compares each one with the server's name +
	 * ".png".
	 */
	private static final File LOCAL = new File("/sdcard/FoodCamera/appdata/framev1");

	/** A phone where the app has never run: no frames on the card. */
	@Before
	public void freshInstall() throws Exception {
		// The folder's files are deleted first because File.delete removes a directory only when
		// it is empty.
		if (LOCAL.exists()) {
			for (File f : LOCAL.listFiles()) {
				f.delete();
			}
			LOCAL.delete();
		}
	}

	@Test
	public void startSyncsSilentFramesAndTheUserDownloadsOthersFromTheStripAndTheDialog() throws Exception {
		ActivityGroup hub = Regular.start();
		// Comparing the file length with the served file's length means a half-written file does
		// not yet count.
		assertTrue(Hub.until(() -> new File(LOCAL, "k2402_def.img").length() == LocalServer.data("frames/k2402_def.png").length()
				&& available(0x2402)));
		// Frames 0x2101 and 0x2201 must be available and on the card with no user action after the
		// app starts.
		assertTrue(available(0x2101) && available(0x2201));
		assertServed("p2101_top");
		assertServed("i2201_1_1");
		// Frame 0x2202 is already known to Configure, though the strip below still shows it in
		// state 5 until it is tapped.
		assertNotNull(Configure.getFrame(0x2202));

		MainControl page = Beautify.open(hub);
		Hub.click(page, R.id.beauty_index_frame);
		ItemListEx frames = strip(page, R.id.beauty_effect_frame);
		ItemListEx.Item blue = item(frames, 0x2202);
		// The first tap moves the item from state 5 to 4 and puts its picture on the card; only
		// the second tap applies it to the view.
		assertEquals(5, blue.m_info.GetState());
		Hub.tap(blue);
		assertTrue(Hub.until(() -> blue.m_info.GetState() == 4));
		assertServed("i2202_1_1");
		Hub.tap(blue);
		assertTrue(Hub.until(() -> Beautify.view(page).GetFrame() != null));
		Bitmap ring = BitmapFactory.decodeFile(LocalServer.data("frames/i2202_1_1.png").getPath());
		// The pixel at (0, 50) of the applied frame bitmap must match the same pixel of the served
		// i2202_1_1 picture.
		assertColor(at(ring, 0, 50), at(Beautify.view(page).GetFrame().m_bmp, 0, 50));

		Hub.tap(frames.m_downloadBtn);
		// Polling cell on the latest dialog tolerates a null dialog or a dialog whose list has not
		// yet shown that name.
		assertTrue(Hub.until(() -> cell(ShadowDialog.getLatestDialog(), "黑板菜单") != null));
		FrameChooseDialog dialog = (FrameChooseDialog) ShadowDialog.getLatestDialog();
		Hub.tap(cell(dialog, "黑板菜单"));
		// Tapping the named cell first selects it; the download button then acts on that choice.
		Hub.tap(download(dialog.getWindow().getDecorView()));
		assertTrue(Hub.until(() -> available(0x2203)));
		assertServed("i2203_1_1");
		// item returns null until the strip gains a child for 0x2203, so the condition keeps
		// failing until the new frame appears in state 4.
		assertTrue(Hub.until(() -> item(frames, 0x2203) != null && item(frames, 0x2203).m_info.GetState() == 4));

		// the manage page: its delete button and the one back to the download page look apart
		Hub.tap(frames.m_downloadBtn);
		// Comparing against the first dialog ensures the check sees the newly opened manage dialog
		// rather than the old one.
		assertTrue(Hub.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Hub.tap(decor.findViewById(191));
		assertFalse(image(decor.findViewById(192)).sameAs(image(decor.findViewById(156))));
	}

	/**
	 * Expects an ImageView holding a BitmapDrawable; any other view or drawable throws
	 * ClassCastException.
	 */
	private static Bitmap image(View button) {
		return ((BitmapDrawable) ((ImageView) button).getDrawable()).getBitmap();
	}

	private static boolean available(int id) {
		FrameInfo frame = Configure.getFrame(id);
		// An id unknown to Configure counts as unavailable rather than failing.
		return frame != null && frame.isAvailable();
	}

	/** The frame picture is on the card as the server sent it. */
	private static void assertServed(String name) throws Exception {
		// Byte equality means the card copy is exactly the served file, only renamed from .png to
		// .img.
		assertArrayEquals(Files.readAllBytes(LocalServer.data("frames/" + name + ".png").toPath()),
				Files.readAllBytes(new File(LOCAL, name + ".img").toPath()));
	}

	private static ItemListEx.Item item(ItemListEx strip, int uri) {
		// Only direct children of the strip are scanned, matching on the item's uri.
		for (int i = 0; i < strip.getChildCount(); i++) {
			View v = strip.getChildAt(i);
			if (v instanceof ItemListEx.Item && ((ItemListEx.Item) v).m_info.GetUri() == uri) {
				return (ItemListEx.Item) v;
			}
		}
		return null;
	}

	/** The dialog's cell that shows this frame. */
	private static FrameItem cell(android.app.Dialog dialog, String name) {
		return dialog == null ? null : cell(dialog.getWindow().getDecorView(), name);
	}

	private static FrameItem cell(View v, String name) {
		// Hidden cells are skipped, and a cell matches only when its tag is a FrameInfoEx whose
		// frame name equals the wanted one.
		if (v instanceof FrameItem && v.getVisibility() == View.VISIBLE && v.getTag() instanceof FrameInfoEx
				&& name.equals(((FrameInfoEx) v.getTag()).frameInfo.name)) {
			return (FrameItem) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			FrameItem found = cell(((ViewGroup) v).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The dialog's download button. */
	private static Button download(View v) {
		// Spaces are removed before comparing, so a label written as 下 载 also matches.
		if (v instanceof Button && ((Button) v).getText().toString().replace(" ", "").equals("下载")) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button found = download(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
