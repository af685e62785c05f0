package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Host stand-in for the phone's activity manager and its user: Robolectric records each
 * startActivity, and this class builds the activity that the intent names, as the phone would,
 * runs the main looper, waits for the app's worker threads, and saves what a screen shows.
 */
public final class Hub {
    private static final List<ActivityController<? extends Activity>> BUILT = new ArrayList<>();

    private Hub() {
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        BUILT.add(controller);
        return controller.setup().get();
    }

    /**
     * The user leaves the app and the phone ends its process: the activities built here are
     * destroyed, newest first, as the app is started anew for the next test.
     */
    static void closeAll() {
        for (int i = BUILT.size() - 1; i >= 0; i--) {
            try {
                BUILT.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the app itself
            }
        }
        BUILT.clear();
    }

    /** The launcher's tap: InitActivity's splash, then the hub built from the intent it starts. */
    public static ActivityGroup start() {
        Activity splash = build(launcher(), null);
        shot(splash, "splash");
        idle(1500);
        return (ActivityGroup) next();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        return (Class<? extends Activity>) load(name);
    }

    /** Builds, creates and resumes the activity of the last intent the app started, or null. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) load(intent.getComponent().getClassName());
        Activity activity = build(cls, intent);
        idle(0);
        return activity;
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page the hub hosts now. */
    public static Activity page(ActivityGroup hub) {
        return hub.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the view with this id on the page. */
    public static void click(Activity page, int id) {
        View v = page.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("no view " + Integer.toHexString(id) + " on " + page);
        }
        v.performClick();
        idle(0);
    }

    /** Runs the main looper's work that is due within the next millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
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
