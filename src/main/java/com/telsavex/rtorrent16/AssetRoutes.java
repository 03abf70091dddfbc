package com.telsavex.rtorrent16;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo WebView's asset routes in the order they are tried (DemoWebViewClient does the request
 * matching).
 */
public final class AssetRoutes {
    public final ArrayList<AssetRoute> routes;

    public AssetRoutes(List<AssetRoute> routes) {
        this.routes = new ArrayList<>(routes);
    }
}
