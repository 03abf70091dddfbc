package e0;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo WebView's asset routes in the order they are tried (androidx.webkit's WebViewAssetLoader
 * under R8's name; DemoWebViewClient does its request matching).
 */
public final class c {
    public final ArrayList<b> routes;

    public c(List<b> routes) {
        this.routes = new ArrayList<>(routes);
    }
}
