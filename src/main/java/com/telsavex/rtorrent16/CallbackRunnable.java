package com.telsavex.rtorrent16;

import app.ixrilin.PairingException;
import app.ixrilin.PairingFailure;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Kind 0 handles a pairing error, kind 1 hands entries to the cover. The panel constructor must be
 * given kind 0 or 1; any other value does nothing.
 */
public final class CallbackRunnable implements Runnable {
    public final int requestId;
    public final Object target;
    public final int kind;
    public final Object payload;

    public CallbackRunnable(int requestId, PanelActivity panelActivity, Object payload, int kind) {
        this.kind = kind;
        this.requestId = requestId;
        this.target = panelActivity;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PairingFailure pairingFailure;
        switch (this.kind) {
            case 0:
                PanelActivity panelActivity = (PanelActivity) this.target;
                Exception error = (Exception) this.payload;
                int requestId = this.requestId;
                // Results for a request that is no longer current are ignored.
                if (requestId == panelActivity.requestCounter) {
                    panelActivity.walkJob = null;
                    if (error instanceof PairingException) {
                        PairingException pairingException = (PairingException) error;
                        pairingFailure = pairingException.kind;
                    } else {
                        pairingFailure = null;
                    }
                    // The error reaches handleError only if it is UNPAIRED or if isValidRequest
                    // fails. A non-pairing exception has a null kind, so it is shown only when
                    // isValidRequest fails.
                    if (pairingFailure != PairingFailure.UNPAIRED && panelActivity.tryRecent(requestId)) {
                        return;
                    }
                    panelActivity.handleError(error);
                    return;
                }
                return;
            case 1:
                PanelActivity panelActivity2 = (PanelActivity) this.target;
                List entries = (List) this.payload;
                if (this.requestId == panelActivity2.requestCounter) {
                    ConnectionPanel cover = panelActivity2.cover;
                    if (cover == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cover");
                        throw null;
                    }
                    Intrinsics.checkNotNullParameter(entries, "l");
                    // The cover's whole list is replaced, then rebuilt.
                    cover.walkEntries = entries;
                    cover.rebuild();
                    return;
                }
                return;
        }
    }
}
