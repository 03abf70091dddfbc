package app.ixrilin;

import java.util.LinkedHashMap;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.Pair;

/** MIME types of the bundled web assets, and the demo profile's script injection. */
public abstract class WebAssets {

    /** File extension to MIME type. */
    public static final Object mimeTypes;

    private static final String DEMO_ASSET_PROFILE = "https://appassets.androidplatform.net/demo";

    static {
        // Sized for the twenty entries below. Keys are lowercase extensions without the dot, and
        // lookups are case-sensitive.
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(20));
        MapsKt.putAll(
                map,
                new Pair[]{
                        new Pair("html", "text/html"),
                        new Pair("js", "text/javascript"),
                        new Pair("mjs", "text/javascript"),
                        new Pair("css", "text/css"),
                        new Pair("json", "application/json"),
                        new Pair("webmanifest", "application/manifest+json"),
                        new Pair("svg", "image/svg+xml"),
                        new Pair("png", "image/png"),
                        new Pair("jpg", "image/jpeg"),
                        new Pair("jpeg", "image/jpeg"),
                        new Pair("webp", "image/webp"),
                        new Pair("gif", "image/gif"),
                        new Pair("ico", "image/x-icon"),
                        new Pair("woff2", "font/woff2"),
                        new Pair("woff", "font/woff"),
                        new Pair("ttf", "font/ttf"),
                        new Pair("mp3", "audio/mpeg"),
                        new Pair("md", "text/markdown"),
                        new Pair("txt", "text/plain"),
                        new Pair("wasm", "application/wasm")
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
        MatchResult match = new Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html, 0);
        IntRange range = match != null ? match.getRange() : null;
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
