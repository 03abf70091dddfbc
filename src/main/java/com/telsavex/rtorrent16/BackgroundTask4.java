package com.telsavex.rtorrent16;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;
import android.widget.Toast;

/**
 * kind selects the job. 0 toasts a save result on a PanelActivity, and any other value updates the
 * notification delegate.
 */
public final class BackgroundTask4 implements Runnable {
    public final int kind;
    public final Context context;
    public final boolean success;
    public final Object payload;

    public BackgroundTask4(Context context, boolean success, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.success = success;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = kind;
        Object obj = payload;
        boolean z = success;
        Context context = this.context;
        switch (i) {
            case 0:
                PanelActivity instance = (PanelActivity) context;
                String downloadName = (String) obj;
                // payload is the file name, which is placed into the saved or failed message.
                Toast.makeText(instance, instance.getString(z ? R.string.saved : R.string.save_failed, downloadName), Toast.LENGTH_LONG).show();
                break;
            default:
                q1.i_2 setter = (q1.i_2) obj;
                try {
                    int callingUid = Binder.getCallingUid();
                    int appUid = context.getApplicationInfo().uid;
                    // Only a call from this app's own uid changes anything. Any other caller is
                    // logged and the delegate is left as it is.
                    if (callingUid != appUid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        SharedPreferences.Editor editor = x4.b.j(context).edit();
                        // The flag is recorded whether the delegate is being allowed or cleared.
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();
                        NotificationManager systemService = context.getSystemService(NotificationManager.class);
                        if (z) {
                            ContrastCompat.allowGmsNotificationDelegate(systemService);
                        } else {
                            // The delegate is cleared only while the GMS package holds it, so a
                            // different delegate is left in place.
                            if ("com.google.android.gms".equals(systemService.getNotificationDelegate())) {
                                ContrastCompat.clearNotificationDelegate(systemService);
                            }
                        }
                    }
                } finally {
                    // Runs in finally so the setter is always completed, even if a step above
                    // throws.
                    setter.d(null);
                }
                break;
        }
    }
}
