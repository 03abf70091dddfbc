/*
 * Cancellation handle for a TileUpdater. cancel sets its own stopped flag. Then, under the
 * worker's lock, it marks the worker stopped, cancels every pending CancelHub and wakes all
 * threads waiting on changed so they re-check the state.
 */
package com.telsavex.rtorrent16;

import java.util.concurrent.locks.ReentrantLock;

import app.ixrilin.CancelHub;
import app.ixrilin.TileUpdater;

public final class ShutdownHandler {
    public volatile TileUpdater worker;
    public volatile boolean stopped;

    public final void cancel() {
        this.stopped = true;
        // The volatile worker is read once into a local. If it is null, only this handler's
        // stopped flag is set.
        TileUpdater worker = this.worker;
        if (worker != null) {
            ReentrantLock lock = worker.lock;
            lock.lock();
            try {
                worker.stopped = true;
                for (CancelHub cancelHub : (Iterable<CancelHub>) worker.pending.values()) {
                    cancelHub.cancel();
                }
                worker.changed.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }
}
