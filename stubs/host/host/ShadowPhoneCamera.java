package host;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Host stand-in for the phone's camera: Robolectric's ShadowCamera hands takePicture an empty
 * JPEG; this one delivers a real JPEG frame of the set picture size, which it makes: a dish on a
 * table with a knife at its right, the dish's colour depending on the camera that took it (see
 * {@link #dish(int)}). As on a phone, the preview stops after the shot. The phone has a back and a
 * front camera (see {@link #install()}), both of which zoom from 1x to 4x in 30 steps.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    /** The table the dish stands on. */
    public static final int TABLE = 0xFF8B5A2B;
    /** The plate. */
    public static final int PLATE = 0xFFF5F5F0;
    /** The knife beside the plate. */
    public static final int KNIFE = 0xFF5078A0;

    private static final int MAX_ZOOM = 30;

    @RealObject
    private Camera camera;

    /** The phone's cameras: 0 at the back, 1 at the front. */
    static void install() {
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            addCameraInfo(facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : 1, info);
        }
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        if (params.get("zoom-supported") == null) {
            StringBuilder ratios = new StringBuilder("100");
            for (int i = 1; i <= MAX_ZOOM; i++) {
                ratios.append(',').append(100 + i * 10);
            }
            params.set("zoom-supported", "true");
            params.set("max-zoom", MAX_ZOOM);
            params.set("zoom", 0);
            params.set("zoom-ratios", ratios.toString());
        }
        return params;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        stopPreview();
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            jpeg.onPictureTaken(frame(size.width, size.height, getLastOpenedCameraId()), camera);
        }
    }

    /** The dish each camera sees: camera 0 a red one, every other camera a green one. */
    public static int dish(int cameraId) {
        return cameraId == 0 ? 0xFFD23C1E : 0xFF3CA03C;
    }

    private static byte[] frame(int w, int h, int cameraId) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(TABLE));
        g.fillRect(0, 0, w, h);
        int plate = Math.min(w, h) * 3 / 4;
        g.setColor(new Color(PLATE));
        g.fillOval((w - plate) / 2, (h - plate) / 2, plate, plate);
        int food = plate / 2;
        g.setColor(new Color(dish(cameraId)));
        g.fillOval((w - food) / 2, (h - food) / 2, food, food);
        g.setColor(new Color(KNIFE));
        g.fillRect((w + plate) / 2 + plate / 12, (h - plate) / 2 + plate / 10, plate / 12, plate * 4 / 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
