package com.telsavex.rtorrent16;

import java.util.concurrent.locks.ReentrantLock;

import app.ixrilin.CancelHub;
import app.ixrilin.TileUpdater;

public final class ShutdownHandler {
    public volatile TileUpdater worker;
    public volatile boolean stopped;

    /**
     * stopped is set first. Then, under the worker lock, the worker is marked stopped, every
     * pending hub is cancelled, and waiters are woken. worker may be null.
     */
    public final void cancel() {
        this.stopped = true;
        TileUpdater tileUpdater = this.worker;
        if (tileUpdater != null) {
            ReentrantLock reentrantLock = tileUpdater.lock;
            reentrantLock.lock();
            try {
                tileUpdater.stopped = true;
                for (CancelHub cancelHub : (Iterable<CancelHub>) tileUpdater.pending.values()) {
                    cancelHub.cancel();
                }
                tileUpdater.changed.signalAll();
            } finally {
                reentrantLock.unlock();
            }
        }
    }
}
