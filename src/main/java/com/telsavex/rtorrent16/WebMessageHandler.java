/*
 * Receives text messages from the panel page and dispatches on their prefix. "ready:<token>"
 * stores the reply proxy and token, then posts any files waiting to be shared. "signed-out" starts
 * a background sign-in, and "bar:<token>:<color>" recolors the activity when the token matches.
 * The handler shares replyProxy, pageToken, lastSignOutAt, url and pairing with PanelActivity. A
 * bar message is honored only after a ready message has stored the token it must match.
 */
package com.telsavex.rtorrent16;

import android.net.Uri;
import android.webkit.WebView;

import support.ShareInbox;
import app.ixrilin.ColorUtil;

import java.util.Collection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import androidx.webkit.WebViewFeature;
import kotlin.Lazy;
import kotlin.concurrent.ThreadsKt;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Handles messages posted by the panel page. onPostMessage expects the target to be a PanelActivity,
 * while onSuccess passes its value on to the target as an ActionFunction.
 */
public final class WebMessageHandler implements WebViewCompat.WebMessageListener, OnSuccessListener {
    public final Object target;

    public WebMessageHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onPostMessage(WebView webView, WebMessageCompat message, Uri uri, boolean isMainFrame, JavaScriptReplyProxy reply) {
        PanelActivity panelActivity = (PanelActivity) target;
        PanelActivity.Companion companion = PanelActivity.Companion;
        Intrinsics.checkNotNullParameter(webView, "<unused var>");
        Intrinsics.checkNotNullParameter(uri, "<unused var>");
        Intrinsics.checkNotNullParameter(reply, "reply");
        // Messages from subframes are dropped, so only the main page can set the token or trigger
        // actions.
        if (!isMainFrame) {
            return;
        }
        String text = message.getData();
        if (text != null) {
            if (StringsKt.startsWith(text, "ready:", false)) {
                panelActivity.replyProxy = reply;
                // Drops the six-character "ready:" prefix, so "ready:abc" stores "abc".
                String token = text.substring(6);
                Intrinsics.checkNotNullExpressionValue(token, "substring(...)");
                panelActivity.pageToken = token;
                JavaScriptReplyProxy replyProxy = panelActivity.replyProxy;
                if (replyProxy != null) {
                    String base = panelActivity.url;
                    // Pending files are posted only when both the reply proxy and the base url are
                    // set.
                    if (base != null) {
                        // Hand the page any files waiting to be shared with it.
                        SharedLists sharedLists = SharedLists.INSTANCE;
                        ShareInbox lists;
                        boolean empty;
                        // Both inbox reads lock the SharedLists instance; the lock is not held
                        // across the WebView calls in between.
                        synchronized (sharedLists) {
                            lists = SharedLists.store;
                            empty = lists.files.isEmpty();
                        }
                        if (!empty && WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                            WebView web = panelActivity.web;
                            if (web == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("web");
                                throw null;
                            }
                            String url = web.getUrl();
                            if (url == null) {
                                // A page with no url is looked up as the empty string, with base,
                                // in filesFor.
                                url = "";
                            }
                            Collection files;
                            synchronized (sharedLists) {
                                files = lists.filesFor(url, base);
                            }
                            if (!files.isEmpty()) {
                                Lazy pageScript = ColorUtil.pageScript;
                                // Each file is mapped by ValueMapper(12) and joined with commas
                                // between a fixed prefix and "]}". Two files A and B give
                                // {"type":"files","files":[A,B]}. A limit of -1 means no
                                // truncation.
                                String payload = CollectionsKt.joinToString(files, ",", "{\"type\":\"files\",\"files\":[", "]}", -1, "...", new ValueMapper(12));
                                // Without the feature, posting throws
                                // UnsupportedOperationException rather than dropping the message.
                                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                                    replyProxy.postMessage(payload);
                                } else {
                                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                                }
                            }
                        }
                    }
                }
            } else if (text.equals("signed-out")) {
                // Sign in again at most once every ten seconds.
                long currentTimeMillis = System.currentTimeMillis();
                // Both the pairing and the base url are required; if either is null nothing runs
                // and lastSignOutAt stays unchanged.
                Pairing pairing = panelActivity.pairing;
                if (pairing != null) {
                    String base = panelActivity.url;
                    // For example, a message at 100000 ms starts a sign-in, one at 105000 is
                    // dropped (5000 < 10000), and one at 110000 runs.
                    if (base != null && currentTimeMillis - panelActivity.lastSignOutAt >= 10000) {
                        // Stamped before the thread starts, so messages that arrive while the
                        // sign-in runs are throttled too.
                        panelActivity.lastSignOutAt = currentTimeMillis;
                        // Starts a non-daemon thread at once with the default priority.
                        ThreadsKt.thread(true, false, null, null, -1, new BackgroundTask2(panelActivity, pairing, base));
                    }
                }

            } else {
                if (StringsKt.startsWith(text, "bar:", false)) {
                    String bar = text.substring(4);
                    Intrinsics.checkNotNullExpressionValue(bar, "substring(...)");
                    // The token is the text before the first ':'. Without a ':' the whole text is
                    // compared and also used as the color, so "bar:abc:X" gives token "abc" and
                    // color text "X".
                    if (StringsKt.substringBefore(bar, ':', bar).equals(panelActivity.pageToken)) {
                        Lazy pageScript2 = ColorUtil.pageScript;
                        String colorText = StringsKt.substringAfter(bar, ':', bar);
                        Number colour = ColorUtil.parseColor(colorText);
                        // Color text that parseColor cannot read yields null, and the message is
                        // ignored.
                        if (colour != null) {
                            panelActivity.applyColour(colour.intValue());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        ((ActionFunction) this.target).invoke(obj);
    }
}
