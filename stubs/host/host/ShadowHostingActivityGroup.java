package host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host stand-in: an ActivityGroup's current activity is the one its LocalActivityManager hosts,
 * as on a phone. Robolectric's ShadowActivityGroup answers a field that only tests set, so the
 * hub's setActivePage would get null for every page it opens.
 */
@Implements(ActivityGroup.class)
public class ShadowHostingActivityGroup extends ShadowActivityGroup {
    @RealObject
    private ActivityGroup group;

    @Implementation
    @Override
    protected Activity getCurrentActivity() {
        return group.getLocalActivityManager().getCurrentActivity();
    }
}
