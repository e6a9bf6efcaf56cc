// Stand-in of Media3's Util.SDK_INT: the platform API level NetworkReceiver's default branch tests.
package util;

import android.os.Build;

public final class AndroidVersion {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private AndroidVersion() {
    }
}
