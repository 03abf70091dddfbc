package app.ui;

import app.ixrilin.ServiceState;
import app.ixrilin.StatePoller;
import com.telsavex.rtorrent16.PanelAction;

import java.util.Timer;

/**
 * Takes every network callback's state and, a second later, has a StatePoller run the listener if
 * the latest state differs from the one last published; a burst of callbacks gives one run.
 */
public final class NetworkWatcher {
    public PanelAction listener;
    public final Timer timer = new Timer("rt16-network", true);
    /** The state last handed to update; null before the first. */
    public ServiceState latest;
    /** The state the listener last ran for. */
    public ServiceState published;

    public final void update(ServiceState state) {
        synchronized (this) {
            latest = state;
        }
        timer.schedule(new StatePoller(this), 1000L);
    }
}
