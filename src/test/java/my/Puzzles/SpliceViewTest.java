/*
 * Builds a SpliceView with an output width of 440 and a gap of 10, loads two solid pictures, one
 * of them turned by 90, and checks that the saved bitmap stacks both scaled pictures with the gap.
 * The callback records completion in two fields. waitFor polls those fields while running the main
 * looper, first for loading, then for saving, so DrawBitmap runs only after loading has completed.
 */
package my.Puzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import cn.garmevio.ActivityImage.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpliceViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written by the callback and read through the waitFor conditions; each stays unset until its
     * callback fires.
     */
    private Bitmap saved;
    private boolean loaded;

    @Test
    public void outputIsOutWidthWideAndStacksTurnedPicturesWithGaps() throws Exception {
        // 200x100 scales to 440x220; 50x100 turned by 90 is 100x50 and scales to 440x220 too.
        ImageInfo[] infos = {
            new ImageInfo(picture(200, 100), 0),
            new ImageInfo(picture(50, 100), 90),
        };
        SpliceView view = new SpliceView(RuntimeEnvironment.getApplication(), 300, 400, 440, 10, new SpliceView.Callback() {
            @Override
            public void SaveImageComplete(Bitmap bmp) {
                saved = bmp;
            }

            @Override
            public void LoadImagesComplete() {
                loaded = true;
            }
        });

        // SetImage only starts loading; DrawBitmap is called only after LoadImagesComplete has set
        // loaded.
        view.SetImage(infos);
        waitFor(() -> loaded);
        view.DrawBitmap();
        waitFor(() -> saved != null);

        // waitFor returns without failing once its time runs out, so this assertion reports a save
        // that never completed.
        assertNotNull(saved);
        assertEquals(440, saved.getWidth());
        // Each picture scales to 440x220, and one gap of 10 lies between the two.
        assertEquals(220 + 10 + 220, saved.getHeight());
    }

    private String picture(int w, int h) throws Exception {
        File f = tmp.newFile(w + "x" + h + ".png");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single opaque colour, since only the output's size is checked.
        bmp.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked for at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper runs whatever has been posted to it, so callbacks posted
            // there can fire while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
