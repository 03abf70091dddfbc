package app.live;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ixrilin.LiveOptions;
import app.ixrilin.LiveState;

/**
 * The live state as LiveNotifier keeps it in the "live" preferences: the NAS's state, the local
 * state a pause or resume tap set (or null), the slots by key, the options, when the state was
 * stored (epoch seconds) and the start times by key.
 */
public final class LiveSnapshot {
    public final LiveState state;
    public final LiveState local;
    public final LinkedHashMap slots;
    public final LiveOptions options;
    public final long updated;
    public final Map started;

    public LiveSnapshot(LiveState state, LiveState local, LinkedHashMap slots, LiveOptions options, long updated, Map started) {
        this.state = state;
        this.local = local;
        this.slots = slots;
        this.options = options;
        this.updated = updated;
        this.started = started;
    }
}
