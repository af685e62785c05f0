package my.Puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PageStack;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.beauty.RotationImg;
import cn.garmevio.foodcamera.beauty.Utils;

import host.Hub;
import host.Photos;
import my.PickImages.FolderItemInfo;
import my.PickImages.ImageListItemLayout;
import tian.PhotoFactory.MainControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlesActivityTest {
    private static final String FOLDER = "/sdcard/DCIM/Puzzle";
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

        ActivityGroup hub = Hub.start();
        Hub.idle(1000); // the app's start-up work, such as clearing old temporary pictures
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
        folders.getChildAt(row - folders.getFirstVisiblePosition()).performClick();
        Hub.idle(0);

        Activity pick = Hub.page(hub);
        AbsListView grid = find(pick.getWindow().getDecorView(), AbsListView.class);
        Hub.until(() -> grid.getChildCount() == 3);
        for (String photo : new String[] {red, blue, green}) {
            for (int i = 0; i < 3; i++) {
                ImageListItemLayout cell = (ImageListItemLayout) grid.getChildAt(i);
                if (cell.curItem.getImageThumbnailPath().equals(photo)) {
                    cell.mImgThumbnail.performClick();
                }
            }
        }
        ViewGroup strip = (ViewGroup) find(pick.getWindow().getDecorView(), HorizontalScrollView.class).getChildAt(0);
        ((ViewGroup) ((ViewGroup) strip.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick(); // blue's x
        Hub.click(pick, 15); // 开始拼图
        assertEquals(2, strip.getChildCount());

        Activity puzzles = Hub.page(hub);
        Hub.click(puzzles, R.id.btn1);
        Hub.until(() -> puzzles.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        ViewGroup shake = (ViewGroup) ((ViewGroup) ((ViewGroup) puzzles.findViewById(R.id.fr)).getChildAt(0)).getChildAt(1);
        shake.getChildAt(0).performClick(); // 更换: another layout, as a shake gives
        Hub.idle(600);
        Bitmap wag = save(hub);
        assertEquals(640, wag.getWidth());
        assertEquals(640, wag.getHeight());
        assertTrue(has(wag, RED) && has(wag, GREEN) && !has(wag, BLUE));

        hub.onBackPressed();
        Activity freedom = Hub.page(hub);
        Hub.until(() -> freedom.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        Hub.click(freedom, R.id.btn2);
        Hub.until(() -> freedom.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        ResList backgrounds = find(freedom.getWindow().getDecorView(), ResList.class);
        backgrounds.getChildAt(backgrounds.getChildCount() - 1).performClick(); // 自定义
        Intent gallery = shadowOf(hub.getApplication()).getNextStartedActivity();
        shadowOf(freedom).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(hub, wall)));
        Bitmap free = save(hub);
        assertEquals(480, free.getWidth());
        assertEquals(640, free.getHeight());
        assertTrue(has(free, RED) && has(free, GREEN) && has(free, WALL));

        hub.onBackPressed();
        Activity join = Hub.page(hub);
        Hub.until(() -> join.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        Hub.click(join, R.id.btn3);
        Hub.until(() -> join.findViewById(R.id.waitBar).getVisibility() == View.GONE);
        Bitmap strip2 = save(hub);
        assertEquals(440, strip2.getWidth());
        assertEquals(440 + 10 + 293, strip2.getHeight(), 2);
        assertTrue(has(strip2, RED) && has(strip2, GREEN));
    }

    /** The top bar's beautify button; the collage arrives in beautify as a temporary picture. */
    private static Bitmap save(ActivityGroup hub) {
        ViewGroup bar = hub.findViewById(R.id.top_tab);
        bar.getChildAt(3).performClick();
        Hub.until(() -> Hub.page(hub) instanceof MainControl);
        RotationImg img = ((RotationImg[]) PageStack.getStackInfo(PocoCBeautyMain.PAGE_BEAUTIFY)[0])[0];
        return Utils.decodeAlphaBitmap(img.pic, 1);
    }

    /** What the gallery app hands back for a picture: its media store uri. */
    private static android.net.Uri picture(Activity a, String path) {
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[] {path}, null)) {
            c.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
    }

    private static boolean has(Bitmap bmp, int color) {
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
