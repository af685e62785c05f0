package cn.garmevio.foodcamera.beauty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTempImageTest {
    private static int[] px(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    public void tempImageComesBackWithTheSamePixels() {
        // red equals blue: under Robolectric a bitmap's buffer is B,G,R,A where a phone's is R,G,B,A,
        // which swaps red and blue on the sampled path
        int[] org = new int[6 * 4];
        for (int i = 0; i < org.length; i++) org[i] = Color.rgb(i * 10, 250 - i * 7, i * 10);
        Bitmap src = Bitmap.createBitmap(org, 6, 4, Bitmap.Config.ARGB_8888);

        String path = Utils.saveTempImage(src, RuntimeEnvironment.getApplication());
        assertArrayEquals(org, px(Utils.decodeAlphaBitmap(path, 1)));

        // sampled: every second pixel of every second row (the file is stored bottom up)
        Bitmap half = Utils.decodeAlphaBitmap(path, 2);
        assertEquals(3, half.getWidth());
        assertEquals(2, half.getHeight());
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 3; x++) assertEquals(org[(2 * y + 1) * 6 + 2 * x], half.getPixel(x, y));
    }
}
