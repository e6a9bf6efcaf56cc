// Stand-in of Glide's hardware bitmap state: the singleton and its allowed flag ActionRunnable kind 3 sets.
package hardware;

import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskState {
    private static final TaskState INSTANCE = new TaskState();

    public final AtomicBoolean allowed = new AtomicBoolean();

    private TaskState() {
    }

    public static TaskState getInstance() {
        return INSTANCE;
    }
}
