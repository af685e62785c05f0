package host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as the launcher does, under Robolectric with the host set-up and the
 * local server, saves a PNG of each screen it reaches under target/screens/ and prints them (on a
 * first run, the app's introduction shows over the hub).
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() {
        ActivityGroup hub = Hub.start();
        Hub.idle(1000);
        Activity page = Hub.page(hub);
        Hub.shot(hub, "hub");
        Activity top = ScreenStack.screen();
        Hub.shot(top, "top");
        System.out.println("reached: splash -> " + hub.getClass().getSimpleName() + " hosting "
                + (page == null ? "nothing" : page.getClass().getSimpleName()) + "; on top: "
                + top.getClass().getSimpleName() + "; screens in target/screens/ (splash.png, hub.png, top.png)");
    }
}
