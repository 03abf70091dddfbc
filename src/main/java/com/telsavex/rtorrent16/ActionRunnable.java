package com.telsavex.rtorrent16;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import channels.Channel;
import channels.Executor;
import dispatching.Dispatch;
import dispatching.DispatchException;
import app.ixrilin.Session;
import messages.Message;
import requests.Request;
import retry.Attempt;
import retry.Retrier;
import support.KeyPairData;

/**
 * The behaviour depends on kind, which the constructor fixes: 0 applies a panel session and 1 runs
 * a retrier dispatch. target, payload and callback hold different types for each kind.
 */
public final class ActionRunnable implements Runnable {
    public final int requestId;
    public final Object target;
    public final int kind;
    public final Object payload;
    public final Object callback;

    public ActionRunnable(int requestId, PanelActivity panelActivity, String address, Session session) {
        this.kind = 0;
        this.requestId = requestId;
        this.target = panelActivity;
        this.payload = address;
        this.callback = session;
    }

    public ActionRunnable(Retrier retrier, Request request, int requestId, Runnable runnable) {
        this.kind = 1;
        this.target = retrier;
        this.payload = request;
        this.requestId = requestId;
        this.callback = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PanelActivity panelActivity = (PanelActivity) this.target;
                String address = (String) this.payload;
                Session session = (Session) this.callback;
                int i = this.requestId;
                // A reply to an older request no longer matches currentRequestId and is dropped,
                // so it can't override a newer one.
                if (i == panelActivity.currentRequestId) {
                    panelActivity.pending = null;
                    NasClient.setSessionCookies(address, session, new BackgroundTask2(panelActivity, address, session));
                    return;
                }
                return;
            default:
                Retrier retrier = (Retrier) this.target;
                Request request = (Request) this.payload;
                int attempt = this.requestId;
                Runnable runnable = (Runnable) this.callback;
                Dispatch dispatch = retrier.dispatch;
                try {
                    Channel channel = retrier.channel;
                    // Throws NullPointerException if channel is null, before anything is
                    // submitted.
                    channel.getClass();
                    ((Executor) dispatch).submit(new Message(6, channel));
                    // getActiveNetworkInfo() returns null when there is no network. If connected,
                    // the request is sent now; otherwise it is queued on dispatch as an Attempt.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) retrier.context.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        retrier.send(request, attempt);
                    } else {
                        Attempt attemptTask = new Attempt(retrier, request, attempt);
                        ((Executor) dispatch).submit(attemptTask);
                    }
                } catch (DispatchException e) {
                    KeyPairData keyPairData = retrier.keys;
                    // The request is requeued with the next attempt number; for example, attempt 2
                    // is retried as 3.
                    keyPairData.retry(request, attempt + 1, false);
                } finally {
                    // runnable runs on every path, including when an exception other than
                    // DispatchException is still propagating.
                    runnable.run();
                }
                return;
        }
    }
}
