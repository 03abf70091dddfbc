/*
 * Moves DownloadTracker.state forward by the clock on each run. Items in "est" for 8 seconds start
 * a 150-second download, "dl" items past their end time become "done", and queued items start when
 * fewer than three are active. It then rotates the lead, rebuilds the state with the lead first,
 * publishes it, and reposts itself every 5 seconds until the state is cleared.
 */
package app.live;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import app.ixrilin.LiveDl;
import app.ixrilin.LiveState;
import kotlin.collections.CollectionsKt;

public final class StatusUpdater implements Runnable {
    @Override
    public final void run() {
        Context context = DownloadTracker.context;
        if (context != null) {
            // Seconds since the epoch, the unit of every time compared here, including startTime,
            // endTime and lastUpdate.
            long now = System.currentTimeMillis() / 1000;
            LiveState current = DownloadTracker.state;
            if (current != null) {
                Iterable items = current.items;
                ArrayList<LiveDl> updated = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
                for (LiveDl item : (Iterable<LiveDl>) items) {
                    // Per item: "est" started at least 8 seconds ago becomes a 150-second download
                    // from now, keeping its progress; "dl" at or past endTime becomes "done" at
                    // progress 1.0; anything else stays. An "est" item started at 100 and seen at
                    // 108 runs until 258.
                    updated.add((Intrinsics.areEqual(item.state, "est") && now - item.startTime >= 8) ? DownloadTracker.newDownload(item.key, item.progress, now, 150, item.bytes) : (Intrinsics.areEqual(item.state, "dl") && now >= item.endTime) ? LiveDl.copy$default(item, "done", 1.0d, item.endTime, 449) : item);
                }
                int active = 0;
                for (LiveDl item : updated) {
                    if ((Intrinsics.areEqual(item.state, "dl") || Intrinsics.areEqual(item.state, "est")) && ++active < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                List<LiveDl> list = updated;
                // Fewer than three running: start every queued item
                if (active < 3) {
                    ArrayList<LiveDl> started = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(updated, 10));
                    for (LiveDl item : updated) {
                        // Every queued item starts at once with 180 seconds from zero progress, so
                        // with 2 active and 4 queued, 6 end up running.
                        started.add(Intrinsics.areEqual(item.state, "q") ? DownloadTracker.newDownload(item.key, 0.0d, now, 180, item.bytes) : item);
                    }
                    list = started;
                }
                String lead = current.lead;
                LiveDl leadItem = null;
                for (LiveDl item : list) {
                    if (Intrinsics.areEqual(item.key, lead)) {
                        leadItem = item;
                        break;
                    }
                }
                // The lead key must be present; if it is not, run throws before publishing and is
                // not reposted.
                if (leadItem == null) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                // Rotate the lead to the next unfinished item
                if (!(Intrinsics.areEqual(leadItem.state, "done") && now - leadItem.startTime < 20) && (now - DownloadTracker.lastUpdate >= 15 || Intrinsics.areEqual(leadItem.state, "done"))) {
                    List<LiveDl> unfinished = new ArrayList<>();
                    for (LiveDl item : list) {
                        if (!Intrinsics.areEqual(item.state, "done")) {
                            unfinished.add(item);
                        }
                    }
                    if (!unfinished.isEmpty()) {
                        int position = -1;
                        for (int i = 0; i < unfinished.size(); i++) {
                            if (Intrinsics.areEqual(unfinished.get(i).key, lead)) {
                                position = i;
                                break;
                            }
                        }
                        // A done lead is absent from unfinished, so position stays -1 and the
                        // first unfinished item becomes lead; with keys a, b, c and lead c, (2 +
                        // 1) % 3 picks a.
                        int next = (position + 1) % unfinished.size();
                        lead = unfinished.get(next >= 0 ? next : unfinished.size() + next).key;
                        // Only set when a rotation picks a lead, so with nothing unfinished the
                        // 15-second timer keeps counting from the older value.
                        DownloadTracker.lastUpdate = now;
                    }
                }
                boolean allDone = true;
                if (!list.isEmpty()) {
                    Iterator<LiveDl> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (!Intrinsics.areEqual(it.next().state, "done")) {
                            allDone = false;
                            break;
                        }
                    }
                }
                long sequence = current.sequence + 1;
                int queued = 0;
                for (LiveDl item : list) {
                    if (Intrinsics.areEqual(item.state, "q") && ++queued < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                // The deadline stays 0 while anything is unfinished. Once all items are done, it
                // keeps the existing deadline or allows 60 more seconds.
                long deadline = 0;
                if (allDone) {
                    long previousDeadline = current.endsAt;
                    deadline = previousDeadline > 0 ? previousDeadline : now + 60;
                }
                LiveDl newLeadItem = null;
                for (LiveDl item : list) {
                    if (Intrinsics.areEqual(item.key, lead)) {
                        newLeadItem = item;
                        break;
                    }
                }
                if (newLeadItem == null) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                List others = new ArrayList();
                for (LiveDl item : list) {
                    if (!Intrinsics.areEqual(item.key, lead)) {
                        others.add(item);
                    }
                }
                // The new state puts the lead item first, then the rest in their previous order,
                // and is built from the new sequence, lead, queued count and deadline.
                DownloadTracker.state = LiveState.copy(current, sequence, lead, queued, deadline, CollectionsKt.plus(CollectionsKt.listOf(newLeadItem), others), 4);
                // Once everything is done, the deadline is fixed 60 seconds after that was first
                // seen; a run at or after it clears the state, so items all done at 500 are
                // cleared at 560.
                if (allDone && now >= DownloadTracker.state.endsAt) {
                    DownloadTracker.state = null;
                }
            }
            DownloadTracker.publish(context);
            if (DownloadTracker.state != null) {
                // Publish also runs when the state was already null, which cancels the
                // notification; reposting only while a state remains ends the loop.
                DownloadTracker.handler.postDelayed(this, 5000L);
            }
        }
    }
}
