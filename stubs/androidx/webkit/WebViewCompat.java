package androidx.webkit;

import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for androidx.webkit's WebViewCompat, whose work needs Chromium's WebView provider. Each
 * WebView's Registry keeps the message listeners by JS object name and the document-start scripts,
 * each with its origin rules; postFromPage is the page's side of a listener's JS object.
 */
public final class WebViewCompat {
    private static final Map<WebView, Registry> registries = new WeakHashMap<>();

    private WebViewCompat() {
    }

    public interface WebMessageListener {
        void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame,
                JavaScriptReplyProxy replyProxy);
    }

    /** What a WebView was handed. */
    public static final class Registry {
        public final Map<String, Listener> listeners = new LinkedHashMap<>();
        public final List<Script> scripts = new ArrayList<>();
    }

    public static final class Listener {
        public final Set<String> allowedOriginRules;
        public final WebMessageListener listener;
        /** The reply proxy of each origin's page. */
        public final Map<String, JavaScriptReplyProxy> replyProxies = new HashMap<>();

        Listener(Set<String> allowedOriginRules, WebMessageListener listener) {
            this.allowedOriginRules = allowedOriginRules;
            this.listener = listener;
        }
    }

    public static final class Script implements ScriptHandler {
        public final String script;
        public final Set<String> allowedOriginRules;
        private final Registry registry;

        Script(String script, Set<String> allowedOriginRules, Registry registry) {
            this.script = script;
            this.allowedOriginRules = allowedOriginRules;
            this.registry = registry;
        }

        @Override
        public void remove() {
            registry.scripts.remove(this);
        }
    }

    public static synchronized Registry registry(WebView view) {
        return registries.computeIfAbsent(view, v -> new Registry());
    }

    public static void addWebMessageListener(WebView view, String jsObjectName, Set<String> allowedOriginRules,
            WebMessageListener listener) {
        registry(view).listeners.put(jsObjectName, new Listener(new HashSet<>(allowedOriginRules), listener));
    }

    public static void removeWebMessageListener(WebView view, String jsObjectName) {
        registry(view).listeners.remove(jsObjectName);
    }

    public static ScriptHandler addDocumentStartJavaScript(WebView view, String script, Set<String> allowedOriginRules) {
        Registry registry = registry(view);
        Script handler = new Script(script, new HashSet<>(allowedOriginRules), registry);
        registry.scripts.add(handler);
        return handler;
    }

    /**
     * The page at {@code sourceOrigin} posts {@code data} through the JS object {@code jsObjectName}:
     * the listener gets it with that page's reply proxy, which is returned. A page whose origin no
     * rule allows has no such object, so nothing is posted and null is returned.
     */
    public static JavaScriptReplyProxy postFromPage(WebView view, String jsObjectName, String data, Uri sourceOrigin,
            boolean isMainFrame) {
        Listener entry = registry(view).listeners.get(jsObjectName);
        if (entry == null || !allows(entry.allowedOriginRules, sourceOrigin)) return null;
        JavaScriptReplyProxy proxy = entry.replyProxies.computeIfAbsent(sourceOrigin.toString(), o -> new JavaScriptReplyProxy());
        entry.listener.onPostMessage(view, new WebMessageCompat(data), sourceOrigin, isMainFrame, proxy);
        return proxy;
    }

    /** Rules are "*" or scheme://host[:port], where the host may start with "*." for subdomains. */
    static boolean allows(Set<String> rules, Uri origin) {
        for (String text : rules) {
            Uri rule = Uri.parse(text);
            String host = rule.getHost() == null ? "" : rule.getHost();
            if (text.equals("*") || (String.valueOf(origin.getScheme()).equals(rule.getScheme())
                    && port(rule) == port(origin) && (host.equalsIgnoreCase(origin.getHost())
                    || host.startsWith("*.") && String.valueOf(origin.getHost()).endsWith(host.substring(1))))) {
                return true;
            }
        }
        return false;
    }

    private static int port(Uri uri) {
        return uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
    }
}
