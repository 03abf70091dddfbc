/*
 * WebView cookie callback that sets the rt16relay cookie holding PushState.secret for url once a
 * prior cookie step reports back, then chains CookieFlushCallback to persist it and run next.
 */
package com.telsavex.rtorrent16;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import kotlin.jvm.functions.Function0;

public final class RelayCookieSetter implements ValueCallback {
    public final Function0 next;
    public final CookieManager manager;
    public final String url;

    public RelayCookieSetter(CookieManager manager, String url, Function0 next) {
        this.manager = manager;
        this.url = url;
        this.next = next;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        // HttpOnly hides the cookie from page scripts, SameSite=Strict keeps it off cross-site
        // requests, and Path=/ applies it to every path on the url's host.
        this.manager.setCookie(this.url, "rt16relay=" + PushState.secret + "; Path=/; HttpOnly; SameSite=Strict", new CookieFlushCallback(this.manager, this.next, 1));
    }
}
