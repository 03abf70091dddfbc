package com.telsavex.rtorrent16;

import android.net.Uri;
import android.webkit.CookieManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Saves a panel download into the document the user picked (PanelActivity's request 12). Runs on
 * its own thread: the file is fetched from the panel's origin with the WebView's session cookie,
 * over the pairing's pinned TLS (or directly on the relay origin), then the result is toasted.
 */
public final class DownloadTask implements Function0<Unit> {
    public final String url;
    public final PanelActivity panel;
    public final Pairing pairing;
    public final Uri target;
    public final String name;

    public DownloadTask(String url, PanelActivity panel, Pairing pairing, Uri target, String name) {
        this.url = url;
        this.panel = panel;
        this.pairing = pairing;
        this.target = target;
        this.name = name;
    }

    @Override
    public Unit invoke() {
        boolean ok = false;
        try {
            HttpURLConnection conn = NasClient.api.openConnection(url, "GET", pairing.buildAddressList(), 5000);
            try {
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) conn.setRequestProperty("Cookie", cookie);
                conn.setRequestProperty("Accept", "*/*");
                if (conn.getResponseCode() / 100 == 2) {
                    try (InputStream in = conn.getInputStream();
                            OutputStream out = panel.getContentResolver().openOutputStream(target)) {
                        byte[] buffer = new byte[32768];
                        for (int n; (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
                    }
                    ok = true;
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // reported as save_failed below
        }
        panel.runOnUiThread(new BackgroundTask4(panel, ok, name, 0));
        return Unit.INSTANCE;
    }
}
