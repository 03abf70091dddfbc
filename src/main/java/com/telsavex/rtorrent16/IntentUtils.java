/*
 * Static helpers over Android APIs. They read the EXTRA_STREAM Uri, as a single value or as a
 * list, through the typed getters, and register a back callback. The class-typed
 * getParcelableExtra overloads need API 33.
 */
package com.telsavex.rtorrent16;

import android.content.Intent;
import android.net.Uri;
import android.window.OnBackInvokedDispatcher;

import java.util.ArrayList;

public abstract class IntentUtils {
    public static Object getStreamExtra(Intent intent) {
        // Returns null when the intent has no stream extra.
        return intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
    }

    /**
     * Null when absent, as with the single-value form.
     */
    public static ArrayList getStreamExtraList(Intent intent) {
        return intent.getParcelableArrayListExtra("android.intent.extra.STREAM", Uri.class);
    }

    /**
     * All three register at PRIORITY_DEFAULT and differ only in name.
     * OnBackInvokedDispatcher itself needs API 33.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokedListener backInvokedListener) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedListener);
    }

    public static void registerBackCallbackLegacy(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokedListener backInvokedListener) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedListener);
    }

    public static void registerBackCallbackCompat(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokedListener backInvokedListener) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedListener);
    }
}
