package com.telsavex.rtorrent16;

import app.ixrilin.Session;

/**
 * Kind 0, which the constructor fixes, applies a panel session.
 */
public final class ActionRunnable implements Runnable {
    public final int requestId;
    public final Object panel;
    public final int kind;
    public final Object address;
    public final Object session;

    public ActionRunnable(int requestId, PanelActivity panelActivity, String address, Session session) {
        this.kind = 0;
        this.requestId = requestId;
        this.panel = panelActivity;
        this.address = address;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PanelActivity panelActivity = (PanelActivity) this.panel;
                String address = (String) this.address;
                Session session = (Session) this.session;
                // A reply to an older request no longer matches requestCounter and is dropped,
                // so it can't override a newer one.
                if (this.requestId == panelActivity.requestCounter) {
                    panelActivity.walkJob = null;
                    NasClient.setSessionCookies(address, session, new BackgroundTask2(panelActivity, address, session));
                    return;
                }
                return;
        }
    }
}
