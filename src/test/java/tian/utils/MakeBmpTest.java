package tian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeBmpTest {
    /** 300x100 in three bands, left to right: green, red, blue. */
    private static Bitmap bands() {
        int[] px = new int[300 * 100];
        for (int i = 0; i < px.length; i++)
            px[i] = new int[] {Color.GREEN, Color.RED, Color.BLUE}[(i % 300) / 100];
        return Bitmap.createBitmap(px, 300, 100, Bitmap.Config.ARGB_8888);
    }

    private static void assertBitmap(Bitmap b, int w, int h) {
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        assertTrue(b.isMutable());
    }

    @Test
    public void createBitmapRotatesCropsAndFits() {
        Bitmap src = bands();
        // a quarter turn clockwise puts the left band on top; fitted into 50x50 keeping the aspect
        Bitmap b = MakeBmp.CreateBitmap(src, 50, 50, -1, 90, Bitmap.Config.ARGB_8888);
        assertBitmap(b, 17, 50);
        assertEquals(Color.GREEN, b.getPixel(8, 3));
        assertEquals(Color.BLUE, b.getPixel(8, 46));
        assertEquals(Color.GREEN, MakeBmp.CreateBitmap(src, 50, 50, -1, -90, Bitmap.Config.ARGB_8888).getPixel(8, 46));
        assertEquals(Color.GREEN, MakeBmp.CreateBitmap(src, 50, 50, -1, 450, Bitmap.Config.ARGB_8888).getPixel(8, 3));
        // ratio 1 keeps the centre square only
        b = MakeBmp.CreateBitmap(src, 60, 60, 1f, 0, Bitmap.Config.ARGB_8888);
        assertBitmap(b, 60, 60);
        assertEquals(Color.RED, b.getPixel(1, 1));
        assertEquals(Color.RED, b.getPixel(58, 58));
        // h -1: width only, scaled up
        assertBitmap(MakeBmp.CreateBitmap(src, 600, -1, -1, 0, Bitmap.Config.ARGB_8888), 600, 200);
    }

    @Test
    public void createFixBitmapFillsExactlyAfterRotation() {
        // rotated to 100x300, scaled by 0.4 to 40x120 and cut to the middle 80 rows
        Bitmap b = MakeBmp.CreateFixBitmap(bands(), 40, 80, 2, 90, Bitmap.Config.ARGB_8888);
        assertBitmap(b, 40, 80);
        assertEquals(Color.GREEN, b.getPixel(20, 2));
        assertEquals(Color.RED, b.getPixel(20, 40));
        assertEquals(Color.BLUE, b.getPixel(20, 77));
    }
}
