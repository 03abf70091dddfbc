/*
 * Routes WebView file-picker requests to the activity by parking the callback in
 * activity.filePathCallback and starting the request's chooser intent with request code 21.
 */
package com.telsavex.rtorrent16;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class FileChooserClient extends WebChromeClient {
    public final DemoActivity activity;

    public FileChooserClient(DemoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(
            WebView webView,
            ValueCallback callback,
            WebChromeClient.FileChooserParams params) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(params, "params");
        ValueCallback prev = activity.filePathCallback;
        if (prev != null) {
            // An older pending callback gets null first, since WebView expects each callback to be
            // answered once before it can show another chooser.
            prev.onReceiveValue(null);
        }
        activity.filePathCallback = callback;
        try {
            Intent intent = params.createIntent();
            activity.startActivityForResult(intent, 21);
            return true;
        } catch (ActivityNotFoundException e) {
            // When no app can pick files, the stored callback is dropped and false tells WebView
            // this client will not answer it.
            activity.filePathCallback = null;
            return false;
        }
    }
}
