package com.telsavex.rtorrent16;

import app.ixrilin.Session;

/**
 * Kind 0, which the constructor fixes, applies a panel session.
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
                if (i == panelActivity.requestCounter) {
                    panelActivity.walkJob = null;
                    NasClient.setSessionCookies(address, session, new BackgroundTask2(panelActivity, address, session));
                    return;
                }
                return;
        }
    }
}
