/*
 * Checks the image filters on a small synthetic gradient. Each adjustment must leave the picture
 * unchanged at zero and must move a chosen statistic (mean grey, grey spread, colourfulness or
 * warmth) down at its low end and up at its high end, without touching the source. Sharpen must
 * steepen a grey step, and each named effect must change the picture while keeping its size. stats
 * reduces a bitmap to those four numbers, and assertMoves compares them with the untouched
 * gradient.
 */
package cn.garmevio.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
    /** 16x16, immutable: red grows to the right, green downward, blue fixed. */
    private static Bitmap picture() {
        // Pixel i lies at column i % 16 and row i / 16, so red and green run from 20 to 20 + 15 *
        // 14 = 230 in even steps.
        int[] px = new int[256];
        for (int i = 0; i < 256; i++)
            px[i] = Color.rgb(20 + (i % 16) * 14, 20 + (i / 16) * 14, 100);
        return Bitmap.createBitmap(px, 16, 16, Bitmap.Config.ARGB_8888);
    }

    private static int[] px(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** {mean grey, spread of grey, mean colourfulness, mean red minus blue}. */
    private static double[] stats(Bitmap b) {
        double[] s = new double[4];
        int[] px = px(b);
        double sq = 0;
        for (int c : px) {
            int r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
            double y = (r + g + bl) / 3.0;
            s[0] += y;
            sq += y * y;
            s[2] += Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl));
            s[3] += r - bl;
        }
        // Also divides s[1], which is still 0 here; it is set on the next line from the mean of
        // squares.
        for (int i = 0; i < 4; i++) s[i] /= px.length;
        s[1] = Math.sqrt(sq / px.length - s[0] * s[0]);
        return s;
    }

    /**
     * Compares each end with a freshly built gradient, so the check does not depend on the source
     * having survived the filters.
     */
    private static void assertMoves(int stat, Bitmap low, Bitmap high) {
        double src = stats(picture())[stat];
        assertTrue("low end lowers", stats(low)[stat] < src);
        assertTrue("high end raises", stats(high)[stat] > src);
    }

    @Test
    public void adjustmentsAreIdentityAtZeroAndMoveTheRightWayAtBothEnds() {
        Bitmap src = picture();
        int[] org = px(src);
        // At zero, every adjustment returns exactly the source pixels.
        for (Bitmap b : new Bitmap[] {filter.changeBrightness(src, 0), filter.changeContrast(src, 0),
                filter.changeSaturationAndContrast(src, 0, 0), filter.whiteBalance_p(src, 0), filter.sharpen(src, 0)})
            assertArrayEquals(org, px(b));

        assertMoves(0, filter.changeBrightness(src, -100), filter.changeBrightness(src, 100));
        assertMoves(1, filter.changeContrast(src, -100), filter.changeContrast(src, 100));
        assertMoves(2, filter.changeSaturationAndContrast(src, -100, 0), filter.changeSaturationAndContrast(src, 100, 0));
        assertMoves(1, filter.changeSaturationAndContrast(src, 0, -100), filter.changeSaturationAndContrast(src, 0, 100));
        // White balance takes -1 to 1, unlike the -100 to 100 of the others; warmth is measured as
        // mean red minus blue.
        assertMoves(3, filter.whiteBalance_p(src, -1), filter.whiteBalance_p(src, 1));
        // the source is never changed: the quick-adjust preview filters the same bitmap again
        assertArrayEquals(org, px(src));

        // a step from grey 80 to 180 gets steeper on both sides at the top of the sharpen range
        int[] step = new int[64];
        // In an 8-wide bitmap, i % 8 is the column, so columns 0 to 3 are grey 80 and columns 4 to
        // 7 grey 180.
        for (int i = 0; i < 64; i++) step[i] = i % 8 < 4 ? Color.rgb(80, 80, 80) : Color.rgb(180, 180, 180);
        Bitmap sharp = filter.sharpen(Bitmap.createBitmap(step, 8, 8, Bitmap.Config.ARGB_8888), 100);
        // The last dark pixel undershoots below 80 and the first bright pixel overshoots above
        // 180, so the edge steepens on both sides.
        assertTrue(Color.red(sharp.getPixel(3, 4)) < 80);
        assertTrue(Color.red(sharp.getPixel(4, 4)) > 180);
    }

    @Test
    public void eachEffectChangesThePictureAndKeepsItsSize() {
        // A solid 4x6 bitmap serves as colorFeverRed2's second input, a different size from the
        // 16x16 picture.
        final Bitmap fire = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        fire.eraseColor(Color.rgb(220, 90, 10));
        List<UnaryOperator<Bitmap>> effects = Arrays.asList(filter::hotRed, filter::foodLighten, filter::foodWhite,
                filter::cate, b -> filter.colorFeverRed2(b, fire), filter::xProIIFilter, filter::studio,
                filter::foodColor, filter::LomoFi, filter::toaster, filter::magickPurple, filter::portraitHDR);
        Bitmap src = picture();
        for (UnaryOperator<Bitmap> effect : effects) {
            Bitmap out = effect.apply(src);
            assertEquals(16, out.getWidth());
            assertEquals(16, out.getHeight());
            // Each effect must change at least one pixel of the gradient.
            assertFalse(Arrays.equals(px(src), px(out)));
        }
    }
}
