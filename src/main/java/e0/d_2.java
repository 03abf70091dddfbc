package e0;

import android.net.Uri;
import android.webkit.WebView;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

/**
 * androidx.webkit's WebViewCompat.WebMessageListener under R8's name. Implementers write a() (R8's
 * onPostMessage, with R8's message and reply-proxy types); onPostMessage hands on.
 */
public interface d_2 extends WebViewCompat.WebMessageListener {
    void a(WebView view, a_2 message, Uri sourceOrigin, boolean isMainFrame, f0.g_2 replyProxy);

    @Override
    default void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame,
            JavaScriptReplyProxy replyProxy) {
        a(view, new a_2(message), sourceOrigin, isMainFrame, new f0.g_2(replyProxy));
    }
}
