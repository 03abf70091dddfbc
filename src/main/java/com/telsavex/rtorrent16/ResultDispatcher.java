package com.telsavex.rtorrent16;

import android.content.Intent;
import android.widget.LinearLayout;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;

/**
 * Runs on the UI thread after IntentActivity read the shared intent: shows a message
 * when nothing was usable, else hands the torrents and magnets on.
 */
public final class ResultDispatcher implements Runnable {
    public final List torrentFiles;
    public final List magnets;
    public final IntentActivity activity;
    public final LinearLayout layout;
    public final List rejectedNames;
    public final boolean direct;
    public final PairingStore store;
    public final Pairing pairing;

    public ResultDispatcher(List torrentFiles, List magnets, IntentActivity activity, LinearLayout layout,
            List rejectedNames, boolean direct, PairingStore store, Pairing pairing) {
        this.torrentFiles = torrentFiles;
        this.magnets = magnets;
        this.activity = activity;
        this.layout = layout;
        this.rejectedNames = rejectedNames;
        this.direct = direct;
        this.store = store;
        this.pairing = pairing;
    }

    @Override
    public final void run() {
        List torrents = this.torrentFiles;
        List resolvedMagnets = this.magnets;
        IntentActivity activity = this.activity;
        LinearLayout layout = this.layout;
        List failed = this.rejectedNames;
        boolean direct = this.direct;
        PairingStore store = this.store;
        Pairing pairing = this.pairing;
        // With nothing usable, the activity stays open and shows either the rejected names or
        // nothing_found.
        if (torrents.isEmpty() && resolvedMagnets.isEmpty()) {
            String message;
            if (!failed.isEmpty()) {
                message = activity.getString(R.string.not_added, CollectionsKt.joinToString(failed, ", ", "", "", -1, "...", null),
                        activity.getString(R.string.not_a_torrent));
            } else {
                message = activity.getString(R.string.nothing_found);
            }
            activity.showMessageView(layout, message);
            return;
        }
        // Direct mode skips the open-panel check. Otherwise, with no panel open, a worker thread
        // sends the items to the NAS itself, so this returns without finishing.
        if (!direct) {
            if (!SharedLists.panelOpen) {
                // No panel is open to take the items: send them on a worker thread.
                UiPostTask sender = new UiPostTask(activity, store, pairing, torrents,
                        resolvedMagnets, layout);
                ThreadsKt.thread(true, false, null, null, -1, sender);
                return;
            }
        }
        // Entries are merged before the panel starts, so it opens with them. Only NEW_TASK is set,
        // so the task is not cleared as it is after pairing.
        SharedLists.INSTANCE.mergeEntries(torrents, resolvedMagnets);
        activity.startActivity(new Intent(activity, PanelActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
    }
}
