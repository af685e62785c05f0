package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in for the phone's activity manager. An activity that the app starts (on any thread)
 * and that an activity of this phone answers is shown after the caller's step, on the main looper:
 * it covers the screen on top, which is paused and stopped first. A chooser hands its intent to the
 * one app that answers it. When a screen finishes, its result goes to the screen that asked for it
 * (through the hub, for a page the hub hosts: the page's id goes with it); if it was on top, the
 * screen beneath is restarted, gets the result, and is resumed; the finished one is destroyed.
 * After each step the phone draws the screen on top.
 */
final class ScreenStack {
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final String callerPage;
        final int requestCode;
        boolean resumed;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Activity caller, String callerPage, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.callerPage = callerPage;
            this.requestCode = requestCode;
        }
    }

    private static final List<Screen> STACK = new ArrayList<>();
    private static Activity shown;
    private static Bitmap display;

    private ScreenStack() {
    }

    /**
     * The app started an activity: who started it, the page of who that asked (a hosted page or a
     * tab), or null. Returns false where no activity of this phone answers the intent (another app's
     * screen: the intent stays recorded).
     */
    static boolean started(Context who, String page, Intent intent, int requestCode) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction())
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
        Class<? extends Activity> cls = target == null ? null : resolve(target);
        if (cls == null) {
            return false;
        }
        Activity caller = who instanceof Activity && requestCode >= 0 ? (Activity) who : null;
        new Handler(Looper.getMainLooper()).post(() -> show(cls, target, caller, page, requestCode));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null) {
                return null;
            }
            name = info.activityInfo.name;
        }
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void show(Class<? extends Activity> cls, Intent intent, Activity caller, String page, int requestCode) {
        Screen covered = top();
        if (covered != null && covered.resumed) {
            covered.controller.pause();
            covered.resumed = false;
        }
        if (covered != null && !covered.stopped) {
            covered.controller.stop();
            covered.stopped = true;
        }
        Screen screen = new Screen(Robolectric.buildActivity(cls, intent), caller, page, requestCode);
        STACK.add(screen);
        shown = screen.controller.get();
        screen.resumed = true;
        screen.controller.setup();
    }

    /** An activity of the app finished: the phone closes its screen after the app's step. */
    static void finished(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> close(activity));
    }

    private static void close(Activity activity) {
        Screen screen = find(activity);
        if (screen == null) {
            return;
        }
        boolean onTop = screen == top();
        STACK.remove(screen);
        if (screen.resumed) {
            screen.controller.pause();
        }
        Screen under = onTop ? top() : null;
        if (under != null && under.stopped) {
            under.controller.restart().start();
            under.stopped = false;
        }
        if (screen.caller != null) {
            ReflectionHelpers.callInstanceMethod(screen.caller, "dispatchActivityResult",
                    ClassParameter.from(String.class, screen.callerPage), ClassParameter.from(int.class, screen.requestCode),
                    ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()),
                    ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
        }
        if (under != null && !under.resumed) {
            under.controller.resume();
            under.resumed = true;
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** The phone draws the window of the screen on top onto its display. */
    static void draw() {
        View decor = STACK.isEmpty() ? null : top().controller.get().getWindow().peekDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        if (display == null || display.getWidth() != decor.getWidth() || display.getHeight() != decor.getHeight()) {
            display = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(display));
    }

    private static Screen top() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }

    /** The screen on top, or null. */
    static Activity screen() {
        return STACK.isEmpty() ? null : top().controller.get();
    }

    private static Screen find(Activity activity) {
        for (Screen s : STACK) {
            if (s.controller.get() == activity) {
                return s;
            }
        }
        return null;
    }

    /** Whether the activity is the screen on top, or a page of it. */
    static boolean onTop(Activity activity) {
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        return top() != null && top().controller.get() == activity;
    }

    /** The oldest open screen of this kind, or null. */
    static <T extends Activity> T open(Class<T> kind) {
        for (Screen s : STACK) {
            if (kind.isInstance(s.controller.get())) {
                return kind.cast(s.controller.get());
            }
        }
        return null;
    }

    /** The screen the phone showed last since the last call, or null. */
    static Activity takeShown() {
        Activity a = shown;
        shown = null;
        return a;
    }

    /** The page of who that an activity started from a page of who asked through: its embedded id. */
    static String page(Context who, Activity target) {
        return target == null || target == who ? null : ReflectionHelpers.getField(target, "mEmbeddedID");
    }

    /** The phone ends the app's process: every screen is destroyed, newest first. */
    static void closeAll() {
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Screen s = STACK.get(i);
            try {
                if (s.resumed) {
                    s.controller.pause();
                }
                if (!s.stopped) {
                    s.controller.stop();
                }
                s.controller.destroy();
            } catch (RuntimeException alreadyGone) {
                // destroyed by the app itself
            }
        }
        STACK.clear();
        shown = null;
    }
}
