/*
 * Holds candidates in a map ordered by rank, with answers keyed by rank, and hands them to a
 * listener as a list of steps. publish walks byRank in ascending rank and pairs each candidate
 * with the item count and its answer; prune drops ranks above a limit, records NO_ANSWER for
 * unanswered ranks below it, then publishes. Neither method takes lock; changed belongs to lock,
 * so any await or signal on it needs that lock held.
 */
package app.ixrilin;

import com.telsavex.rtorrent16.ActionFunction;
import com.telsavex.rtorrent16.ServerPinger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

// Keeps ranked candidates with their answers and reports them as steps.
public final class TileUpdater {
    public final ArrayList items;
    public final ServerPinger pinger;

    public final ReentrantLock lock;
    public final Condition changed;
    public final HashMap pending;
    // rank → answer; ranks passed over without one get NO_ANSWER
    public final HashMap answers;
    // candidates by rank, iterated in rank order
    public final TreeMap byRank;
    public volatile boolean stopped;

    public TileUpdater(ArrayList items, ServerPinger pinger) {
        // putAll with an empty pair array leaves byRank empty, ordered by Integer's natural order.
        Pair[] pairArr = new Pair[0];
        TreeMap treeMap = new TreeMap();
        MapsKt.putAll(treeMap, pairArr);
        this.items = items;
        this.pinger = pinger;
        this.lock = new ReentrantLock();
        this.changed = this.lock.newCondition();
        this.pending = new HashMap();
        this.answers = new HashMap();
        this.byRank = treeMap;
    }

    public static final void publish(TileUpdater updater, ActionFunction listener) {
        Iterable values = updater.byRank.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        int size = CollectionsKt.collectionSizeOrDefault(values, 10);
        ArrayList steps = new ArrayList(size);
        Iterator it = values.iterator();
        while (it.hasNext()) {
            Candidate candidate = (Candidate) it.next();
            Intrinsics.checkNotNull(candidate);
            // Read for each step, so every step carries the current size of items.
            int total = updater.items.size();
            ProbeResult probeResult = (ProbeResult) updater.answers.get(Integer.valueOf(candidate.rank));
            // A rank with no recorded answer yields a null answer in its step.
            steps.add(new Step(candidate, total, probeResult != null ? probeResult : null));
        }
        try {
            // An Exception from the listener is dropped, so publish and prune return normally.
            listener.invoke(steps);
        } catch (Exception unused) {
        }
    }

    public static final void prune(TileUpdater updater, ActionFunction listener, int limit) {
        TreeMap treeMap = updater.byRank;
        HashMap answers = updater.answers;
        Set keys = treeMap.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
        // walk a copy of the keys so entries can be removed from the map
        Iterator it = CollectionsKt.toList(keys).iterator();
        while (it.hasNext()) {
            int key = ((Number) it.next()).intValue();
            // Keys equal to limit are kept and left unanswered; e.g. limit 3 with ranks 1, 3 and 5
            // removes 5, gives 1 NO_ANSWER unless it already has an answer, and leaves 3 alone.
            if (key > limit) {
                treeMap.remove(Integer.valueOf(key));
            } else if (key < limit && !answers.containsKey(Integer.valueOf(key))) {
                answers.put(Integer.valueOf(key), ProbeResult.NO_ANSWER);
            }
        }
        publish(updater, listener);
    }
}
