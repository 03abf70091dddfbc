package com.telsavex.rtorrent16;

import android.widget.LinearLayout;

import java.util.List;

import app.util.CommonUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Sends the pairing result notification on the calling thread. The returned message is then posted
 * to the UI thread, because views may only be touched there.
 */
public final class UiPostTask implements Function0 {
    public final IntentActivity activity;
    public final List list1;
    public final List list2;
    public final LinearLayout messageView;
    public final Pairing profile;
    public final PairingStore prefs;

    public UiPostTask(IntentActivity intentActivity, PairingStore appSettings, Pairing pairingConfig, List list, List list2, LinearLayout linearLayout) {
        this.activity = intentActivity;
        this.prefs = appSettings;
        this.profile = pairingConfig;
        this.list1 = list;
        this.list2 = list2;
        this.messageView = linearLayout;
    }

    @Override
    public final Object invoke() {
        int code = IntentActivity.placeholderCode;
        IntentActivity intentActivity = this.activity;
        String notifyPairingResult = CommonUtilsKt.notifyPairingResult(intentActivity, this.prefs, this.profile, this.list1, this.list2);
        intentActivity.runOnUiThread(new UiRunnable(intentActivity, this.messageView, notifyPairingResult, 0));
        return Unit.INSTANCE;
    }
}
