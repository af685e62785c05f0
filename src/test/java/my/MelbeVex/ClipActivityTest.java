/*
 * Adds a 400x300 blue photo to its own folder and goes from the start page through the folder list
 * and photo grid to the crop page. It cancels once to check that 取消 returns to the folder list,
 * with the start page beneath it and no city page. It then picks the photo again, chooses the 16:9
 * ratio, turns the crop right, and opens beautify. The picture beautify receives must be a 360x640
 * portrait that still shows the photo's blue in its middle. The pick helper chooses the folder and
 * its first thumbnail, touch sends one synthetic touch event, and find returns the first list view
 * in the tree.
 */
package my.MelbeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.garmevio.foodcamera.FirstActivity;
import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.Utils;
import cn.garmevio.foodcamera.init.one.SwitchCityActivity1;

import host.Hub;
import host.Photos;
import my.PickImages.FolderItemInfo;
import my.PickImages.ImageListItemLayout;
import my.PickImages.PickFolderActivity;
import tian.PhotoFactory.MainControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipActivityTest {
    private static final String FOLDER = "/sdcard/DCIM/Clip";

    @Test
    public void aPhotoCroppedToSixteenByNineAndTurnedOpensBeautifyAsAPortraitCrop() throws Exception {
        // Photos.put returns the stored path; the photo is landscape, so only the turn can make
        // the crop portrait.
        String photo = Photos.put(FOLDER + "/pie.jpg", 400, 300, Color.BLUE);
        ActivityGroup hub = Regular.start();
        Hub.click(Hub.page(hub), R.id.enter_photos);
        pick(Hub.next());
        Hub.click(Hub.page(hub), R.id.clip_cancel); // 取消: back to the folder list
        Activity folders = Hub.next();
        assertTrue(folders instanceof PickFolderActivity);
        Hub.idle(1000); // the crop page closes behind it
        assertTrue(Hub.page(hub) instanceof FirstActivity && Hub.onTop(folders));
        assertFalse(Hub.next() instanceof SwitchCityActivity1);
        // Picking from the same folder list that was returned to shows it still works after the
        // cancel.
        pick(folders);
        Activity clip = Hub.page(hub);

        // The ratio controls react to raw touch events, so down and up are dispatched directly
        // rather than through clicks.
        touch(clip.findViewById(R.id.clip_combo), MotionEvent.ACTION_DOWN); // opens the ratios
        touch(clip.findViewById(R.id.clip_iv169), MotionEvent.ACTION_UP);
        touch(clip.findViewById(R.id.Clip_rotateRight), MotionEvent.ACTION_DOWN);
        touch(clip.findViewById(R.id.Clip_rotateRight), MotionEvent.ACTION_UP);
        Hub.click(clip, R.id.clip_edit);
        Hub.until(() -> Hub.page(hub) instanceof MainControl);

        RotationImg img = ((RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0])[0];
        Bitmap cropped = Utils.decodeAlphaBitmap(img.pic, 1);
        // A 16:9 crop of 400x300 is 400x225; turned, it is 225x400; scaled so the longer side is
        // 640 gives 225 * 640 / 400 = 360 wide.
        assertEquals(640, cropped.getHeight()); // the longer side of a crop is 640
        // The delta of 1 allows for rounding in that scale.
        assertEquals(360, cropped.getWidth(), 1); // 9:16 once turned
        // (180, 320) is the centre of the 360x640 result.
        int middle = cropped.getPixel(180, 320);
        assertTrue(Color.blue(middle) > 200 && Color.red(middle) < 50); // the photo's own blue
    }

    /** In the folder list: the folder, then its photo, which opens the crop page. */
    private static void pick(Activity folderList) {
        View page = folderList.getWindow().getDecorView();
        Hub.until(() -> find(page) != null);
        AbsListView folders = find(page);
        int row = 0;
        // Rows are scanned from 0 until a FolderItemInfo path equals FOLDER.
        while (!((FolderItemInfo) folders.getItemAtPosition(row)).getFloderPath().equals(FOLDER)) {
            row++;
        }
        folders.setSelection(row);
        Hub.idle(100);
        // A list's children are only its visible rows, so the row index is shifted by the first
        // visible position; row 7 with first visible 5 is child 2.
        Hub.tap(folders.getChildAt(row - folders.getFirstVisiblePosition()));
        AbsListView grid = find(Hub.next().getWindow().getDecorView());
        Hub.until(() -> grid.getChildCount() > 0);
        // The folder holds only the one photo, so the grid's first cell is it.
        Hub.tap(((ImageListItemLayout) grid.getChildAt(0)).mImgThumbnail);
        Hub.idle(100);
    }

    private static void touch(View v, int action) {
        // The event is placed at (1, 1) in the view's own coordinates, with zero down and event
        // times and no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        Hub.idle(0);
    }

    private static AbsListView find(View v) {
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
