/*
 * Runs one UI step on a panel or pairing activity, chosen by the kind number given at
 * construction. The panel steps do nothing once the activity is finishing or destroyed. The two
 * refresh steps read the shared relay server and the activity's page URL, then call applyMode once
 * with the chosen RefreshMode. The notification step shows one of two dialogs, depending on
 * whether notifications can reach the live channel. The pairing step either asks for the
 * notification permission or starts a fresh panel task and finishes the pairing activity.
 */
package com.telsavex.rtorrent16;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.live.LaterClickListener;
import app.live.ShowClickListener;
import app.ixrilin.RefreshMode;
import app.ixrilin.RelayServer;
import app.ui.SettingsClickListener;
import kotlin.text.StringsKt;

/**
 * Runs one of several UI steps on a panel or pairing activity, chosen by {@code kind}.
 */
public final class ActivityTask implements Runnable {
    /**
     * kind selects the step: 1 asks about live notifications, 2 and 3 pick
     * a refresh mode, and any other value runs the pairing step. Kinds 1 to 3 need a PanelActivity
     * target and the others a PairActivity, or the cast throws.
     */
    public final int kind;
    /**
     * Activity the step acts on. It is cast to the concrete type that the kind needs.
     */
    public final ThemedActivity target;

    public ActivityTask(ThemedActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Both modes are read once up front so that the refresh cases can share them.
        RefreshMode afresh = RefreshMode.AFRESH;
        RefreshMode quiet = RefreshMode.QUIET;
        // Stays null unless PushState.server exists and gives a local URL, and then onLan stays
        // false.
        String lanUrl = null;
        ThemedActivity target = this.target;
        // Each case returns, so exactly one step runs per call.
        switch (kind) {
            case 1:
                {
                    PanelActivity activity = (PanelActivity) target;
                    if (!activity.isFinishing()) {
                        // The store is handed to the dialog listeners, which are built only when a
                        // dialog is shown.
                        PairingStore store = activity.store;
                        // Rechecked with isDestroyed as well, because a dialog must not be built
                        // on a destroyed activity.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            NotificationManager manager = activity.getSystemService(NotificationManager.class);
                            boolean notificationsOn;
                            // Notifications switched off for the whole app always count as
                            // blocked, whatever the live channel says.
                            if (!manager.areNotificationsEnabled()) {
                                notificationsOn = false;
                            } else {
                                // A missing live channel counts as allowed; only an existing
                                // channel set to IMPORTANCE_NONE blocks.
                                NotificationChannel channel = manager.getNotificationChannel("live");
                                // A live channel switched to IMPORTANCE_NONE counts as blocked.
                                notificationsOn = !(channel != null
                                        && channel.getImportance() == NotificationManager.IMPORTANCE_NONE);
                            }
                            if (!notificationsOn) {
                                // Blocked case: the positive button opens settings, and the later
                                // listener is built with 0.
                                new AlertDialog.Builder(activity).setTitle(R.string.live_ask_title)
                                        .setMessage(R.string.live_ask_blocked)
                                        .setPositiveButton(R.string.live_ask_settings,
                                                new SettingsClickListener(1, activity))
                                        .setNegativeButton(R.string.live_ask_later, new LaterClickListener(store, 0))
                                        .show();
                            } else {
                                // Allowed case: the positive button shows live notifications, and
                                // the later listener is built with 1.
                                new AlertDialog.Builder(activity).setTitle(R.string.live_ask_title)
                                        .setMessage(R.string.live_ask_body)
                                        .setPositiveButton(R.string.live_ask_show, new ShowClickListener(store, activity))
                                        .setNegativeButton(R.string.live_ask_later, new LaterClickListener(store, 1))
                                        .show();
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    PanelActivity activity = (PanelActivity) target;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ConnectionPanel cover = activity.cover;
                        // The refresh is skipped entirely while the connection cover is visible.
                        if (!cover.isVisible()) {
                            boolean ready = activity.isPanelReady();
                            RelayServer server = PushState.server;
                            if (server != null) {
                                lanUrl = server.localUrl();
                            }
                            String pageUrl;
                            boolean onLan = lanUrl != null && (pageUrl = activity.url) != null
                                    && StringsKt.startsWith(pageUrl, lanUrl.concat("/"), false);
                            // Either a walk job or a pending job counts as outstanding work.
                            boolean pending = activity.walkJob != null || activity.pendingJob != null;
                            // Milliseconds since the activity's session time.
                            long elapsed = System.currentTimeMillis() - activity.sessionTime;
                            // Afresh is the default when work is settled but the panel is not both
                            // ready and on the LAN.
                            RefreshMode mode = afresh;
                            // Nothing is reloaded while work is pending or within 5 s of the start.
                            if (!pending && elapsed >= 5000L) {
                                // With 6000 ms elapsed and no job, a ready panel on the LAN gets
                                // QUIET; if it is not ready, it stays AFRESH.
                                if (ready && onLan) {
                                    mode = quiet;
                                }
                            } else {
                                // For example, at 4999 ms elapsed, or with any job set, nothing is
                                // reloaded.
                                mode = RefreshMode.NOTHING;
                            }
                            activity.applyMode(mode);
                        }
                    }
                    return;
                }
            case 3:
                {
                    PanelActivity activity = (PanelActivity) target;
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ConnectionPanel cover = activity.cover;
                        // Unlike kind 2, this runs even while the cover is visible and skips only
                        // a BUSY cover. It has no pending-work or 5 s gate.
                        if (cover.state != ConnectionState.BUSY) {
                            boolean ready = activity.isPanelReady();
                            RelayServer server = PushState.server;
                            if (server != null) {
                                lanUrl = server.localUrl();
                            }
                            boolean onLan = false;
                            if (lanUrl != null) {
                                String pageUrl = activity.url;
                                if (pageUrl != null && StringsKt.startsWith(pageUrl, lanUrl.concat("/"), false)) {
                                    onLan = true;
                                }
                            }
                            // Always applies a real refresh, either quiet or afresh, never
                            // NOTHING.
                            activity.applyMode(ready && onLan ? quiet : afresh);
                        }
                    }
                    return;
                }
            default:
                {
                    PairActivity activity = (PairActivity) target;
                    // POST_NOTIFICATIONS is a runtime permission only from API 33. Request code 7
                    // marks this request in the permission result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        // The answer arrives through the activity's permission-result callback,
                        // tagged with request code 7.
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 7);
                    } else {
                        // Device keys are initialised before the panel starts.
                        DeviceKeyManager.init(activity);
                        // CLEAR_TASK together with NEW_TASK removes the existing activities in the
                        // task, so the panel becomes its root.
                        activity.startActivity(new Intent(activity, PanelActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        // Finishes the pairing activity so it is not left behind the panel.
                        activity.finish();
                    }
                    return;
                }
        }
    }
}
