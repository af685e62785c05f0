package host;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host stand-in for the phone's wifi: the phone is connected to one access point, whatever
 * WifiManager a screen asks (Robolectric gives every context its own).
 */
@Implements(WifiManager.class)
public class ShadowPhoneWifiManager extends ShadowWifiManager {
    /** The access point the phone is connected to. */
    public static final String SSID = "chayinlou-5F";
    public static final String BSSID = "c8:3a:35:5f:20:11";
    /** The phone's own wifi address. */
    public static final String MAC = "8c:be:be:41:07:5d";

    @Implementation
    @Override
    protected WifiInfo getConnectionInfo() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        shadow.setSSID(SSID);
        shadow.setBSSID(BSSID);
        shadow.setMacAddress(MAC);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadow.setRssi(-52);
        return info;
    }
}
