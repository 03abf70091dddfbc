/*
 * Runnable that finishes one of two deferred panel steps, picked by mode. Mode 0 ends a probe: it
 * clears panel.walkJob and, if panel.tryRecent fails, shows a cant-reach hint on the panel's
 * cover. Every other mode calls panel.showPage(true).
 */
package com.telsavex.rtorrent16;

import android.os.Build;
import kotlin.jvm.internal.Intrinsics;

/**
 * Deferred step for a panel probe. requestId is compared with panel.requestCounter, so a run
 * scheduled for an older probe does nothing.
 */
public final class DelayedPanelAction implements Runnable {
    public final PanelActivity panel;
    public final int requestId;

    public DelayedPanelAction(int requestId, PanelActivity panel, int mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.panel = panel;
    }

    public final int mode;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PanelActivity panel = this.panel;
                int requestId = this.requestId;
                // Checked before touching walkJob, so a stale run cannot clear the job of a newer
                // probe.
                if (requestId == panel.requestCounter) {
                    panel.walkJob = null;
                    if (!panel.tryRecent(requestId)) {
                        ConnectionPanel cover = panel.cover;
                        if (cover == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cover");
                            throw null;
                        }
                        PushState pushState = PushState.instance;
                        // The hint string is picked by API level: Q and later get cant_reach_hint,
                        // and older releases get the _old_android variant.
                        cover.showFailure(panel.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.cant_reach_hint : R.string.cant_reach_hint_old_android));
                        return;
                    }
                    return;
                }
                return;
            default:
                PanelActivity panel2 = this.panel;
                int requestId2 = this.requestId;
                // Also skipped once the activity is finishing or destroyed, so no page is drawn
                // into a dead window.
                if (requestId2 == panel2.requestCounter && !panel2.isFinishing() && !panel2.isDestroyed()) {
                    panel2.showPage(true);
                    return;
                }
                return;
        }
    }
}
