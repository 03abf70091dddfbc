package com.telsavex.rtorrent16;

/**
 * One asset route of the demo WebView: https requests to authority whose path starts with
 * pathPrefix are served by handler.
 */
public final class AssetRoute {
    public final String authority;
    public final String pathPrefix;
    public final LiveText handler;

    public AssetRoute(String authority, String pathPrefix, LiveText handler) {
        this.authority = authority;
        this.pathPrefix = pathPrefix;
        this.handler = handler;
    }
}
