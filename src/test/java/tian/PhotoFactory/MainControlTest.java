/*
 * Drives the beautify page as a user would and checks its visible results. One test checks that
 * the 13 colour effects each give a different picture and that save stores only the chosen one.
 * Another checks that finish hands a picture with frame, half-faded smoke and effect to the share
 * page. A third checks that rotate, cancel and back behave as expected. Every test starts the app
 * and reaches the page through `Beautify.open`. The fields are set first, so that the `tap` helper
 * can act on the current page.
 */
package tian.PhotoFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tian.PhotoFactory.Beautify.assertColor;
import static tian.PhotoFactory.Beautify.at;
import static tian.PhotoFactory.Beautify.picture;
import static tian.PhotoFactory.Beautify.strip;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.blog.SendBlogActivity;
import cn.garmevio.foodcamera.wblog_camera.CameraMain;

import host.Hub;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainControlTest {
	/**
	 * Set at the start of each test; `tap` relies on `page` already being set.
	 */
	private ActivityGroup hub;
	private MainControl page;

	@Test
	public void eachOfTheThirteenEffectsShowsItsOwnPictureAndSaveOnlyStoresTheChosenOne() {
		hub = Regular.start();
		page = Beautify.open(hub);
		Hub.click(page, R.id.beauty_index_color);
		ItemListEx effects = strip(page, R.id.beauty_effect_color);
		// The effect strip holds exactly 13 entries; the modulo 13 below relies on this count.
		assertEquals(13, effects.m_itemArr.size());
		Bitmap[] shown = new Bitmap[13];
		// The loop goes round once, starting just after the current selection and ending on it.
		// `Beautify.tap` waits for the picture to change, so the already-selected entry must not
		// come first. For example, with `first` 4 the taps are 5 to 12, then 0 to 4.
		for (int k = 1, first = effects.m_currentSel; k <= 13; k++) {
			shown[(first + k) % 13] = tap(effects, (first + k) % 13);
		}
		// All 78 pairs of pictures must differ.
		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < i; j++) {
				assertFalse(i + " looks like " + j, shown[i].sameAs(shown[j]));
			}
		}
		Bitmap whiter = tap(effects, 3);
		Hub.click(page, R.id.beauty_confirm);
		Hub.click(page, R.id.beauty_header_save);

		// The toast text is a three-character prefix followed by the saved path, so `substring(3)`
		// leaves the path.
		assertTrue(Hub.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("保存至")));
		File saved = new File(ShadowToast.getTextOfLatestToast().substring(3));
		assertEquals(new File("/sdcard/DCIM/FoodCamera"), saved.getParentFile());
		// The saved file is JPEG, so the centre pixel is compared within the tolerance of
		// `assertColor` rather than exactly.
		assertColor(at(whiter, 50, 50), at(BitmapFactory.decodeFile(saved.getPath()), 50, 50));
	}

	@Test
	public void finishSharesThePictureWithItsFrameHalfClearSmokeAndTheFullEffect() {
		hub = Regular.start();
		page = Beautify.open(hub);
		Hub.click(page, R.id.beauty_index_color);
		// The colours for the later checks are read now, before the frame and the pendant cover
		// the picture.
		Bitmap glow = tap(strip(page, R.id.beauty_effect_color), 7);
		int glowCentre = at(glow, 50, 50);
		int glowDish = at(glow, 40, 50);
		Hub.click(page, R.id.beauty_confirm);
		Hub.click(page, R.id.beauty_index_frame);
		for (ItemListEx.Item item : strip(page, R.id.beauty_effect_frame).m_itemArr) {
			// Only the frame entry with this uri is tapped.
			if (item.m_info.GetUri() == 4257) {
				Hub.tap(item);
			}
		}
		assertTrue(Hub.until(() -> Beautify.view(page).GetFrame() != null));
		Hub.click(page, R.id.beauty_confirm);
		Hub.click(page, R.id.beauty_index_pendant);
		Hub.tap(strip(page, R.id.beauty_effect_pendant).m_itemArr.get(1));
		// Exactly one pendant must be placed before its bar is dragged.
		assertTrue(Hub.until(() -> Beautify.view(page).getPendantList() != null && Beautify.view(page).getPendantList().size() == 1));
		Hub.idle(100);
		// Halfway on the bar, so the smoke is half transparent. The centre check below expects the
		// average of smoke and effect.
		Beautify.drag((SeekBar) page.findViewById(R.id.beauty_frame_seekbar), 50);
		Hub.click(page, R.id.beauty_confirm);
		Hub.click(page, R.id.beauty_header_confirm);

		assertTrue(Hub.until(() -> Hub.page(hub) instanceof SendBlogActivity));
		File shared = new File(Hub.page(hub).getIntent().getStringExtra("imagePath"));
		assertEquals(new File("/sdcard/FoodCamera/appdata/temp"), shared.getParentFile());
		Bitmap picture = BitmapFactory.decodeFile(shared.getPath());
		Bitmap frame = BitmapFactory.decodeResource(hub.getResources(), R.drawable.f54640x640);
		// At the left edge the frame covers the picture, so the shared pixel equals the frame's
		// own.
		assertColor(at(frame, 0, 50), at(picture, 0, 50));
		// At 40% across, neither the frame nor the smoke reaches, so the pixel keeps the effect's
		// colour.
		assertColor(glowDish, at(picture, 40, 50));
		Bitmap smoke = BitmapFactory.decodeResource(hub.getResources(), R.drawable.photofactory_s501);
		assertColor(mix(at(smoke, 50, 50), glowCentre), at(picture, 50, 50));
	}

	@Test
	public void rotateTurnsThePictureAndBackUndoesAnOpenPanelThenLeavesForTheCamera() {
		hub = Regular.start();
		page = Beautify.open(hub, R.id.camscale_small_btn);
		Hub.click(page, R.id.beauty_index_color);
		ItemListEx effects = strip(page, R.id.beauty_effect_color);
		// Moving 5 entries along the strip of 13 gives an entry that differs from the current
		// selection, so the tap changes the picture.
		int chosen = (effects.m_currentSel + 5) % 13;
		Bitmap upright = tap(effects, chosen);
		Hub.click(page, R.id.beauty_confirm);
		// back after a confirmed panel asks to leave, and the effect stays
		Hub.click(page, R.id.beauty_header_back);
		// The negative button stays on the page, and the confirmed effect must still be selected.
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(chosen, effects.m_currentSel);
		// The small scale button gives a picture wider than it is tall; the turn below must make
		// it taller than wide.
		assertTrue(upright.getWidth() > upright.getHeight());
		int knife = at(upright, 85, 50);
		int table = at(upright, 15, 50);
		Hub.click(page, R.id.beauty_header_rotate);
		assertTrue(Hub.until(() -> picture(page) != upright && picture(page) != null));
		Bitmap turned = picture(page);
		assertTrue(turned.getWidth() < turned.getHeight());
		// A clockwise quarter turn moves the point at 85% across and 50% down to 50% across and
		// 85% down. The point at 15% across moves to 15% down.
		assertColor(knife, at(turned, 50, 85));
		assertColor(table, at(turned, 50, 15));

		Hub.click(page, R.id.beauty_index_color);
		tap(effects, (chosen + 5) % 13);
		// Cancel drops the effect just tapped, so the selection goes back to `chosen`.
		Hub.click(page, R.id.beauty_cancel);
		assertEquals(chosen, effects.m_currentSel);

		Hub.click(page, R.id.beauty_header_back);
		// With no panel open, back with the positive button leaves beautify for the camera.
		Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(Hub.page(hub) instanceof CameraMain);
	}

	private Bitmap tap(ItemListEx strip, int index) {
		return Beautify.tap(page, strip, index);
	}

	/**
	 * Averages two colours channel by channel and makes the result opaque, whatever the inputs'
	 * alpha. For example, 0xFFFF0000 and 0xFF0000FF give 0xFF7F007F.
	 */
	private static int mix(int a, int b) {
		int c = 0xFF000000;
		for (int shift = 0; shift <= 16; shift += 8) {
			c |= ((((a >> shift) & 0xFF) + ((b >> shift) & 0xFF)) / 2) << shift;
		}
		return c;
	}
}
