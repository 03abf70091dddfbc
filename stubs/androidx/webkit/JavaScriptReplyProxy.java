package androidx.webkit;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx.webkit's JavaScriptReplyProxy: keeps what is posted to the page. */
public class JavaScriptReplyProxy {
    public final List<String> posted = new ArrayList<>();

    public void postMessage(String message) {
        posted.add(message);
    }
}
