package my.Puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.FrameAnimation;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.Utils;

import host.Hub;
import host.Photos;
import my.PickImages.FolderItemInfo;
import my.PickImages.ImageListItemLayout;
import tian.PhotoFactory.Beautify;
import tian.PhotoFactory.MainControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Places red, green and blue photos in one folder and a wall picture in another, then opens the
 * collage picker from the start page. It picks all three photos, removes blue again and starts.
 * Each of the three modes (btn1, btn2, btn3) then saves its collage into beautify, and each
 * result's size and colours are checked. back returns from beautify to the collage page between
 * modes. In the btn1 mode, shaking must change the layout. The btn2 mode takes the wall as a
 * custom background from the gallery. The btn3 mode stacks the photos into a 440-wide strip. has
 * samples a bitmap for a colour within a tolerance, and look renders a view to a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlesActivityTest {
    private static final String FOLDER = "/sdcard/DCIM/Puzzle";
    /**
     * The four colours differ by at least 32 in some channel, so has, with its tolerance under 24,
     * never confuses one with another.
     */
    private static final int RED = 0xFFE00000;
    private static final int GREEN = 0xFF00C000;
    private static final int BLUE = 0xFF0000E0;
    private static final int WALL = 0xFFC000C0;

    @Test
    public void shakeFreedomAndJoinEachSaveTheirCollageIntoBeautify() throws Exception {
        String red = Photos.put(FOLDER + "/red.jpg", 300, 300, RED);
        String green = Photos.put(FOLDER + "/green.jpg", 300, 200, GREEN);
        String blue = Photos.put(FOLDER + "/blue.jpg", 200, 300, BLUE);
        String wall = Photos.put("/sdcard/DCIM/Walls/wall.jpg", 120, 160, WALL);

        ActivityGroup hub = Regular.start();
        Hub.click(Hub.page(hub), R.id.image_combination);
        Activity folderPage = Hub.page(hub);
        Hub.until(() -> find(folderPage.getWindow().getDecorView(), AbsListView.class) != null);
        AbsListView folders = find(folderPage.getWindow().getDecorView(), AbsListView.class);
        int row = 0;
        while (!((FolderItemInfo) folders.getItemAtPosition(row)).getFloderPath().equals(FOLDER)) {
            row++;
        }
        folders.setSelection(row);
        Hub.idle(100);
        Hub.tap(folders.getChildAt(row - folders.getFirstVisiblePosition()));
        Hub.idle(0);

        Activity pick = Hub.page(hub);
        AbsListView grid = find(pick.getWindow().getDecorView(), AbsListView.class);
        Hub.until(() -> grid.getChildCount() == 3);
        // Tapping in the order red, blue, green puts blue second in the selection strip.
        for (String photo : new String[] {red, blue, green}) {
            for (int i = 0; i < 3; i++) {
                ImageListItemLayout cell = (ImageListItemLayout) grid.getChildAt(i);
                if (cell.curItem.getImageThumbnailPath().equals(photo)) {
                    Hub.tap(cell.mImgThumbnail);
                }
            }
        }
        ViewGroup strip = (ViewGroup) find(pick.getWindow().getDecorView(), HorizontalScrollView.class).getChildAt(0);
        // Strip child 1 is blue's entry; its first child's second child is the remove button.
        Hub.tap(((ViewGroup) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getChildAt(1)); // blue's x
        Hub.click(pick, 15); // 开始拼图
        // After removing blue, only red and green remain to start the collage.
        assertEquals(2, strip.getChildCount());

        Activity puzzles = Hub.page(hub);
        Hub.click(puzzles, R.id.btn1);
        Hub.until(() -> puzzles.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        // The shake hint's FrameAnimation is found by searching inside the ShakeRemind view.
        assertTrue(find(find(puzzles.getWindow().getDecorView(), ShakeRemind.class), FrameAnimation.class) != null); // the shake hint's animation
        PuzzlesView layout = find(puzzles.getWindow().getDecorView(), PuzzlesView.class);
        Bitmap before = look(layout);
        // Up to six shakes, stopping as soon as the drawn layout differs from the first one.
        for (int i = 0; i < 6 && before.sameAs(look(layout)); i++) {
            Hub.shake(); // another layout; the user shakes again while it looks the same
            Hub.idle(600);
        }
        assertFalse(before.sameAs(look(layout)));
        Bitmap wag = save(hub);
        assertEquals(640, wag.getWidth());
        assertEquals(640, wag.getHeight());
        // Blue was removed from the selection, so it must not appear anywhere in the saved 640x640
        // collage.
        assertTrue(has(wag, RED) && has(wag, GREEN) && !has(wag, BLUE));

        back();
        Activity freedom = Hub.page(hub);
        Hub.until(() -> freedom.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        Hub.click(freedom, R.id.btn2);
        Hub.until(() -> freedom.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        ResList backgrounds = find(freedom.getWindow().getDecorView(), ResList.class);
        // The last ResList child is the 自定义 entry, which opens the gallery.
        Hub.tap(backgrounds.getChildAt(backgrounds.getChildCount() - 1)); // 自定义
        ListView gallery = find(Hub.next().getWindow().getDecorView(), ListView.class); // the phone's gallery
        row = 0;
        // The gallery's items are file paths, so the row is found by comparing with the wall path.
        while (!wall.equals(gallery.getItemAtPosition(row))) {
            row++;
        }
        gallery.setSelection(row);
        Hub.idle(100);
        // The row number serves as both the position and the id of the clicked item.
        gallery.performItemClick(gallery.getChildAt(row - gallery.getFirstVisiblePosition()), row, row);
        Hub.idle(0);
        assertTrue(Hub.onTop(freedom)); // the gallery closed, its picture went to the page
        Bitmap free = save(hub);
        assertEquals(480, free.getWidth());
        assertEquals(640, free.getHeight());
        // The wall colour must show, proving the gallery's picture became the background.
        assertTrue(has(free, RED) && has(free, GREEN) && has(free, WALL));

        back();
        Activity join = Hub.page(hub);
        Hub.until(() -> join.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        Hub.click(join, R.id.btn3);
        Hub.until(() -> join.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        Bitmap strip2 = save(hub);
        assertEquals(440, strip2.getWidth());
        // 440 for the red square scaled to 440 wide, 10 between the photos, and 293 for the
        // 300x200 green scaled to 440 wide (200 * 440 / 300 = 293.3); the delta of 2 absorbs
        // rounding.
        assertEquals(440 + 10 + 293, strip2.getHeight(), 2);
        assertTrue(has(strip2, RED) && has(strip2, GREEN));
    }

    /** The top bar's beautify button; the collage arrives in beautify as a temporary picture. */
    private static Bitmap save(ActivityGroup hub) {
        // The fourth child of the top_tab bar is the beautify button.
        ViewGroup bar = hub.findViewById(R.id.top_tab);
        Hub.tap(bar.getChildAt(3));
        Hub.until(() -> Hub.page(hub) instanceof MainControl && Beautify.view(Hub.page(hub)) != null
                && Beautify.view(Hub.page(hub)).GetImage() != null);
        // The first RotationImg of the beautify page's stack info names the picture beautify
        // received.
        RotationImg img = ((RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0])[0];
        return Utils.decodeAlphaBitmap(img.pic, 1);
    }

    /** The phone's back key on beautify, and 确定 to its question whether to drop the edit: the collage again. */
    private static void back() {
        Hub.back();
        // Taps the positive button of the latest alert dialog, which answers the drop-edit
        // question.
        Hub.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Hub.idle(0);
    }

    /** What the view shows. */
    private static Bitmap look(View v) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    private static boolean has(Bitmap bmp, int color) {
        // Every fourth pixel in each direction is sampled; a pixel counts when every channel is
        // within 23, so 0xF01008 matches RED with differences of 16, 16 and 8.
        for (int y = 0; y < bmp.getHeight(); y += 4) {
            for (int x = 0; x < bmp.getWidth(); x += 4) {
                int c = bmp.getPixel(x, y);
                if (Math.abs(Color.red(c) - Color.red(color)) < 24 && Math.abs(Color.green(c) - Color.green(color)) < 24
                        && Math.abs(Color.blue(c) - Color.blue(color)) < 24) {
                    return true;
                }
            }
        }
        return false;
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
