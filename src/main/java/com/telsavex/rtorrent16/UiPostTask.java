/*
 * Background lambda for IntentActivity that passes the received torrents and magnets, with the
 * store and pairing, to notifyPairingResult. It then posts the returned message to UiRunnable kind
 * 0, which either shows the message in messageView or finishes the activity.
 */
package com.telsavex.rtorrent16;

import android.widget.LinearLayout;

import java.util.List;

import app.util.CommonUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class UiPostTask implements Function0 {
    public final IntentActivity activity;
    public final List torrents;
    public final List magnets;
    public final LinearLayout messageView;
    public final Pairing pairing;
    public final PairingStore store;

    public UiPostTask(IntentActivity activity, PairingStore store, Pairing pairing, List torrents, List magnets, LinearLayout messageView) {
        this.activity = activity;
        this.store = store;
        this.pairing = pairing;
        this.torrents = torrents;
        this.magnets = magnets;
        this.messageView = messageView;
    }

    @Override
    public final Object invoke() {
        int code = IntentActivity.placeholderCode;
        IntentActivity intentActivity = this.activity;
        String message = CommonUtilsKt.notifyPairingResult(intentActivity, this.store, this.pairing, this.torrents, this.magnets);
        // The view update is posted with runOnUiThread because Android views may only be changed
        // on the main thread.
        intentActivity.runOnUiThread(new UiRunnable(intentActivity, this.messageView, message, 0));
        return Unit.INSTANCE;
    }
}
