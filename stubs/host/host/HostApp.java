package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Paths;

import org.robolectric.TestLifecycleApplication;

import cn.garmevio.foodcamera.R;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Host stand-in: the application Robolectric starts for every test and for the start. It gives
 * the app the phone it was written for: external storage mounted at /sdcard (the code mixes
 * Environment with hard-coded /sdcard paths), the disk statistics of the card and of the phone's
 * data folder, a back and a front camera, an accelerometer, location with no fix yet, and the local
 * server that answers every host the code calls (stubs/hosts maps them to 127.0.0.1).
 */
public class HostApp extends Application implements TestLifecycleApplication {
    public static final String SDCARD = "/sdcard";

    @Override
    public void onCreate() {
        super.onCreate();
        new File(SDCARD).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the sizes and free space (StatFs) of the card and of the data folder are this machine's
        for (File disk : new File[] {new File(SDCARD), Environment.getDataDirectory()}) {
            File real = disk.exists() ? disk : getFilesDir();
            ShadowStatFs.registerStats(disk, (int) (real.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (real.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (real.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        ShadowPhoneCamera.install();
        shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowPhoneLocationManager.newPhone();
        FinderServer.register();
        DetailServer.register();
        LocalServer.start();
        // As on a phone, native graphics are set up on the main thread before any worker thread of
        // the app decodes a picture (under native graphics, a worker thread first aborts the JVM).
        Bitmap icon = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.appicon));
        icon.copyPixelsToBuffer(ByteBuffer.allocate(icon.getByteCount()));
        AppServer.register();
        MediaStoreProvider.register(this);
        Gallery.install(this);
        BackgroundServer.register();
        FrameServer.register();
        BlogServer.register();
        UserServer.register();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** After each test or start, the app's process ends: see Hub.closeAll. */
    @Override
    public void afterTest(Method method) {
        Hub.closeAll();
    }
}
