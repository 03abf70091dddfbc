package com.telsavex.rtorrent16;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import kotlin.jvm.functions.Function0;

/**
 * Runs once a cookie write completes. It flushes the cookie store to persistent storage, then
 * invokes the next action. Both kinds behave the same.
 */
public final class CookieFlushCallback implements ValueCallback {
    public final int kind;
    public final Function0 next;
    public final CookieManager manager;

    public CookieFlushCallback(CookieManager cookieManager, Function0 action, int i) {
        this.kind = i;
        this.manager = cookieManager;
        this.next = action;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.kind) {
            case 0:
                this.manager.flush();
                this.next.invoke();
                return;
            default:
                this.manager.flush();
                this.next.invoke();
                return;
        }
    }
}
