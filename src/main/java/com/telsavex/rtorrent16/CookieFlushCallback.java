/*
 * WebView cookie callback that ignores the reported value, flushes the CookieManager so pending
 * cookies are written to persistent storage, and then runs the next continuation. Both kind
 * branches do the same thing.
 */
package com.telsavex.rtorrent16;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import kotlin.jvm.functions.Function0;

public final class CookieFlushCallback implements ValueCallback {
    public final int kind;
    public final Function0 next;
    public final CookieManager manager;

    public CookieFlushCallback(CookieManager manager, Function0 next, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.next = next;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.kind) {
            case 0:
                // The flush comes before next, so the continuation runs after the cookies are
                // already persisted.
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
