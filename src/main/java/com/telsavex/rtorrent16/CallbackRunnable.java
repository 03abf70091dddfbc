package com.telsavex.rtorrent16;

import app.ixrilin.PairingException;
import app.ixrilin.PairingFailure;
import messaging.Receiver;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Kind 0 handles a pairing error, kind 1 hands entries to the cover, and kind 2 delivers to a
 * receiver. The panel constructor must be given kind 0 or 1; any other value reaches the Receiver
 * cast.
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

    public CallbackRunnable(Receiver receiver, int requestId, Object payload) {
        this.kind = 2;
        this.target = receiver;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PairingFailure pairingFailure;
        switch (this.kind) {
            case 0:
                PanelActivity panelActivity = (PanelActivity) this.target;
                Exception exc = (Exception) this.payload;
                int i = this.requestId;
                // Results for a request that is no longer current are ignored.
                if (i == panelActivity.currentRequestId) {
                    panelActivity.pending = null;
                    if (exc instanceof PairingException) {
                        PairingException pairingException = (PairingException) exc;
                        pairingFailure = pairingException.kind;
                    } else {
                        pairingFailure = null;
                    }
                    // The error reaches handleError only if it is UNPAIRED or if isValidRequest
                    // fails. A non-pairing exception has a null kind, so it is shown only when
                    // isValidRequest fails.
                    if (pairingFailure != PairingFailure.UNPAIRED && panelActivity.isValidRequest(i)) {
                        return;
                    }
                    panelActivity.handleError(exc);
                    return;
                }
                return;
            case 1:
                PanelActivity panelActivity2 = (PanelActivity) this.target;
                List entries = (List) this.payload;
                if (this.requestId == panelActivity2.currentRequestId) {
                    CoverView coverView = panelActivity2.cover;
                    if (coverView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cover");
                        throw null;
                    }
                    Intrinsics.checkNotNullParameter(entries, "l");
                    // The cover's whole list is replaced, then rebuilt.
                    coverView.walkEntries = entries;
                    coverView.rebuild();
                    return;
                }
                return;
            default:
                Receiver receiver = (Receiver) this.target;
                Object obj = this.payload;
                // No staleness check happens here; requestId and payload are passed on as they
                // are.
                receiver.delegate.deliver(this.requestId, obj);
                return;
        }
    }
}
