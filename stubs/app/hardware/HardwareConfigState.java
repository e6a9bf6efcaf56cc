// Stand-in of Glide's hardware bitmap state: the singleton and its allowed flag ActionRunnable kind 3 sets.
package hardware;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HardwareConfigState {
    private static final HardwareConfigState INSTANCE = new HardwareConfigState();

    public final AtomicBoolean allowed = new AtomicBoolean();

    private HardwareConfigState() {
    }

    public static HardwareConfigState getInstance() {
        return INSTANCE;
    }
}
