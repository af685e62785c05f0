package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: a page hosted by an ActivityGroup knows its group through getParent(), as on a
 * phone. Robolectric's ShadowActivity answers null; this one returns the real mParent field. And
 * as on a phone, a hosted page's finish() is handed to its group's finishFromChild, and a screen's
 * finish() to the phone's activity manager (ScreenStack), which closes it.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
    @RealObject
    private Activity hosted;

    @Implementation
    @Override
    public Activity getParent() {
        return ReflectionHelpers.getField(hosted, "mParent");
    }

    @Implementation
    @Override
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(hosted);
        } else {
            super.finish();
            ScreenStack.finished(hosted);
        }
    }
}
