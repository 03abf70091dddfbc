package e0;

import com.telsavex.rtorrent16.LiveText;

/**
 * One asset route of the demo WebView (androidx.webkit's WebViewAssetLoader.PathMatcher under R8's
 * name): https requests to authority whose path starts with pathPrefix are served by handler.
 */
public final class b {
    public final String authority;
    public final String pathPrefix;
    public final LiveText handler;

    public b(String authority, String pathPrefix, LiveText handler) {
        this.authority = authority;
        this.pathPrefix = pathPrefix;
        this.handler = handler;
    }
}
