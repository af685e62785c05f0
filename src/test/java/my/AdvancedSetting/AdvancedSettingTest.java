/*
 * Checks the beautify page's advanced panels through saved pictures. Brightness and sharpen are
 * applied with confirm and must show up in later saves, while a toning change that greyed the
 * preview is cancelled and must not. adjust drags a panel's bar and waits for a new preview, save
 * writes the picture and reads back the file named in the toast, and edge measures sharpness.
 */
package my.AdvancedSetting;

import static org.junit.Assert.assertTrue;
import static tian.PhotoFactory.Beautify.at;
import static tian.PhotoFactory.Beautify.picture;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tian.PhotoFactory.Beautify;
import tian.PhotoFactory.MainControl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvancedSettingTest {
	@Test
	public void confirmedBrightnessAndSharpenAreSavedAndCancelledSaturationIsNot() {
		ActivityGroup hub = Regular.start();
		MainControl page = Beautify.open(hub);
		// The pixel at (50, 50), saved before any change, is the baseline for brightness.
		int before = at(save(page), 50, 50);

		Hub.click(page, R.id.beauty_index_brightness);
		adjust(page, R.id.beauty_inside_seekbar, 30);
		Hub.click(page, R.id.advanced_confirm);
		Hub.click(page, R.id.beauty_index_toning);
		Hub.click(page, R.id.beauty_inside_b);
		// The toning bar at 0 makes the preview nearly grey: red and green within 16 of each
		// other.
		Bitmap grey = adjust(page, R.id.beauty_inside_seekbar, 0);
		assertTrue(Math.abs(Color.red(at(grey, 50, 50)) - Color.green(at(grey, 50, 50))) < 16);
		Hub.click(page, R.id.advanced_cancel);
		// After cancel, the preview is replaced and must be a different bitmap from the grey one.
		assertTrue(Hub.until(() -> picture(page) != grey));
		Bitmap bright = save(page);
		int brighter = at(bright, 50, 50);
		// A large red lead shows the colour survived the cancel, and green and blue up by more
		// than 40 show the confirmed brightness.
		assertTrue(Color.red(brighter) - Color.green(brighter) > 100);
		assertTrue(Color.green(brighter) > Color.green(before) + 40 && Color.blue(brighter) > Color.blue(before) + 40);

		Hub.click(page, R.id.beauty_index_sharpen);
		adjust(page, R.id.beauty_inside_seekbar_sharpen, 100);
		Hub.click(page, R.id.advanced_confirm);
		// The sharpened save must have a step between neighbours over 30 steeper than the save
		// before it.
		assertTrue(edge(save(page)) > edge(bright) + 30);
	}

	/** Drags the panel's bar and returns the picture the preview then shows. */
	private static Bitmap adjust(MainControl page, int bar, int progress) {
		// Lets pending preview work finish first, so shown is the settled picture.
		Hub.idle(100);
		Bitmap shown = picture(page);
		Beautify.drag((SeekBar) page.findViewById(bar), progress);
		// Compares bitmap identity, so it only detects that the preview was replaced with a new
		// bitmap.
		assertTrue(Hub.until(() -> picture(page) != shown));
		return picture(page);
	}

	/** The steepest step between neighbouring pixels across the middle row. */
	private static int edge(Bitmap b) {
		int max = 0;
		// Scans the middle row, comparing each pixel with its left neighbour.
		for (int x = 1, y = b.getHeight() / 2; x < b.getWidth(); x++) {
			int p = b.getPixel(x - 1, y);
			int q = b.getPixel(x, y);
			// Shifts 0, 8 and 16 take blue, green and red; alpha is left out.
			for (int shift = 0; shift <= 16; shift += 8) {
				max = Math.max(max, Math.abs(((p >> shift) & 0xFF) - ((q >> shift) & 0xFF)));
			}
		}
		return max;
	}

	/** Save only; returns the saved picture. */
	private static Bitmap save(MainControl page) {
		// Clearing the toasts stops an older save's toast from satisfying the wait below.
		ShadowToast.reset();
		Hub.click(page, R.id.beauty_header_save);
		assertTrue(Hub.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("保存至")));
		// The toast reads 保存至 followed by the path, so the path starts after those 3 characters.
		return BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().substring(3));
	}
}
