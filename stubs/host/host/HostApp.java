package host;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.nio.file.Paths;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;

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
        // Robolectric's native graphics look up their JNI classes (java.nio buffers) on first use;
        // done first on a worker thread of the app, that lookup fails and aborts the JVM, or hangs it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
        new File(SDCARD).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FinderServer.register();
        DetailServer.register();
        LocalServer.start();
        AppServer.register();
        FrameServer.register();
        BlogServer.register();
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
