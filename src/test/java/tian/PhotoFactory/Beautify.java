package tian.PhotoFactory;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;

import host.Hub;

/**
 * For the tests of the beautify page and the pages it leads to: the user who takes a photo from
 * the home page and gets it in beautify, taps the page's strips and drags its bars; and what the
 * page shows.
 */
public final class Beautify {
	private Beautify() {
	}

	/**
	 * From the home page: the camera, the given mask buttons, the shutter; returns the beautify
	 * page once it shows the photo.
	 */
	public static MainControl open(ActivityGroup hub, int... masks) {
		Hub.click(Hub.page(hub), R.id.take_picture);
		for (int mask : masks) {
			Hub.click(Hub.page(hub), mask);
		}
		Hub.click(Hub.page(hub), R.id.camera_take_btn);
		assertTrue(Hub.until(() -> Hub.page(hub) instanceof MainControl && view(Hub.page(hub)) != null
				&& view(Hub.page(hub)).GetImage() != null));
		return (MainControl) Hub.page(hub);
	}

	/** The preview of the page. */
	public static CoreLayout view(Activity page) {
		return find((ViewGroup) page.findViewById(R.id.beauty_main));
	}

	private static CoreLayout find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CoreLayout) {
				return (CoreLayout) child;
			}
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
				return find((ViewGroup) child);
			}
		}
		return null;
	}

	/** The picture the preview shows. */
	public static Bitmap picture(Activity page) {
		return view(page).GetImage().m_bmp;
	}

	/** The strip of entries in the scroll view with this id. */
	public static ItemListEx strip(Activity page, int id) {
		return (ItemListEx) ((ViewGroup) page.findViewById(id)).getChildAt(0);
	}

	/** Taps an entry of a strip and returns the picture the preview then shows. */
	public static Bitmap tap(Activity page, ItemListEx strip, int index) {
		Bitmap before = picture(page);
		Hub.tap(strip.m_itemArr.get(index));
		assertTrue(Hub.until(() -> picture(page) != before));
		return picture(page);
	}

	/** Drags the bar's thumb to the given progress, as a finger would. */
	public static void drag(SeekBar bar, int progress) {
		float y = bar.getHeight() / 2f;
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		Hub.idle(0);
	}

	/** The pixel at x% of the width and y% of the height. */
	public static int at(Bitmap b, int x, int y) {
		return b.getPixel(b.getWidth() * x / 100, b.getHeight() * y / 100);
	}

	/** Asserts two colours are the same but for what JPEG and scaling change. */
	public static void assertColor(int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8) {
			int d = ((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF);
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(d) < 24);
		}
	}
}
