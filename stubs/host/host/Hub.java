package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Host stand-in for the phone and its user: the launcher and other apps start the app's screens
 * through the phone's activity manager (ScreenStack), which shows each screen the app starts; the
 * user looks at the screen shown last, taps, and waits while the main looper and the app's worker
 * threads run; a screen's look is saved as PNG.
 */
public final class Hub {
    private Hub() {
    }

    /** The user leaves the app and the phone ends its process: see ScreenStack.closeAll. */
    static void closeAll() {
        ScreenStack.closeAll();
    }

    /**
     * The launcher's tap: InitActivity's splash, then the hub it starts (on a first run, the app's
     * introduction shows over it).
     */
    public static ActivityGroup start() {
        Activity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shot(splash, "splash");
        idle(1500);
        ActivityGroup hub = ScreenStack.open(ActivityGroup.class);
        if (ScreenStack.screen() == hub) {
            ScreenStack.takeShown(); // the hub; a screen shown over it (the introduction, the city list) stays for next()
        }
        return hub;
    }

    /** Another app (or the launcher) starts this intent; returns the screen the phone shows for it. */
    public static Activity launch(Intent intent) {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next();
    }

    /** In the phone's gallery, the user shares the picture at this path; returns the screen shown for it. */
    public static Activity share(String path) {
        return launch(Gallery.share(RuntimeEnvironment.getApplication(), path));
    }

    /** Runs the app's step; returns the screen the phone has shown since the last look, or null. */
    public static Activity next() {
        idle(0);
        return ScreenStack.takeShown();
    }

    /** The phone gets a location fix here (GPS and network), which every screen hears. */
    public static void fix(double latitude, double longitude) {
        ShadowPhoneLocationManager.fix(latitude, longitude);
        idle(0);
    }

    /** The user shakes the phone: the accelerometer swings from side to side for half a second. */
    public static void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 25; i++) {
            float side = i % 2 == 0 ? 18f : -18f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] {side, side / 2, 9.8f}).build());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idle(20);
        }
    }

    /** Whether the user sees this screen (or this page of it): the screen is on top. */
    public static boolean onTop(Activity screen) {
        return ScreenStack.onTop(screen);
    }

    /** The page the hub hosts now. */
    public static Activity page(ActivityGroup hub) {
        return hub.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the view with this id on the page: see {@link #tap}. */
    public static void click(Activity page, int id) {
        View v = page.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + Integer.toHexString(id) + " on " + page);
        }
        tap(v);
    }

    /** Taps a view the user sees: shown, on the screen on top (or on a dialog over it). */
    public static void tap(View v) {
        Context c = v.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!v.isShown() || !(c instanceof Activity) || !ScreenStack.onTop((Activity) c)) {
            throw new IllegalStateException("the user does not see " + v + " (on top: " + ScreenStack.screen() + ")");
        }
        v.performClick();
        idle(0);
    }

    /** The user presses the phone's back key: the screen on top gets it. */
    public static void back() {
        Activity top = ScreenStack.screen();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** Runs the main looper's work that is due within the next millis; the phone then draws the screen on top. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
        ScreenStack.draw();
    }

    /** Lets the app's worker threads and the main looper run until the condition holds (or 10 s pass). */
    public static boolean until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            idle(20);
        }
        return true;
    }

    /** Saves what the activity's window shows as target/screens/NAME.png (needs NATIVE graphics). */
    public static File shot(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bmp));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
