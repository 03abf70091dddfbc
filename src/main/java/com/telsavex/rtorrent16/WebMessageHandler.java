package com.telsavex.rtorrent16;

import android.net.Uri;
import android.webkit.WebView;

import support.ShareInbox;
import app.ixrilin.ColorUtil;

import java.util.ArrayList;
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

    public WebMessageHandler(Object obj) {
        this.target = obj;
    }

    @Override
    public void onPostMessage(WebView webView, WebMessageCompat message, Uri uri, boolean z, JavaScriptReplyProxy reply) {
        PanelActivity panelActivity = (PanelActivity) target;
        PanelActivity.Companion companion = PanelActivity.Companion;
        Intrinsics.checkNotNullParameter(webView, "<unused var>");
        Intrinsics.checkNotNullParameter(uri, "<unused var>");
        Intrinsics.checkNotNullParameter(reply, "reply");
        // Messages with the flag unset are ignored.
        if (!z) {
            return;
        }
        String text = message.getData();
        if (text != null) {
            if (StringsKt.startsWith(text, "ready:", false)) {
                // The reply channel and the token after "ready:" are kept for later messages; each
                // ready message replaces both.
                panelActivity.replyProxy = reply;
                String substring = text.substring(6);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                panelActivity.pageToken = substring;
                JavaScriptReplyProxy replyProxy = panelActivity.replyProxy;
                if (replyProxy != null) {
                    String str = panelActivity.url;
                    if (str != null) {
                        // Hand the page any files waiting to be shared with it.
                        SharedLists sharedLists = SharedLists.INSTANCE;
                        ShareInbox store;
                        boolean empty;
                        synchronized (sharedLists) {
                            store = SharedLists.store;
                            // The empty check and filesFor each run under the shared-list lock,
                            // but the lock is released between them.
                            empty = ((ArrayList) store.files).isEmpty();
                        }
                        if (!empty && WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                            WebView webView2 = panelActivity.web;
                            if (webView2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("web");
                                throw null;
                            }
                            String url = webView2.getUrl();
                            if (url == null) {
                                url = "";
                            }
                            Collection collection;
                            synchronized (sharedLists) {
                                collection = store.filesFor(url, str);
                            }
                            if (!collection.isEmpty()) {
                                Lazy pageScript = ColorUtil.pageScript;
                                // Builds {"type":"files","files":[...]} with the mapped files
                                // joined by commas.
                                String payload = CollectionsKt.joinToString(collection, ",", "{\"type\":\"files\",\"files\":[", "]}", -1, "...", new ValueMapper(12));
                                // Without framework support the send throws rather than dropping
                                // the files.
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
                Pairing pairing = panelActivity.pairing;
                if (pairing != null) {
                    String str2 = panelActivity.url;
                    // Requires both a pairing and an address. The timestamp is set before the
                    // worker starts, so a second message 7s later is dropped even while the first
                    // sign-in is still running. For example, one at 12000 ms after one at 5000 ms
                    // is dropped.
                    if (str2 != null && currentTimeMillis - panelActivity.lastSignOutAt >= 10000) {
                        panelActivity.lastSignOutAt = currentTimeMillis;
                        ThreadsKt.thread(true, false, null, null, -1, new BackgroundTask2(panelActivity, pairing, str2));
                    }
                }

            } else {
                if (StringsKt.startsWith(text, "bar:", false)) {
                    String substring2 = text.substring(4);
                    Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                    // Only a bar message whose token part equals pageToken from the last ready
                    // message can change the bar color. A color that fails to parse changes
                    // nothing.
                    if (StringsKt.substringBefore(substring2, ':', substring2).equals(panelActivity.pageToken)) {
                        Lazy pageScript2 = ColorUtil.pageScript;
                        String colorText = StringsKt.substringAfter(substring2, ':', substring2);
                        Number parseColor = ColorUtil.parseColor(colorText);
                        if (parseColor != null) {
                            panelActivity.applyColour(parseColor.intValue());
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
