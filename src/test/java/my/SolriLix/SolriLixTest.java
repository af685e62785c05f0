/*
 * Checks that a photo brightened and turned right on the quick adjust page is both saved to the
 * album and opened in beautify with those changes. A 400x300 grey photo is put on the device and
 * the app's page hub is started. The adjust page is opened on it twice, through `open`. The first
 * time, save is tapped and the newest album file is checked. The second time, edit is tapped and
 * the picture handed to the beautify page is checked.
 */
package my.SolriLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.Utils;

import java.io.File;

import host.Hub;
import host.Photos;
import tian.PhotoFactory.MainControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolriLixTest {
    /**
     * An opaque mid grey whose red channel is 0x60 (96), the baseline the brightness checks
     * compare against.
     */
    private static final int GREY = 0xFF606060;

    @Test
    public void aBrighterTurnedPhotoIsSavedToTheAlbumAndEditedInBeautify() throws Exception {
        String photo = Photos.put("/sdcard/DCIM/Adjust/tea.jpg", 400, 300, GREY);
        ActivityGroup hub = Regular.start();
        // Rounded down to a whole second, so that a file time kept only to the second is still not
        // earlier than `start`. For example, 12345678 ms becomes 12345000 ms.
        long start = System.currentTimeMillis() / 1000 * 1000;

        Activity adjust = open(hub, photo);
        Hub.click(adjust, R.id.save);
        // Saving leaves the adjust page, so the album file is read only once another page shows.
        Hub.until(() -> Hub.page(hub) != adjust);
        // Only files changed since the test began count, so photos already in the folder are
        // passed over.
        File saved = newest(new File("/sdcard/DCIM/Camera"), start);
        Bitmap album = BitmapFactory.decodeFile(saved.getPath());
        // Turning right swaps the sides, so the 400x300 photo is stored as 300x400.
        assertEquals(300, album.getWidth()); // turned right
        assertEquals(400, album.getHeight());
        // (150, 200) is the centre of the turned picture. Its red must exceed 96 + 40 = 136 for
        // the brightness drag to count.
        assertTrue(Color.red(album.getPixel(150, 200)) > Color.red(GREY) + 40); // brighter

        Activity again = open(hub, photo);
        Hub.click(again, R.id.edit);
        Hub.until(() -> Hub.page(hub) instanceof MainControl);
        // The beautify page's stack entry for this page holds an array of RotationImg, and only
        // the first one is read.
        RotationImg img = ((RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0])[0];
        Bitmap edited = Utils.decodeAlphaBitmap(img.pic, 1);
        assertEquals(300, edited.getWidth());
        assertEquals(400, edited.getHeight());
        assertTrue(Color.red(edited.getPixel(150, 200)) > Color.red(GREY) + 40);
    }

    /** The quick adjust page on the photo, its brightness dragged up and the photo turned right. */
    private static Activity open(ActivityGroup hub, String photo) {
        // The photo is handed over as a one-entry array, as the camera would pass a picture it
        // took.
        RotationImg img = new RotationImg();
        img.pic = photo;
        PocoCBeautyMain.main.onTakePicture(new RotationImg[] {img}, 1, -1);
        Activity adjust = Hub.page(hub);
        // Before the page is laid out, the bar's width and height are 0 and the touch points below
        // would all be 0.
        Hub.idle(100);
        SeekBar brightness = adjust.findViewById(R.id.seekbar1);
        int y = brightness.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Down at the middle of the bar, then a move to 90% of its width and up there. This raises
        // the brightness above its middle value, as a finger drag would.
        brightness.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, brightness.getWidth() / 2f, y, 0));
        brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, brightness.getWidth() * 0.9f, y, 0));
        brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, brightness.getWidth() * 0.9f, y, 0));
        // The turn comes after the drag, so both changes apply to the picture that is saved or
        // edited.
        Hub.click(adjust, R.id.rotateRight);
        return adjust;
    }

    private static File newest(File dir, long since) {
        File newest = null;
        for (File f : dir.listFiles()) {
            // Among files at or after `since`, the latest one wins; on equal times the first one
            // listed is kept. The result is null when no file qualifies.
            if (f.lastModified() >= since && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }
}
