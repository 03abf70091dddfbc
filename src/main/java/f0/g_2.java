package f0;

import androidx.webkit.JavaScriptReplyProxy;

/** androidx.webkit.JavaScriptReplyProxy under R8's name, around the page's reply proxy. */
public final class g_2 {
    public final JavaScriptReplyProxy a;

    public g_2(JavaScriptReplyProxy proxy) {
        this.a = proxy;
    }
}
