/*
 * Runnable that dispatches on kind, using data, target and value as the typed arguments each kind
 * casts. Kind 0 shows a message or finishes IntentActivity. Kind 1 sets session cookies for the
 * panel. Kind 4 runs one probe for a TileUpdater and records the result under the updater's lock.
 * Other kinds report a live-setting answer to a callback.
 */
package com.telsavex.rtorrent16;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.concurrent.locks.ReentrantLock;

import app.ixrilin.CancelHub;
import app.ixrilin.Candidate;
import app.ixrilin.LiveAnswer;
import app.ixrilin.NetUtil;
import app.ixrilin.ProbeResult;
import app.ixrilin.Session;
import app.ixrilin.TileUpdater;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;
    public final Object data;

    /**
     * This constructor fixes kind 1 and stores host in value, the session in data and the activity
     * in target.
     */
    public UiRunnable(PanelActivity panelActivity, String host, Session s) {
        this.kind = 1;
        this.value = host;
        this.data = s;
        this.target = panelActivity;
    }

    /**
     * The argument order is data, target, value, kind. Callers must pass the types the chosen kind
     * casts to, or run throws ClassCastException.
     */
    public UiRunnable(Object data, Object target, Object value, int kind) {
        this.kind = kind;
        this.data = data;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                IntentActivity intentActivity = (IntentActivity) this.data;
                LinearLayout linearLayout = (LinearLayout) this.target;
                String message = (String) this.value;
                int code = IntentActivity.placeholderCode;
                Intrinsics.checkNotNullParameter(intentActivity, "context");
                // When notifications are off, the result message is shown inline and the activity
                // stays open; when they are on, the activity finishes at once.
                if (!intentActivity.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
                    intentActivity.showMessageView(linearLayout, message);
                    return;
                } else {
                    intentActivity.finish();
                    return;
                }
            case 1:
                String host = (String) this.value;
                Session session = (Session) this.data;
                PanelActivity panelActivity = (PanelActivity) this.target;
                PanelActivity.Companion companion = PanelActivity.Companion;
                NasClient nasClient = NasClient.INSTANCE;
                // PanelAction kind 2 is the continuation run after the cookies for host are set.
                NasClient.setSessionCookies(host, session, new PanelAction(panelActivity, 2));
                return;
            case 4:
                TileUpdater tileUpdater = (TileUpdater) this.data;
                Candidate candidate = (Candidate) this.target;
                CancelHub cancelHub = (CancelHub) this.value;
                ProbeResult result;
                try {
                    // The probe runs outside the lock, so a slow ping does not hold up other
                    // threads. Any Exception is turned into a ProbeResult by classifyError, so the
                    // code below always has a result to store or discard.
                    result = (ProbeResult) tileUpdater.pinger.invoke(candidate.item, cancelHub);
                } catch (Exception e) {
                    result = NetUtil.classifyError(e);
                }
                ReentrantLock reentrantLock = tileUpdater.lock;
                reentrantLock.lock();
                try {
                    // The answer is stored only when the hub is not cancelled. Waiters are signalled either
                    // way so they re-check the state.
                    if (!cancelHub.cancelled) {
                        // Answers are keyed by the candidate's rank.
                        tileUpdater.answers.put(candidate.rank, result);
                    }
                    tileUpdater.changed.signalAll();
                    return;
                } finally {
                    reentrantLock.unlock();
                }
            default:
                LiveAnswer answer = (LiveAnswer) this.data;
                Context context = (Context) this.target;
                Function1 function = (Function1) this.value;
                // A null answer shows a long toast, and the callback is still invoked with null.
                if (answer == null) {
                    Toast.makeText(context, R.string.live_setting_failed, Toast.LENGTH_LONG).show();
                }
                function.invoke(answer);
                return;
        }
    }
}
