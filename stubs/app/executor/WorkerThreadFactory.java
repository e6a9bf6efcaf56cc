// Stand-in of Glide's executor thread factory: the members ActionRunnable kind 8 uses when it runs a task.
package executor;

public class WorkerThreadFactory {
    public interface ThrowableHandler {
        void handle(Throwable throwable);
    }

    public boolean preventNetwork;
    public ThrowableHandler throwableHandler;
}
