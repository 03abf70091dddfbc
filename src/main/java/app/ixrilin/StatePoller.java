/*
 * A timer task that compares the watcher's latest state with its baseline while holding the
 * watcher's lock. On a change it advances the baseline, then invokes the listener once the lock is
 * released.
 */
package app.ixrilin;

import app.ui.NetworkWatcher;
import com.telsavex.rtorrent16.PanelAction;
import java.util.TimerTask;

/** Publishes the latest service state, but only when it differs from the one published before. */
public final class StatePoller extends TimerTask {

    public final NetworkWatcher watched;

    public StatePoller(NetworkWatcher watched) {
        super();
        this.watched = watched;
    }

    @Override
    public void run() {
        boolean changed = false;
        synchronized (this.watched) {
            ServiceState latest = this.watched.latest;
            // A null latest never publishes. An equal state leaves the baseline untouched, so
            // repeated runs stay quiet.
            if (latest != null && !latest.equals(this.watched.baseline)) {
                this.watched.baseline = latest;
                changed = true;
            }
        }
        // The listener is called outside the synchronized block, so it never runs while holding
        // the watcher's lock.
        if (changed) {
            ((PanelAction) this.watched.listener).invoke();
        }
    }
}
