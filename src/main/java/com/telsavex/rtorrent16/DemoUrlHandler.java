/*
 * Receives messages that a page in the demo activity's web view posts to the app, and acts on
 * three text commands from the main frame. "demo-download" shows a toast, "ready:<token>" stores
 * the token on the activity, and "bar:<token>:<color>" recolors the window around container and
 * the web view's background. The stored token links the two: a color message takes effect only
 * after a ready message supplied the same token, and a later ready message replaces it.
 */
package com.telsavex.rtorrent16;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.ixrilin.ColorUtil;
import app.util.CommonUtilsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

public final class DemoUrlHandler implements WebViewCompat.WebMessageListener {
    public final FrameLayout container;
    public final DemoActivity activity;

    public DemoUrlHandler(DemoActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void onPostMessage(WebView web, WebMessageCompat req, Uri _url, boolean isMainFrame, JavaScriptReplyProxy _error) {
        Intrinsics.checkNotNullParameter(web, "<unused var>");
        Intrinsics.checkNotNullParameter(_url, "<unused var>");
        Intrinsics.checkNotNullParameter(_error, "<unused var>");
        String message = req.getData();
        // Messages from subframes, messages without text data and messages matching none of the
        // commands below are dropped.
        if (message != null && isMainFrame) {
            if (message.equals("demo-download")) {
                Toast.makeText(activity, R.string.demo_no_download, Toast.LENGTH_SHORT).show();
            } else if (StringsKt.startsWith(message, "ready:", false)) {
                String token = message.substring(6);
                Intrinsics.checkNotNullExpressionValue(token, "substring(...)");
                activity.readyToken = token;
            } else if (StringsKt.startsWith(message, "bar:", false)) {
                String bar = message.substring(4);
                Intrinsics.checkNotNullExpressionValue(bar, "substring(...)");
                // "bar:<token>:<color>" only applies when the token matches the one from "ready:"
                if (StringsKt.substringBefore(bar, ':', bar).equals(activity.readyToken)) {
                    // For "bar:abc:#112233" the token is "abc" and the color text is "#112233";
                    // with no colon, both halves fall back to the whole text.
                    String colorText = StringsKt.substringAfter(bar, ':', bar);
                    Number parsed = ColorUtil.parseColor(colorText);
                    // Text that ColorUtil cannot parse leaves both colors unchanged.
                    if (parsed != null) {
                        int color = parsed.intValue();
                        CommonUtilsKt.setWindowColors(activity, container, color);
                        WebView webView = activity.webView;
                        if (webView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        webView.setBackgroundColor(color);
                    }
                }
            }
        }
    }
}
