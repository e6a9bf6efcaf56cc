/*
 * ThreadFactory that gives every thread the same fixed name and daemon setting. Threads are
 * returned unstarted for the caller to start.
 */
package app.thread;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final String name;

    public final boolean daemon;

    public NamedThreadFactory(final String name, final boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(runnable, name);
        thread.setDaemon(daemon);
        return thread;
    }
}
