package host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: every activity the app starts goes to the phone's activity manager (ScreenStack),
 * which shows it where an activity of this phone answers it. Robolectric only records the start;
 * an intent the phone shows is taken off that record, so the record keeps the other apps' screens.
 */
@Implements(Instrumentation.class)
public class ShadowPhoneInstrumentation extends ShadowInstrumentation {

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        Instrumentation.ActivityResult result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        shown(ScreenStack.started(who, ScreenStack.page(who, target), intent, requestCode));
        return result;
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            String target, Intent intent, int requestCode, Bundle options) {
        Instrumentation.ActivityResult result = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
        shown(ScreenStack.started(who, target, intent, requestCode));
        return result;
    }

    private void shown(boolean shown) {
        if (shown) {
            List<?> started = ReflectionHelpers.getField(this, "startedActivities");
            List<?> forResults = ReflectionHelpers.getField(this, "startedActivitiesForResults");
            started.remove(started.size() - 1);
            forResults.remove(forResults.size() - 1);
        }
    }
}
