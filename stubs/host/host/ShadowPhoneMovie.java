package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in for the phone's GIF player (android.graphics.Movie, native code that Robolectric
 * lacks): a GIF is decoded with the JVM's GIF reader into one picture a frame, each shown for its
 * delay; setTime picks the frame of that moment and draw paints it.
 */
@Implements(Movie.class)
public class ShadowPhoneMovie {
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private int duration;
    private int time;

    @Implementation
    protected static Movie decodeStream(InputStream in) {
        try (ImageInputStream images = ImageIO.createImageInputStream(in)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(images);
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 0L));
            ShadowPhoneMovie shadow = Shadow.extract(movie);
            for (int i = 0; i < reader.getNumImages(true); i++) {
                BufferedImage frame = reader.read(i);
                int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
                shadow.frames.add(Bitmap.createBitmap(pixels, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
                shadow.starts.add(shadow.duration);
                IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i)
                        .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
                shadow.duration += control == null ? 100 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
            }
            return shadow.frames.isEmpty() ? null : movie;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A movie of this stand-in has no native part. */
    @Implementation
    protected void __constructor__(long nativeMovie) {
    }

    @Implementation
    protected int width() {
        return frames.get(0).getWidth();
    }

    @Implementation
    protected int height() {
        return frames.get(0).getHeight();
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int millis) {
        boolean changed = frame(millis) != frame(time);
        time = millis;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawBitmap(frames.get(frame(time)), x, y, paint);
    }

    private int frame(int millis) {
        int i = frames.size() - 1;
        while (i > 0 && starts.get(i) > millis) {
            i--;
        }
        return i;
    }
}
