/*
 * Reads Settings.Secure.ANDROID_ID through the context's content resolver and turns a null answer
 * into "", so callers never receive null.
 */
package util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /**
     * A stable id of this device (ANDROID_ID), or "" when the system has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
