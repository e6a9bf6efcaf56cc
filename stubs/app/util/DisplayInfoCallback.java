// Stand-in of Media3's display-info callback (API 31), which the library keeps private: refines an
// LTE code with the display info and reports it.
package util;

import android.telephony.TelephonyDisplayInfo;

public class DisplayInfoCallback extends android.telephony.TelephonyCallback
        implements android.telephony.TelephonyCallback.DisplayInfoListener {
    private final NetworkTypeReporter reporter;

    public DisplayInfoCallback(NetworkTypeReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
        int override = displayInfo.getOverrideNetworkType();
        // 5G shown over an LTE anchor gets its own code 10; plain LTE stays 5.
        boolean nr = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        NetworkTypeReporter.report(nr ? 10 : 5, reporter);
    }
}
