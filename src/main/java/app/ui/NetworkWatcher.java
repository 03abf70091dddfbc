package app.ui;

import app.ixrilin.ServiceState;
import app.ixrilin.StatePoller;
import com.telsavex.rtorrent16.PanelAction;

import java.util.Timer;

/**
 * Takes every network callback's state and, a second later, has a StatePoller run the listener if
 * the latest state differs from the baseline (the state last published, or the one the panel
 * snapshots when it connects); a burst of callbacks gives one run. Its lock guards all three fields.
 */
public final class NetworkWatcher {
    public PanelAction listener;
    /** Made on the first update; the panel cancels and clears it when it goes. */
    public Timer timer;
    /** The state last handed to update; null before the first. */
    public ServiceState latest;
    public ServiceState baseline;

    public final synchronized void update(ServiceState state) {
        latest = state;
        if (timer == null) {
            timer = new Timer("rt16-network", true);
        }
        timer.schedule(new StatePoller(this), 1000L);
    }
}
