package my.CalneVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalneVexProcessTest {
    private static final int W = 60;

    /** 60x60 opaque vertical stripes, two pixels black, two white. */
    private static int[] stripes() {
        int[] px = new int[W * W];
        for (int i = 0; i < px.length; i++) px[i] = (i % W) % 4 < 2 ? 0xff000000 : 0xffffffff;
        return px;
    }

    private static int[] blurred(int radius) {
        int[] px = stripes();
        CalneVexProcess.blur(px, W, W, 5.0, radius);
        return px;
    }

    /** Export is sharp where the preview mask is clear, the full preview blur where it is opaque. */
    private static void assertAgrees(int[] mask, int[] export) {
        int[] org = stripes(), full = blurred(10);
        for (int i = 0; i < org.length; i++) {
            if (mask[i] >>> 24 == 0) assertEquals(org[i], export[i]);
            if (mask[i] >>> 24 == 255) assertEquals(full[i], export[i]);
        }
    }

    @Test
    public void blurUsesTheRadiusAndZeroLeavesThePicture() {
        assertArrayEquals(stripes(), blurred(0));
        assertNotEquals(stripes()[30 * W + 30], blurred(3)[30 * W + 30]);
    }

    @Test
    public void circleMaskAndBlurAreSharpInsideBlurredOutsideRampedBetween() {
        // callers pass (r, r + gap): radius 10 sharp, 20 and beyond fully blurred
        int[] mask = blurred(10);
        CalneVexProcess.circleMask(mask, W, W, 10, 20, 30, 30);
        assertEquals(0, mask[30 * W + 38] >>> 24);
        assertEquals(128, mask[30 * W + 45] >>> 24);
        assertEquals(255, mask[30 * W + 52] >>> 24);
        assertEquals(blurred(10)[30 * W + 52] & 0xffffff, mask[30 * W + 52] & 0xffffff);

        int[] export = stripes();
        CalneVexProcess.cricleBlur(export, W, W, 10, 20, 30, 30, 5, 10);
        assertAgrees(mask, export);
        assertNotEquals(stripes()[30 * W + 45], export[30 * W + 45]);
        assertNotEquals(blurred(10)[30 * W + 45], export[30 * W + 45]);
    }

    @Test
    public void linearMaskAndBlurAreSharpInTheBandBlurredOutsideRampedBetween() {
        // the view passes (band 20, transition 10) to linearMask; linearProcess passes (10, 20) to linearBlur
        int[] mask = blurred(10);
        CalneVexProcess.linearMask(mask, W, W, 20, 10, 0f, 30, 30);
        assertEquals(0, mask[39 * W + 5] >>> 24);
        assertEquals(128, mask[45 * W + 5] >>> 24);
        assertEquals(255, mask[50 * W + 5] >>> 24);

        int[] export = stripes();
        CalneVexProcess.linearBlur(export, W, W, 10, 20, 0f, 30, 30, 5, 10);
        assertAgrees(mask, export);
        assertNotEquals(stripes()[45 * W + 5], export[45 * W + 5]);
        assertNotEquals(blurred(10)[45 * W + 5], export[45 * W + 5]);

        // turned near a quarter turn the band runs top to bottom
        CalneVexProcess.linearMask(mask, W, W, 20, 10, 1.5f, 30, 30);
        assertEquals(0, mask[55 * W + 30] >>> 24);
        assertEquals(255, mask[30 * W + 55] >>> 24);
    }
}
