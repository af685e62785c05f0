package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: a TabHost works as the framework's does, starting its tab's content activity in
 * its group's LocalActivityManager and showing that activity's window in the tab content.
 * Robolectric's own TabHost shadow keeps tabs as records and starts nothing; this shadow and
 * {@link Spec} implement nothing, so the framework's code runs.
 */
@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowViewGroup {

    /** A tab's spec as the framework keeps it. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
