/*
 * Handles a system back gesture for one of three screens, chosen by kind, with host cast to match.
 * Kind 0 steps a DemoActivity's web view back through its history, or finishes the activity when
 * there is no history. Kind 1 hands off to PanelActivity.goBackOrHide, and any other kind moves a
 * WelcomeActivity back one page.
 */
package com.telsavex.rtorrent16;

import android.webkit.WebView;
import android.window.OnBackInvokedCallback;
import kotlin.jvm.internal.Intrinsics;

public final class BackInvokedListener implements OnBackInvokedCallback {
    public final int kind;
    public final ThemedActivity host;

    public BackInvokedListener(ThemedActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onBackInvoked() {
        switch (kind) {
            case 0: {
                DemoActivity instance = (DemoActivity) host;
                WebView webView = instance.webView;
                // An unset web view raises Kotlin's uninitialized-property error naming "web"
                // rather than a plain NullPointerException.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                if (webView.canGoBack()) {
                    WebView webView2 = instance.webView;
                    if (webView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    webView2.goBack();
                } else {
                    instance.finish();
                }
                break;
            }
            case 1: {
                PanelActivity instance = (PanelActivity) host;
                instance.goBackOrHide();
                break;
            }
            default: {
                WelcomeActivity instance = (WelcomeActivity) host;
                int page = instance.pageIndex;
                // On the first page (index 0) back does nothing, while from page 3 it shows page
                // 2.
                if (page > 0) {
                    instance.showPage(page - 1, true);
                }
            }
        }
    }
}
