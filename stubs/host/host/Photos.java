package host;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host stand-in for the pictures the phone's owner keeps on the card: writes one JPEG of a plain
 * colour, as a camera or another app would have left it.
 */
public final class Photos {
    private Photos() {
    }

    /** Writes the picture and returns its path. */
    public static String put(String path, int width, int height, int color) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }
}
