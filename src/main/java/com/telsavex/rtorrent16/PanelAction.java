/*
 * Panel action chosen by mode. Modes 0 and 1 post ActivityTask modes 2 and 3 to the UI thread. Any
 * other mode reloads the panel's WebView directly.
 */
package com.telsavex.rtorrent16;

import android.webkit.WebView;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PanelAction implements Function0 {
    public final int mode;
    public final PanelActivity activity;

    public PanelAction(PanelActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        PanelActivity panelActivity = activity;

        switch (mode) {
            case 0:
                PanelActivity.Companion companionVar = PanelActivity.Companion;
                panelActivity.runOnUiThread(new ActivityTask(panelActivity, 2));
                break;
            case 1:
                PanelActivity.Companion companionVar2 = PanelActivity.Companion;
                panelActivity.runOnUiThread(new ActivityTask(panelActivity, 3));
                break;
            default:

                // web is a late-initialized property and throws if it is read before it is set.
                WebView webView = panelActivity.web;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // Called directly rather than through runOnUiThread, so this mode must be invoked
                // on the UI thread, as WebView requires.
                webView.reload();
                break;
        }
        return unit;
    }
}
