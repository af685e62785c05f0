/*
 * Covers four photo screens that the tests reach through a hub method or by launching their
 * intent. Two tests first take a real 4:3 shot with the camera (shoot), then either brighten, turn
 * and save it, or show it on the micro guide. The other two seed the album with a picture and go
 * through the album list or the shot grid. Saved results are found as the newest file in the
 * camera album modified since the test began.
 */
package cn.garmevio.foodcamera.wblog_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;

import java.io.File;

import host.Hub;
import host.Photos;
import tian.PhotoFactory.MainControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The photo screens no code of the app starts, started by their hub method or their intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnstartedScreensTest {
    /**
     * The folder that quick save and the ratio crop write to; newest searches it.
     */
    private static final File ALBUM = new File("/sdcard/DCIM/Camera");

    @Test
    public void theLastShotBrightenedAndTurnedIsSavedAndOpensBeautify() throws Exception {
        ActivityGroup hub = shoot();
        Bitmap shot = BitmapFactory.decodeFile(Csurface.path);
        // Rounded down to a whole second so that a file saved in the same second still counts when
        // file times are kept only to seconds: 12345678 ms becomes 12345000.
        long start = System.currentTimeMillis() / 1000 * 1000;
        // Called directly on beautify's main object to reach the rotate screen.
        PocoCBeautyMain.main.mainToXIU();
        Activity rotate = Hub.page(hub);
        assertTrue(rotate instanceof ImageRotateActivity);
        Hub.idle(100);

        // Moves the shading knob from the middle to 90% of the bar, which brightens the picture.
        drag(rotate.findViewById(R.id.shading_seekbar), 0.9f);
        Hub.click(rotate, R.id.roate_right_imgv);
        Hub.click(rotate, R.id.quick_save_button);
        // Saving shows a progress layout until it is done; it is GONE again once the file has been
        // written.
        Hub.until(() -> rotate.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        Bitmap saved = BitmapFactory.decodeFile(newest(start).getPath());
        // Width and height are swapped, so the picture was turned a quarter.
        assertEquals(shot.getHeight(), saved.getWidth()); // turned
        assertEquals(shot.getWidth(), saved.getHeight());
        int x = saved.getWidth() / 2;
        int y = saved.getHeight() / 2;
        // After a quarter turn, the saved centre (x, y) matches the shot's pixel at (y, x): for a
        // 640x480 shot, saved (240, 320) matches shot (320, 240). A channel sum that is higher by
        // more than 60 means it was brightened.
        assertTrue(sum(saved.getPixel(x, y)) > sum(shot.getPixel(y, x)) + 60); // brighter

        Hub.click(rotate, R.id.beautify_button);
        assertTrue(Hub.page(hub) instanceof MainControl);
        String opened = ((RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0])[0].pic;
        // Beautify opens the saved file in the album, not the camera's own shot.
        assertEquals(ALBUM.getPath(), new File(opened).getParent());
    }

    @Test
    public void theMicroGuideShowsTheLastShotUpright() throws Exception {
        ActivityGroup hub = shoot();
        Bitmap shot = BitmapFactory.decodeFile(Csurface.path);
        // Launched by intent; it reads the last shot without any extra.
        Activity micro = Hub.launch(new Intent(hub, MicroActivity.class));

        Bitmap shown = ((BitmapDrawable) ((ImageView) micro.findViewById(R.id.image_camera_view)).getDrawable()).getBitmap();
        assertTrue(shown.getHeight() < shot.getWidth()); // scaled to the screen
        // The shown picture has the shot's aspect ratio inverted, within 0.01, so it was turned
        // upright while being scaled down.
        assertEquals((float) shot.getHeight() / shot.getWidth(), (float) shown.getWidth() / shown.getHeight(), 0.01f); // turned
        Hub.click(micro, R.id.micro_square_layout);
        // squareFlag is a static field, so tapping the square layout is checked on the class.
        assertTrue(MicroActivity.squareFlag);
        Hub.click(micro, R.id.micro_back_btn);
        assertTrue(Hub.onTop(hub)); // closed
    }

    @Test
    public void aFolderOfTheAlbumListOpensItsPicturesForThePuzzle() throws Exception {
        String picture = Photos.put("/sdcard/DCIM/Album10/bun.jpg", 300, 200, Color.YELLOW);
        ActivityGroup hub = Regular.start();
        Hub.click(Hub.page(hub), R.id.take_picture); // the camera, whose puzzle the album list fills
        Activity album = Hub.launch(new Intent(hub, AlbumActivity.class));
        ViewGroup list = album.findViewById(R.id.mi_album_list);
        // Album rows appear after the folders are scanned, so the row of the seeded folder is
        // polled for.
        Hub.until(() -> row(list, "Album10") != null);
        TextView count = row(list, "Album10").findViewById(R.id.mi_album_item_count);
        // The seeded folder holds exactly one picture.
        assertEquals("(1)", count.getText().toString());
        Hub.tap(row(list, "Album10"));

        Activity photos = Hub.next();
        ViewGroup grid = (ViewGroup) ((ViewGroup) photos.findViewById(R.id.mi_photo_list)).getChildAt(0);
        Hub.until(() -> grid.getChildCount() == 1 && grid.getChildAt(0).hasOnClickListeners());
        Hub.tap(grid.getChildAt(0));
        // Tapping the picture adds its path to the camera's static puzzle list, which the camera
        // opened above owns.
        assertTrue(CameraMain.puzzleList.contains(picture));
    }

    @Test
    public void aShotCroppedToFourThirdsIsSavedToTheAlbum() throws Exception {
        // A 400x300 (4:3) source for the crop.
        String picture = Photos.put("/sdcard/DCIM/Shots10/rice.jpg", 400, 300, Color.GREEN);
        Regular.start();
        long start = System.currentTimeMillis() / 1000 * 1000;
        // The screen takes its pictures as a String array under the filePath extra.
        Activity shots = Hub.launch(new Intent(RuntimeEnvironment.getApplication(), CameraPhotoActivity.class)
                .putExtra("filePath", new String[] {picture}));
        ViewGroup grid = (ViewGroup) ((ViewGroup) shots.findViewById(R.id.camera_photo_list)).getChildAt(0);
        Hub.until(() -> grid.getChildCount() == 1 && grid.getChildAt(0).hasOnClickListeners());
        Hub.tap(grid.getChildAt(0));

        Activity scale = Hub.next();
        Hub.click(scale, R.id.select_button_small);
        PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        closed.dismiss(); // a tap outside it: no ratio chosen, and the button opens it again
        Hub.click(scale, R.id.select_button_small);
        PopupWindow ratios = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each tap of the button builds a new popup, so the one dismissed above is not reused.
        assertNotSame(closed, ratios);
        Hub.tap(ratios.getContentView().findViewById(R.id.scale_medium));
        Hub.click(scale, R.id.beautify_button);
        // The crop is written to the album asynchronously, so the test polls for a file newer than
        // start.
        Hub.until(() -> newest(start) != null);
        Hub.idle(100);
        Bitmap cropped = BitmapFactory.decodeFile(newest(start).getPath());
        // With the medium ratio chosen, the 400x300 picture is written out at 640x480.
        assertEquals(640, cropped.getWidth());
        assertEquals(480, cropped.getHeight());
    }

    /** A 4:3 shot with the camera (home page, take picture), which opens beautify with it. */
    private static ActivityGroup shoot() {
        ActivityGroup hub = Regular.start();
        Hub.click(Hub.page(hub), R.id.take_picture);
        Hub.click(Hub.page(hub), R.id.camscale_small_btn);
        Hub.click(Hub.page(hub), R.id.camera_take_btn);
        assertTrue(Hub.until(() -> Hub.page(hub) instanceof MainControl));
        return hub;
    }

    /**
     * Looks only at the rows laid out now; it returns null if the folder's row is not among them.
     */
    private static View row(ViewGroup list, String folder) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.mi_album_item_name);
            if (folder.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The user drags the slider's knob from the middle to the given fraction of its length. */
    private static void drag(SeekBar bar, float to) {
        int y = bar.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        Hub.idle(0);
    }

    /**
     * Sums the red, green and blue channels, from 0 to 765, as a rough brightness.
     */
    private static int sum(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /**
     * Returns the album file with the latest modification time at or after since, or null if there
     * is none.
     */
    private static File newest(long since) {
        File newest = null;
        for (File f : ALBUM.listFiles()) {
            if (f.lastModified() >= since && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        return newest;
    }
}
