// Stand-in of Glide's thread check: the main-thread assertion ActionRunnable kind 3 makes.
package util;

import android.os.Looper;

public final class Threads {
    private Threads() {
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
