/*
 * Draws text into a frame's text areas and checks that ink lands only inside those areas. The test
 * registers a frame with two areas through Configure.addFrame and then draws "美食" on a white
 * 200x200 bitmap with FrameTextDrawer. It then expects non-white pixels inside the rectangle it
 * derives for each area, and none anywhere else.
 */
package cn.garmevio.foodcamera.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTextDrawerTest {
    @Test
    public void writesTheTextAndTheDateOnlyInsideTheFramesTextAreas() {
        FrameInfo frame = new FrameInfo();
        frame.id = 90017;
        frame.name = "text frame";
        ArrayList<FrameInfo.TextArea> areas = new ArrayList<FrameInfo.TextArea>();
        // Judging by the rectangle checked later, the first four numbers are left, top, width and
        // height: (10, 20, 120, 40) becomes Rect(10, 20, 130, 60).
        areas.add(new FrameInfo.TextArea(10, 20, 120, 40, 30, 0xff000000, 0, null, "content", null));
        FrameInfo.TextArea date = new FrameInfo.TextArea(10, 10, 150, 40, 30, 0xff000000, 0, null, "date", null);
        date.pos = FrameInfo.POS_BOTTOM;
        areas.add(date);
        // Both areas go into the same list, so one drawText call has to fill both of them.
        frame.txs[FrameInfo.F_11] = areas;
        Configure.addFrame(frame);

        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        new FrameTextDrawer().drawText(RuntimeEnvironment.getApplication(), bmp, "美食", "", frame.id);

        Rect content = new Rect(10, 20, 130, 60);
        Rect bottom = new Rect(10, 200 - 10 - 40, 160, 200 - 10);
        assertTrue(inked(bmp, content) > 0);
        assertTrue(inked(bmp, bottom) > 0);
        int outside = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A pixel counts as stray only when it lies in neither rectangle and is not pure
                // white. Anti-aliased edge pixels outside the areas would therefore fail the test.
                if (!content.contains(x, y) && !bottom.contains(x, y) && bmp.getPixel(x, y) != Color.WHITE) {
                    outside++;
                }
            }
        }
        assertEquals(0, outside);
    }

    /**
     * Counts the non-white pixels in a rectangle. The right and bottom edges are excluded, which
     * matches Rect.contains.
     */
    private static int inked(Bitmap bmp, Rect rc) {
        int n = 0;
        for (int y = rc.top; y < rc.bottom; y++) {
            for (int x = rc.left; x < rc.right; x++) {
                if (bmp.getPixel(x, y) != Color.WHITE) {
                    n++;
                }
            }
        }
        return n;
    }
}
