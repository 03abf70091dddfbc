package com.telsavex.rtorrent16;

import android.app.NotificationManager;
import android.view.Window;

/**
 * Static wrappers for NotificationManager and Window methods added in API 29. Callers must check
 * the API level before calling them.
 */
public abstract class ContrastCompat {
    public static void allowGmsNotificationDelegate(NotificationManager notificationManager) {
        // Lets the Google Play services package post notifications for this app.
        // clearNotificationDelegate removes the delegate.
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate(null);
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
