package app.ixrilin;

import collections.MapUtils;
import core.ValuePair;
import app.util2.AppUtils;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import matching.TaskUtils;
import kotlin.ranges.IntRange;
import text.MatchFound;
import kotlin.text.StringsKt;

/** MIME types of the bundled web assets, and the demo profile's script injection. */
public abstract class WebAssets {

    /** File extension to MIME type. */
    public static final Object mimeTypes;

    private static final String DEMO_ASSET_PROFILE = "https://appassets.androidplatform.net/demo";

    static {
        // Sized for the twenty entries below. Keys are lowercase extensions without the dot, and
        // lookups are case-sensitive.
        LinkedHashMap map = new LinkedHashMap<>(MapUtils.capacityFor(20));
        MapUtils.putAll(
                map,
                new ValuePair[]{
                        new ValuePair("html", "text/html"),
                        new ValuePair("js", "text/javascript"),
                        new ValuePair("mjs", "text/javascript"),
                        new ValuePair("css", "text/css"),
                        new ValuePair("json", "application/json"),
                        new ValuePair("webmanifest", "application/manifest+json"),
                        new ValuePair("svg", "image/svg+xml"),
                        new ValuePair("png", "image/png"),
                        new ValuePair("jpg", "image/jpeg"),
                        new ValuePair("jpeg", "image/jpeg"),
                        new ValuePair("webp", "image/webp"),
                        new ValuePair("gif", "image/gif"),
                        new ValuePair("ico", "image/x-icon"),
                        new ValuePair("woff2", "font/woff2"),
                        new ValuePair("woff", "font/woff"),
                        new ValuePair("ttf", "font/ttf"),
                        new ValuePair("mp3", "audio/mpeg"),
                        new ValuePair("md", "text/markdown"),
                        new ValuePair("txt", "text/plain"),
                        new ValuePair("wasm", "application/wasm")
                }
        );
        mimeTypes = map;
    }

    // ── Demo profile ────────────────────────────────────────────────────────────

    /** Whether the URL belongs to the demo profile. */
    public static boolean isDemoUrl(String url) {
        // The trailing slash keeps paths such as "/demoX" out. The bare profile URL without a
        // slash is also accepted.
        return StringsKt.startsWith(url, "https://appassets.androidplatform.net/demo/", false)
                || url.equals(DEMO_ASSET_PROFILE);
    }

    /**
     * Inserts the demo script and the given page script right after the first {@code <head>} tag,
     * or at the very start when there is none.
     */
    public static String injectDemoScript(String html, String pageScript) {
        // The first match is used. Without a match, insertAt is 0 and the scripts go before
        // everything.
        Matcher matcher = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(html);
        MatchFound match = TaskUtils.find(matcher, 0, html);
        IntRange range = match != null ? AppUtils.createRange(match.matcher.start(), match.matcher.end()) : null;
        int insertAt = range != null ? range.getLast() + 1 : 0;  // just after the opening head tag

        String head = html.substring(0, insertAt);
        // Replacing "</script" with "<\/script" stops the page script from closing its element
        // early. In JavaScript strings "\/" still means "/".
        final String SIGNAL = "</script";        // must not appear in any script
        // The demo script comes first, so its storage flag, cookie and click handler exist before
        // the page script runs. The try blocks keep a storage or cookie failure from stopping the
        // rest. The click listener uses the capture phase, so it sees download links and
        // /demo/api/ links before page handlers do.
        String script = "<script>"
            + "try{localStorage.setItem('rt16.demo.signedin','1')}catch(e){}"
            + "try{document.cookie='rt16_nointro=1; path=/'}catch(e){}"
            + "document.addEventListener('click',function(e){var a=e.target&&e.target.closest?e.target.closest('a[download],a[href^=\"/demo/api/\"]'):null;if(!a||!window.rt16app)return;e.preventDefault();e.stopImmediatePropagation();window.rt16app.postMessage('demo-download')},true)"
            + "</script><script>" + StringsKt.replace(pageScript, SIGNAL, "<\\/script", true) + "</script>";
        // head + script + tail keeps every character of the input, only adding the scripts in
        // between.
        String tail = html.substring(insertAt);
        return head + script + tail;
    }
}
