package host;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Paths;

import org.robolectric.TestLifecycleApplication;

import cn.garmevio.foodcamera.R;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Host stand-in: the application Robolectric starts for every test and for the start. It gives
 * the app the phone it was written for: external storage mounted at /sdcard (the code mixes
 * Environment with hard-coded /sdcard paths), and the local server that answers every host the
 * code calls (stubs/hosts maps them to 127.0.0.1).
 */
public class HostApp extends Application implements TestLifecycleApplication {
    public static final String SDCARD = "/sdcard";

    @Override
    public void onCreate() {
        super.onCreate();
        new File(SDCARD).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = new File(SDCARD); // the card's size and free space (StatFs) are this machine's
        ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (card.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (card.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        FinderServer.register();
        DetailServer.register();
        LocalServer.start();
        // As on a phone, native graphics are set up on the main thread before any worker thread of
        // the app decodes a picture (under native graphics, a worker thread first aborts the JVM).
        Bitmap icon = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.appicon));
        icon.copyPixelsToBuffer(ByteBuffer.allocate(icon.getByteCount()));
        AppServer.register();
        MediaStoreProvider.register(this);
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
