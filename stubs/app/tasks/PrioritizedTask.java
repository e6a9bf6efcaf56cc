// Stand-in of the task executor's prioritized runnable, which its library keeps package-private:
// a runnable with the priority and sequence number that SortComparator kinds 6 and 7 order by.
package tasks;

public final class PrioritizedTask implements Runnable {
    public enum Priority { HIGH, NORMAL, LOW }

    public final Priority priority;
    public final long sequence;
    private final Runnable runnable;

    public PrioritizedTask(Priority priority, long sequence, Runnable runnable) {
        this.priority = priority;
        this.sequence = sequence;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
