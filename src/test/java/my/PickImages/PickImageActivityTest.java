/*
 * Puts two photos in one folder, opens the photo picker from the start page, scrolls to that
 * folder and taps the noodles thumbnail. It then checks that the crop page is on top with that
 * path first in its page stack info, and that both picker pages are finishing. find is a generic
 * depth-first search that returns the first view of the given class.
 */
package my.PickImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;

import host.Hub;
import host.Photos;
import my.MelbeVex.ClipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickImageActivityTest {
    private static final String FOLDER = "/sdcard/DCIM/Pick";

    @Test
    public void thePhotoTappedInAFolderOpensTheCropPageWithIt() throws Exception {
        Photos.put(FOLDER + "/soup.jpg", 300, 200, Color.YELLOW);
        String noodles = Photos.put(FOLDER + "/noodles.jpg", 400, 300, Color.RED);

        ActivityGroup hub = Regular.start();
        Hub.click(Hub.page(hub), R.id.enter_photos);
        Activity folders = Hub.next();
        Hub.until(() -> find(folders.getWindow().getDecorView(), AbsListView.class) != null);
        AbsListView list = find(folders.getWindow().getDecorView(), AbsListView.class);
        int row = 0;
        // Rows are scanned from 0 until the folder's path matches FOLDER.
        while (!((FolderItemInfo) list.getItemAtPosition(row)).getFloderPath().equals(FOLDER)) {
            row++;
        }
        list.setSelection(row); // the user scrolls to the folder
        Hub.idle(100);
        // Subtracting the first visible position turns the adapter row into the index among the
        // visible children.
        Hub.tap(list.getChildAt(row - list.getFirstVisiblePosition()));

        Activity pictures = Hub.next();
        AbsListView grid = find(pictures.getWindow().getDecorView(), AbsListView.class);
        // The grid must show both photos before the cells are searched.
        Hub.until(() -> grid.getChildCount() == 2);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageListItemLayout cell = (ImageListItemLayout) grid.getChildAt(i);
            // Cells are matched by thumbnail path because the test does not rely on the grid's
            // order.
            if (cell.curItem.getImageThumbnailPath().equals(noodles)) {
                Hub.tap(cell.mImgThumbnail);
            }
        }
        Hub.idle(0);

        assertTrue(Hub.page(hub) instanceof ClipActivity);
        // The crop page's stack info holds the chosen photo's path first.
        assertEquals(noodles, PageStack.getStackInfo(PocoCBeautyMain.PAGE_CLIP)[0]);
        assertTrue(folders.isFinishing() && pictures.isFinishing());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
