package host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host stand-in: an ActivityGroup's current activity is the one its LocalActivityManager hosts,
 * as on a phone (Robolectric's own shadow answers a field that only tests set). It extends
 * ShadowHostedActivity so that a group, like any page, gets the phone's getParent and finish.
 */
@Implements(ActivityGroup.class)
public class ShadowHostingActivityGroup extends ShadowHostedActivity {
    @RealObject
    private ActivityGroup group;

    @Implementation
    protected Activity getCurrentActivity() {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /** A TabActivity is such a group too; its tab host is the one its layout holds, as on a phone. */
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowHostingActivityGroup {
    }
}
