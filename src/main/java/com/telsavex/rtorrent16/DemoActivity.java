/*
 * Runs an in-app demo: a WebView shows a demo page from the appassets origin under a top bar with
 * settings and close buttons. Files picked through the page's file chooser come back in
 * onActivityResult, where their display names are resolved and passed to startDemoTorrents. That
 * method fills DownloadTracker's static slots and state with fake downloads, publishes them and
 * schedules the updater; ActionReceiver edits the same static state for its "live-demo" id. When
 * the activity finishes, onDestroy stops the updater, cancels the live notification and clears the
 * state so a new demo can start.
 */
package com.telsavex.rtorrent16;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.webkit.WebViewCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import app.live.DownloadTracker;
import app.live.TorrentEntry;
import app.ixrilin.Address;
import app.ixrilin.LiveDl;
import app.ixrilin.LiveSlot;
import app.ixrilin.LiveState;
import app.ui.UiFactory;
import app.util.CommonUtilsKt;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import androidx.webkit.WebViewFeature;
import kotlin.ranges.RangesKt;

public final class DemoActivity extends ThemedActivity {
    public final List<Address> demoSources = CollectionsKt.listOf(new Address("https://appassets.androidplatform.net/demo/", ""));
    public LinearLayout rootLayout;
    public WebView webView;
    public String currentUrl = "";
    public BackInvokedListener backCallback;
    /** The token of the page's last "ready:" message; "bar:" messages must carry it. */
    public String readyToken;
    public static int placeholderCode;
    /**
     * Pending WebView file chooser callback; onActivityResult and onDestroy each hand it one value
     * and null the field, so a callback is never answered twice.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NasClient.applyLanguage(this);

        UiFactory ui = new UiFactory(this);
        DpConverter dpConverter = new DpConverter(ui, 0);

        // Night mode only picks the fallback background, which is used when the "bars" preferences
        // hold no "colour" value.
        boolean dark = (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) ==Configuration.UI_MODE_NIGHT_YES;
        int defaultBg = dark ? 0xFF000000 : 0xFFFAFAFA;
        int bgColor = getSharedPreferences("bars", Context.MODE_PRIVATE).getInt("colour", defaultBg);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topBar = createTopBar(ui, dpConverter, getColor(R.color.band));
        rootLayout.addView(topBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.setBackgroundColor(bgColor);
        // Height 0 with weight 1 lets the WebView take all the height left under the top bar.
        rootLayout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout host = new FrameLayout(this);
        host.addView(rootLayout);
        setContentView(host);
        AppUtils.applyWindowInsets(this, host);
        CommonUtilsKt.setWindowColors(this, host, bgColor);
        // The page may run scripts and use DOM storage, but cannot read files or content URIs, mix
        // http content into the https page, or open new windows.
        android.webkit.WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setMediaPlaybackRequiresUserGesture(true);

        // One LiveText handler serves the demo assets under one route, and the routes go to
        // DemoWebViewClient.
        List<LiveText> handlers = new ArrayList<>();
        handlers.add(new LiveText(getApplicationContext(), false));
        List<AssetRoute> matchers = new ArrayList<>();
        for (LiveText handler : handlers) {
            matchers.add(new AssetRoute("appassets.androidplatform.net", "/demo/", handler));
        }
        AssetRoutes router = new AssetRoutes(matchers);
        webView.setWebViewClient(new DemoWebViewClient(this, router));
        webView.setWebChromeClient(new FileChooserClient(this));
        webView.setDownloadListener(new DownloadStartListener(this, 0));

        // The message listener is attached only when WEB_MESSAGE_LISTENER is supported, and only
        // for pages from the single appassets origin.
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            Set<String> origins = Collections.singleton("https://appassets.androidplatform.net");
            WebViewCompat.addWebMessageListener(webView, "rt16app", origins, new DemoUrlHandler(this, host));
        }

        webView.loadUrl("https://appassets.androidplatform.net/demo/quick");
    }

    /**
     * Builds the horizontal bar with 16dp left and 4dp right padding and a 48dp minimum height; a
     * label with weight 1 takes the spare width, so the 48dp settings and close buttons sit at the
     * right end.
     */
    private LinearLayout createTopBar(UiFactory ui, DpConverter dpConverter, int barColor) {
        // topBar
        LinearLayout topBar = new LinearLayout(this);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(barColor);
        topBar.setPadding(((Number) dpConverter.invoke(16.0f)).intValue(), 0, ((Number) dpConverter.invoke(4.0f)).intValue(), 0);
        topBar.setMinimumHeight(((Number) dpConverter.invoke(48.0f)).intValue());

        // label
        String demoText = getString(R.string.demo_marker);
        TextView label = ui.createStyledText(demoText, 14.0f, R.color.accent_text, 600);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        topBar.addView(label, labelLp);

        // Settings Button
        ImageView btnSettings = ui.createIconButton(R.drawable.ic_settings, R.string.settings_title, getColor(R.color.accent_text),
                new DispatchAction(0, this));
        int width = ((Number) dpConverter.invoke(48.0f)).intValue();
        int height = ((Number) dpConverter.invoke(48.0f)).intValue();
        topBar.addView(btnSettings, new LinearLayout.LayoutParams(width, height));

        // Close Button
        ImageView closeView = new ImageView(this);
        closeView.setImageResource(R.drawable.ic_close);
        closeView.setImageTintList(ColorStateList.valueOf(getColor(R.color.accent_text)));
        closeView.setContentDescription(getString(R.string.demo_close));
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        closeView.setClickable(true);
        closeView.setFocusable(true);
        ColorStateList rippleColor = ColorStateList.valueOf(0x33000000);
        closeView.setBackground(new RippleDrawable(rippleColor, null, null));
        // finish() leads to onDestroy with isFinishing true, which tears down the demo state.
        closeView.setOnClickListener(v -> finish());
        int closeW = ((Number) dpConverter.invoke(48.0f)).intValue();
        int closeH = ((Number) dpConverter.invoke(48.0f)).intValue();


        topBar.addView(closeView, new LinearLayout.LayoutParams(closeW, closeH));
        return topBar;
    }


    /**
     * Seeds DownloadTracker with one lead download plus extras and starts its periodic updater.
     * The notification permission request (code 22) is made only on API 33 and later when not yet
     * granted, and the method goes on without waiting for the answer. The application context is
     * stored even when an existing state makes the method return early, so a second pick never
     * replaces a running demo.
     */
    public final void startDemoTorrents(List<String> filenames) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
        }
        DownloadTracker.context = getApplicationContext();
        if (DownloadTracker.state != null) {
            return;
        }
        // The lead is the first chosen filename that findItem knows; if none match,
        // "Tears-of-Steel" is used, and checkNotNull throws if that lookup also returns null.
        TorrentEntry picked = null;
        for (String name : filenames) {
            TorrentEntry match = DownloadTracker.findItem(name);
            if (match != null) {
                picked = match;
                break;
            }
        }
        TorrentEntry lead = picked != null ? picked : DownloadTracker.findItem("Tears-of-Steel");
        Intrinsics.checkNotNull(lead);
        Iterable<String> names = CollectionsKt.listOf(new String[]{
                "Sintel",
                "ubuntu-24.04.5-live-server-amd64.iso",
                "debian-13.7.0-amd64-netinst.iso",
                "The_General_Buster_Keaton"});
        // Names that findItem does not know are dropped, and the lead is filtered out by identity
        // so it cannot appear twice.
        List<TorrentEntry> found = new ArrayList<>();
        for (String name : names) {
            TorrentEntry entry = DownloadTracker.findItem(name);
            if (entry != null) {
                found.add(entry);
            }
        }
        List<TorrentEntry> others = new ArrayList<>();
        for (TorrentEntry entry : found) {
            if (entry != lead) {
                others.add(entry);
            }
        }
        List<TorrentEntry> extra = CollectionsKt.take(others, 3);
        long now = System.currentTimeMillis() / 1000;
        int seq = 0;

        List<TorrentEntry> torrents = CollectionsKt.plus(CollectionsKt.listOf(lead), extra);
        // A fresh map drops the slots of any earlier demo.
        DownloadTracker.slots = new LinkedHashMap<>();

        ArrayList<LiveDl> allItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(torrents, 10));

        for (TorrentEntry torrent : torrents) {
            int number = seq + 1;
            if (seq < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // Keys use the 1-based number as seven hex digits: number 1 gives "d0000001", 10 gives
            // "d000000a", 16 gives "d0000010".
            String fakeKey = String.format("d%07x", Arrays.copyOf(new Object[]{Integer.valueOf(number)}, 1));
            DownloadTracker.slots.put(fakeKey, new LiveSlot(fakeKey, torrent.hash, torrent.name, torrent.title,
                    torrent.year, kotlin.collections.EmptyList.INSTANCE, "public", torrent.tracker, torrent.size,
                    false, "", kotlin.collections.EmptyList.INSTANCE));
            // The lead item gets "est", the next two run at 42% and 71%, the rest get "q".
            LiveDl item = switch (seq) {
                case 0 -> new LiveDl(fakeKey, "est", 0.0, now, 0L, 0L, torrent.size, 432);
                case 1 -> DownloadTracker.newDownload(fakeKey, 0.42, now, 240L, torrent.size);
                case 2 -> DownloadTracker.newDownload(fakeKey, 0.71, now, 120L, torrent.size);
                default -> new LiveDl(fakeKey, "q", 0.0, now, 0L, 0L, torrent.size, 432);
            };
            allItems.add(item);
            seq = number;
        }
        // The first item is the lead, fakeDl counts every item and fakeQueued counts those with
        // source "q"; with four torrents the items are est, 42%, 71% and q, so fakeDl is 4 and
        // fakeQueued is 1.
        String fakeLead = allItems.get(0).key;
        int fakeDl = allItems.size();
        int fakeQueued = 0;
        for (LiveDl item : allItems) {
            if (Intrinsics.areEqual(item.state, "q")) {
                int fakeQueued2 = fakeQueued + 1;
                // A count that wraps negative throws instead of being stored.
                if (fakeQueued2 < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
                fakeQueued = fakeQueued2;
            }
        }
        DownloadTracker.state = new LiveState(1L, fakeLead, fakeDl, fakeQueued, 0L, allItems);
        DownloadTracker.lastUpdate = now;
        DownloadTracker.publish(this);
        // Removing pending callbacks first keeps a single updater scheduled; its first run comes 5
        // seconds after publishing.
        DownloadTracker.handler.removeCallbacks(DownloadTracker.updater);
        DownloadTracker.handler.postDelayed(DownloadTracker.updater, 5000L);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 21 is handled here; every other result goes to the superclass.
        if (requestCode != 21) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ValueCallback<Uri[]> cb = this.filePathCallback;
        if (cb != null) {
            this.filePathCallback = null;
            Uri[] uris = null;
            // Only RESULT_OK with data yields URIs: several picks arrive as
            // ClipData and a single one through getData. Any other outcome sends null to the
            // callback.
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                List list;
                if (clip != null) {
                    kotlin.ranges.IntRange range = RangesKt.until(0, clip.getItemCount());
                    ArrayList picks = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator indices = range.iterator();
                    while (indices.hasNext()) {
                        picks.add(clip.getItemAt(((IntProgressionIterator) indices).nextInt()).getUri());
                    }
                    list = picks;
                } else {
                    Uri itemUri = data.getData();
                    if (itemUri != null) {
                        list = CollectionsKt.listOf(itemUri);
                    } else {
                        list = kotlin.collections.EmptyList.INSTANCE;
                    }
                }
                uris = (Uri[]) list.toArray(new Uri[0]);
            }
            cb.onReceiveValue(uris);
            // The page is answered first, and the demo downloads start only when at least one URI
            // came back.
            if (uris == null || uris.length == 0) return;
            List filenames = new ArrayList();
            for (Uri uri : uris) {
                String name;
                try {
                    // The display name comes from the provider's OpenableColumns.DISPLAY_NAME
                    // column, and an empty cursor gives null. Any exception falls back to the
                    // URI's last path segment, and null names are skipped.
                    Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if (cursor == null) {
                        name = null;
                    } else {
                        try {
                            if (cursor.moveToFirst()) {
                                name = cursor.getString(0);
                            } else {
                                name = null;
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(cursor, th);
                            throw th;
                        }
                        cursor.close();
                    }
                } catch (Exception ignored) {
                    name = uri.getLastPathSegment();
                }
                if (name != null) {
                    filenames.add(name);
                }
            }
            // An empty filenames list still starts the demo, with "Tears-of-Steel" as the lead.
            startDemoTorrents(filenames);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onBackPressed() {
        // Back walks the WebView history before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        // A chooser that is still pending is answered with null so the page is not left waiting.
        ValueCallback<Uri[]> cb = this.filePathCallback;
        if (cb != null) {
            cb.onReceiveValue(null);
        }
        this.filePathCallback = null;
        // The tracker is torn down only when the activity is really finishing, so a configuration
        // change keeps the demo running; the "live" notification with id 939 is cancelled only if
        // a state existed.
        if (isFinishing()) {
            DownloadTracker.handler.removeCallbacks(DownloadTracker.updater);
            if (DownloadTracker.state != null) {
                getSystemService(NotificationManager.class).cancel(
                        "live", 939);
            }
            DownloadTracker.state = null;
        }
        // The WebView is destroyed on every destroy, finishing or not.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
