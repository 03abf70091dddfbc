package com.telsavex.rtorrent16;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.window.OnBackInvokedDispatcher;

import kotlin.collections.EmptyList;
import app.ixrilin.Address;
import app.ixrilin.ColorUtil;
import app.ixrilin.DonationLinks;
import app.ixrilin.EntryPoint;
import app.ixrilin.WebAssets;
import app.util2.AppUtils;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kotlin.io.ByteStreamsKt;
import kotlin.text.CharsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.collections.ArraysKt;

/**
 * Serves the bundled "demo/" assets for demo URLs, keeps the API 33+ back callback in step with
 * the WebView history, and decides where every other navigation goes.
 */
public final class DemoWebViewClient extends WebViewClient {
    public final DemoActivity activity;

    public final AssetRoutes assetRoutes;

    /**
     * Routes in assetRoutes are tried in list order, and the first one that matches decides the
     * response.
     */
    public DemoWebViewClient(DemoActivity activity, AssetRoutes assetRoutes) {
        this.activity = activity;
        this.assetRoutes = assetRoutes;
    }

    @Override // android.webkit.WebViewClient
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        DemoActivity demoActivity = this.activity;
        WebView web = demoActivity.webView;
        BackInvokedListener backInvokedListener = null;
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            web = null;
        }
        boolean canGoBack = web.canGoBack();
        OnBackInvokedDispatcher onBackInvokedDispatcher = demoActivity.getOnBackInvokedDispatcher();
        Intrinsics.checkNotNullExpressionValue(onBackInvokedDispatcher, "getOnBackInvokedDispatcher(...)");
        // A non-null backCallback means a callback is already registered, which keeps it from
        // being registered twice.
        if (canGoBack && demoActivity.backCallback == null) {
            backInvokedListener = new BackInvokedListener(demoActivity, 0);
            IntentUtils.registerBackCallback(onBackInvokedDispatcher, backInvokedListener);
            demoActivity.backCallback = backInvokedListener;
            return;
        }
        // backCallback is read only when the WebView can't go back. If nothing is registered,
        // there is nothing to remove.
        if (canGoBack || (backInvokedListener = demoActivity.backCallback) == null) {
            return;
        }
        onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backInvokedListener);
        demoActivity.backCallback = null;
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(detail, "detail");
        DemoActivity demoActivity = this.activity;
        WebView web = demoActivity.webView;
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            web = null;
        }
        if (webView != web) {
            return true;
        }
        ViewGroup viewGroup = demoActivity.rootLayout;
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            viewGroup = null;
        }
        // The view is detached before destroy(). A WebView whose renderer has died can't be used
        // again, so recreate() builds a fresh one.
        viewGroup.removeView(web);
        WebView current = demoActivity.webView;
        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            current = null;
        }
        current.destroy();
        demoActivity.recreate();
        return true;
    }

    @Override // android.webkit.WebViewClient
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        String requestUrl = request.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(requestUrl, "toString(...)");
        WebResourceResponse response = null;
        if (WebAssets.isDemoUrl(requestUrl)) {
            Uri url = request.getUrl();
            ArrayList routes = this.assetRoutes.routes;
            int size = routes.size();
            int index = 0;
            while (index < size) {
                AssetRoute entry = (AssetRoute) routes.get(index);
                index++;
                String pathPrefix = entry.pathPrefix;
                LiveText handler;
                // A route only matches https requests on its authority below its path prefix
                if (url.getScheme().equals("http")
                        || !url.getScheme().equals("http") && !url.getScheme().equals("https")
                        || !url.getAuthority().equals(entry.authority) || !url.getPath().startsWith(pathPrefix)) {
                    handler = null;
                } else {
                    handler = entry.handler;
                }
                if (handler == null) {
                    continue;
                }
                Context context = handler.context;
                String path = url.getPath().replaceFirst(pathPrefix, "");
                // Example: after the prefix is removed, "/css/site.css#x" becomes "/css/site.css",
                // and then "css/site.css" once the slashes are stripped.
                String withoutFragment = StringsKt.substringBefore(path, '#', path);
                String withoutQuery = StringsKt.substringBefore(withoutFragment, '?', withoutFragment);
                // Strip leading slashes
                char[] slashes = {'/'};
                int length = withoutQuery.length();
                CharSequence trimmed = "";
                // An empty path or one made only of slashes leaves trimmed as "", which maps to
                // the demo page below.
                for (int start = 0; start < length; start++) {
                    if (!ArraysKt.contains(slashes, withoutQuery.charAt(start))) {
                        trimmed = withoutQuery.subSequence(start, withoutQuery.length());
                        break;
                    }
                }
                String relativePath = trimmed.toString();
                String assetPath = null;
                resolve:
                if (!StringsKt.contains(relativePath, '\\', false) && !StringsKt.contains(relativePath, '\0', false)) {
                    for (String segment : (List<String>) StringsKt.split(relativePath, new char[]{'/'}, false, 0)) {
                        if ("..".equals(segment) || ".".equals(segment)) {
                            break resolve;
                        }
                    }
                    if (relativePath.length() == 0 || relativePath.equals("index.html")) {
                        assetPath = "demo/index.html";
                        break resolve;
                    }
                    // "api" and anything under "api/" is never served from assets and always gets
                    // the fallback.
                    if (relativePath.equals("api") || StringsKt.startsWith(relativePath, "api/", false)) {
                        break resolve;
                    }
                    String candidate = "demo/".concat(relativePath);
                    // A name ending in '/' skips the direct lookup. For other names, opening and
                    // closing the asset checks that it exists. An IOException means it is missing,
                    // and the code moves on to the extension rule.
                    if (relativePath.length() <= 0 || !CharsKt.equals(
                            relativePath.charAt(StringsKt.getLastIndex(relativePath)), '/', false)) {
                        try {
                            context.getAssets().open(candidate).close();
                            assetPath = candidate;
                            break resolve;
                        } catch (IOException e) {
                        }
                    }
                    // Paths whose last segment has no extension fall back to the demo page
                    String withoutTrailingSlash = StringsKt.trimEnd(relativePath, '/');
                    // Examples: "torrents/12/" becomes "torrents/12"; its last segment has no dot,
                    // so the demo page is served. "missing.png" has a dot, so it gets the
                    // fallback.
                    if (!StringsKt.contains(StringsKt.substringAfterLast(withoutTrailingSlash, '/', withoutTrailingSlash), '.', false)) {
                        assetPath = "demo/index.html";
                    }
                }
                // A route matched but yielded no asset. The fallback is served and no later route
                // is tried.
                if (assetPath == null) {
                    response = DeviceKeyManager.INSTANCE.notFoundResponse();
                    break;
                }
                String fileName = StringsKt.substringAfterLast(assetPath, '/', assetPath);
                // Locale.ROOT keeps "LOGO.PNG" mapping to "png" whatever the device locale is. A
                // name without a dot gives "" and falls to octet-stream.
                String extension = StringsKt.substringAfterLast(fileName, '.', "").toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(extension, "toLowerCase(...)");
                String mimeType = (String) ((Map) WebAssets.mimeTypes).get(extension);
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }
                try {
                    InputStream stream;
                    // Only the demo page is read into memory and rewritten. Every other asset is
                    // streamed unchanged.
                    if (!assetPath.equals("demo/index.html")) {
                        stream = context.getAssets().open(assetPath);
                    } else {
                        String html;
                        try (InputStream page = context.getAssets().open(assetPath)) {
                            html = new String(ByteStreamsKt.readBytes(page), kotlin.text.Charsets.UTF_8);
                        }
                        // The page is decoded as UTF-8, passed through WebAssets.injectDemoScript
                        // with ColorUtil.pageScript's value, and re-encoded. The bytes served
                        // therefore differ from the file on disk.
                        byte[] bytes = WebAssets.injectDemoScript(html, (String) ColorUtil.pageScript.getValue())
                                .getBytes(kotlin.text.Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        stream = new ByteArrayInputStream(bytes);
                    }
                    // A charset is set only for text-like types. Binary types get a null encoding.
                    String encoding = StringsKt.startsWith(mimeType, "text/", false) || mimeType.equals("application/json")
                            || mimeType.equals("application/manifest+json") || mimeType.equals("image/svg+xml") ? "utf-8" : null;
                    response = new WebResourceResponse(mimeType, encoding, stream);
                } catch (IOException e) {
                    response = DeviceKeyManager.INSTANCE.notFoundResponse();
                }
                // The first matching route ends the loop whether or not its asset was served.
                break;
            }
        }
        if (response == null) {
            response = DeviceKeyManager.INSTANCE.notFoundResponse();
        }
        return response;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String displayName;
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        String url = request.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
        if (WebAssets.isDemoUrl(url)) {
            return false;
        }
        DemoActivity demoActivity = this.activity;
        List<Address> addresses = demoActivity.demoSources;
        Intrinsics.checkNotNullParameter(addresses, "addresses");
        // The tests run in order. An address listed in demoSources wins even when it also looks
        // like a payment link or a magnet link.
        int entryPoint = (AppUtils.matchesAnyAddress(url, addresses) ? EntryPoint.PANEL
                : DonationLinks.isPaymentUrl(url) ? EntryPoint.NOWHERE
                : StringsKt.startsWith(url, "magnet:", true) ? EntryPoint.ADD : EntryPoint.BROWSER).ordinal();
        if (entryPoint != 1) {
            if (entryPoint == 2) {
                // If no app can open the link, the exception is swallowed and the tap has no
                // effect.
                try {
                    demoActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url))
                            .addCategory("android.intent.category.BROWSABLE"));
                } catch (ActivityNotFoundException e) {
                }
            }
            return true;
        }
        WebView web = demoActivity.webView;
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            web = null;
        }
        web.loadUrl(ColorUtil.buildAddUrl("https://appassets.androidplatform.net/demo/", CollectionsKt.listOf(url)));
        // "dn" is the magnet display-name parameter. When it is absent, an empty list is passed.
        // A magnet URI is opaque and Uri reads only hierarchical queries, so its query is read under "magnet:/".
        displayName = Uri.parse("magnet:/" + Uri.parse(url).getEncodedSchemeSpecificPart()).getQueryParameter("dn");
        demoActivity.startDemoTorrents(displayName != null ? CollectionsKt.listOf(displayName) : EmptyList.INSTANCE);
        return true;
    }
}
