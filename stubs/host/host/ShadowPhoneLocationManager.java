package host;

import android.content.Context;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in for the phone's location: one place for the whole phone. Each screen's
 * LocationManager (Robolectric gives every context its own) has GPS and network on, knows the
 * phone's last fix, and hears each new one (see {@link #fix}).
 */
@Implements(LocationManager.class)
public class ShadowPhoneLocationManager extends ShadowLocationManager {
    private static final List<ShadowPhoneLocationManager> ALL = new CopyOnWriteArrayList<>();
    private static Location here;

    @RealObject
    private LocationManager manager;

    @Implementation
    protected void __constructor__(Context context, ILocationManager service) {
        Shadow.invokeConstructor(LocationManager.class, manager, ClassParameter.from(Context.class, context),
                ClassParameter.from(ILocationManager.class, service));
        setLocationEnabled(true);
        setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (here != null) {
            setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        }
        ALL.add(this);
    }

    /** A new phone: no fix yet (the application is set up anew for each run). */
    static void newPhone() {
        ALL.clear();
        here = null;
    }

    /** The phone gets a fix here from GPS and the network; every LocationManager hears it. */
    static void fix(double latitude, double longitude) {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location at = new Location(provider);
            at.setLatitude(latitude);
            at.setLongitude(longitude);
            at.setAccuracy(20);
            at.setTime(System.currentTimeMillis());
            at.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            here = at;
            for (ShadowPhoneLocationManager m : ALL) {
                m.simulateLocation(at);
            }
        }
    }
}
