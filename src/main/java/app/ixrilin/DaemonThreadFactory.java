/*
 * Creates threads that run the given task under one of two fixed names chosen by kind, marking
 * each a daemon so it never keeps the JVM running on its own.
 */
package app.ixrilin;

import java.util.concurrent.ThreadFactory;

// Kind 0 makes relay threads, any other kind deadline threads; all are daemons.
public final class DaemonThreadFactory implements ThreadFactory {
    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        // Only 0 selects the relay name; negative values also fall to the default branch.
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "rt16-relay");
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread2 = new Thread(runnable, "rt16-deadline");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
