/*
 * Handles pause and resume taps for a live download notification. The intent must carry hash, id
 * and op, and op must be "pause" or "resume"; anything else is dropped without a trace. The id
 * "live-demo" is handled right here by editing the shared DownloadTracker state and publishing it
 * again. Every other id goes to LiveCheckTask, with the broadcast kept open through goAsync.
 */
package com.telsavex.rtorrent16;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;
import app.live.DownloadTracker;
import app.ixrilin.LiveDl;
import app.ixrilin.LiveState;
import app.ixrilin.StatusCodec;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;

public final class ActionReceiver extends BroadcastReceiver {
    /** Read by callers only to load the class. */
    public static int placeholderCode;

    @Override
    public final void onReceive(Context context, Intent intent) {
        NasClient.applyLanguage(context);
        String hash = intent.getStringExtra("hash");
        if (hash == null) return;
        String id = intent.getStringExtra("id");
        if (id == null) return;
        String op = intent.getStringExtra("op");
        if (op == null || (!op.equals("pause") && !op.equals("resume"))) return;

        if (id.equals("live-demo")) {
            final LiveState current = DownloadTracker.state;
            if (current == null) return;
            final String lead = current.lead;
            final long now = System.currentTimeMillis() / 1000;
            LiveState updated;
            // In the demo, resuming restarts the paused lead item as a running download.
            if (op.equals("pause")) {
                updated = StatusCodec.applySlotAction(current, lead, "pause", now);
            } else {
                List<LiveDl> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(current.items, 10));
                for (LiveDl item : (List<LiveDl>) current.items) {
                    // Only the lead item whose source is "pau" is rebuilt as a new download,
                    // keeping its key, progress and bytes; other items are copied unchanged and in
                    // order.
                    if (Intrinsics.areEqual(item.key, lead) && Intrinsics.areEqual(item.state, "pau")) {
                        item = DownloadTracker.newDownload(item.key, item.progress,
                                now, 150L, item.bytes);
                    }
                    items.add(item);
                }
                updated = LiveState.copy(current, 0L, null, 0, 0L, items, 31);
            }
            DownloadTracker.state = updated;
            DownloadTracker.lastUpdate = now;
            DownloadTracker.publish(context);
            return;
        }

        // fromLive is true only for id "live", and a missing k extra becomes the empty string.
        boolean fromLive = id.equals("live");
        String key = intent.getStringExtra("k");
        if (key == null) key = "";
        // goAsync lets onReceive return while the PendingResult handed to the task keeps the
        // broadcast alive until it is finished.
        final PendingResult pendingResult = goAsync();
        ThreadsKt.thread(true, false, null, null, -1, new LiveCheckTask(fromLive, context, key, op, this, hash, id, pendingResult));
    }
}
