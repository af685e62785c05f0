package host;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: a page hosted by an ActivityGroup knows its group through getParent(), as on a
 * phone. Robolectric's ShadowActivity answers null; this one returns the real mParent field. And
 * as on a phone, a hosted page's finish() is handed to its group's finishFromChild, and a screen's
 * finish() to the phone's activity manager (ScreenStack), which closes it. The display turns a
 * quarter for a screen that asks for landscape, and back for one that asks for portrait.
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

    @Implementation
    @Override
    protected void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        ShadowDisplay display = Shadow.extract(hosted.getWindowManager().getDefaultDisplay());
        display.setRotation(requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Surface.ROTATION_90 : Surface.ROTATION_0);
    }
}
