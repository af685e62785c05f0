/*
 * Drives the app from its start page into beautify, opens the CalneVex page, and picks the linear
 * band with blur. It then drags the seek bar to 20, confirms with 确定, and checks the picture that
 * beautify receives against the untouched source photo at Csurface.path. The result must have the
 * same width. The row at half height must keep its steepest step between 5% and 20% of the width.
 * The row at 15% height must lose over two thirds of its step between 30% and 45%. The edge helper
 * measures the largest per-channel jump between horizontal neighbours, and the button helper finds
 * a button by its text.
 */
package my.CalneVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.wblog_camera.Csurface;

import host.Hub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tian.PhotoFactory.Beautify;
import tian.PhotoFactory.MainControl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalneVexActivityTest {
	@Test
	public void aBandOfStrongBlurComesBackToBeautifyWithTheMiddleRowSharp() {
		ActivityGroup hub = Regular.start();
		MainControl beautify = Beautify.open(hub);
		// Decoded before any editing, so it is the reference that the saved result is measured
		// against.
		Bitmap photo = BitmapFactory.decodeFile(Csurface.path);
		Hub.click(beautify, R.id.beauty_index_calnevex);
		assertTrue(Hub.until(() -> Hub.page(hub) instanceof CalneVexActivity));
		Activity page = Hub.page(hub);
		// the user waits while the page says 正在处理图片...
		assertTrue(Hub.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		Hub.click(page, R.id.beauty_calnevex_linear);
		Hub.click(page, R.id.beauty_calnevex_blur);
		Hub.idle(100);
		Beautify.drag((SeekBar) page.findViewById(R.id.beauty_calnevex_seekbar), 20);
		Hub.tap(button(page.getWindow().getDecorView(), "确定"));

		assertTrue(Hub.until(() -> Hub.page(hub) instanceof MainControl && Beautify.view(Hub.page(hub)) != null
				&& Beautify.view(Hub.page(hub)).GetImage() != null));
		// The beautify page's stack info holds a RotationImg array first; its first pic is the
		// path beautify now shows, which must be a new file rather than the source.
		String back = ((RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0])[0].pic;
		assertNotEquals(Csurface.path, back);
		Bitmap blurred = BitmapFactory.decodeFile(back);
		assertEquals(photo.getWidth(), blurred.getWidth());
		// Row 50% lies in the sharp middle band, so its steepest step must match exactly; row 15%
		// lies outside it, so a 255 step in the photo must fall below 85 once blurred.
		assertEquals(edge(photo, 50, 5, 20), edge(blurred, 50, 5, 20));
		assertTrue(edge(blurred, 15, 30, 45) * 3 < edge(photo, 15, 30, 45));
	}

	/** The steepest step between neighbouring pixels in row% of the height, from% to to% of the width. */
	private static int edge(Bitmap b, int row, int from, int to) {
		int max = 0;
		// Percent bounds use integer division, and x starts one past from% so that x - 1 stays
		// inside the span; on a 200-pixel-wide picture with from 5 and to 20, x runs 11..39,
		// comparing the pairs (10,11) through (38,39).
		for (int x = b.getWidth() * from / 100 + 1, y = b.getHeight() * row / 100; x < b.getWidth() * to / 100; x++) {
			int p = b.getPixel(x - 1, y);
			int q = b.getPixel(x, y);
			// Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB int; alpha at 24
			// is never compared.
			for (int shift = 0; shift <= 16; shift += 8) {
				max = Math.max(max, Math.abs(((p >> shift) & 0xFF) - ((q >> shift) & 0xFF)));
			}
		}
		return max;
	}

	/** The button with this word, which the page's bar has no id for. */
	private static Button button(View v, String text) {
		// contentEquals compares the CharSequence from getText by content, so a styled or
		// non-String text still matches.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		// Depth-first in child order; a plain view fails the instanceof test, skips the loop and
		// yields null, so the first match in tree order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
