package com.telsavex.rtorrent16;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import kotlin.jvm.functions.Function0;

public final class RelayCookieSetter implements ValueCallback {
    public final Function0 next;
    public final CookieManager manager;
    public final String url;

    public RelayCookieSetter(CookieManager cookieManager, String str, Function0 action) {
        this.manager = cookieManager;
        this.url = str;
        this.next = action;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        String str = PushState.secret;
        // The cookie carries this process's secret. HttpOnly hides it from page scripts, and
        // SameSite=Strict keeps it off cross-site requests. The flush callback then runs next.
        this.manager.setCookie(this.url, "rt16relay=" + str + "; Path=/; HttpOnly; SameSite=Strict", new CookieFlushCallback(this.manager, this.next, 1));
    }
}
