package com.telsavex.rtorrent16;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import app.live.LiveNotifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Handles a broadcast action off the receiver. pendingResult is finished in every path, including
 * failure, so the broadcast is always completed.
 */
public final class LiveCheckTask implements Function0 {
    public final boolean notify;
    public final Context context;
    public final String name;
    public final String title;
    public final String action;
    public final String notificationTag;
    public final BroadcastReceiver.PendingResult pendingResult;

    public LiveCheckTask(boolean notify, Context context, String name, String title, ActionReceiver actionReceiver, String action, String notificationTag, BroadcastReceiver.PendingResult pendingResult) {
        this.notify = notify;
        this.context = context;
        this.name = name;
        this.title = title;
        this.action = action;
        this.notificationTag = notificationTag;
        this.pendingResult = pendingResult;
    }

    @Override
    public final Object invoke() {
        String name = this.name;
        String action = this.action;
        String notificationTag = this.notificationTag;
        int i = ActionReceiver.placeholderCode;
        boolean notify = this.notify;
        Context context = this.context;
        String title = this.title;
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        LiveNotifier liveNotifier = LiveNotifier.INSTANCE;
        try {
            // With notify set, local state is shown before the network call. It is cleared again
            // when there is no pairing or the call fails.
            if (notify) {
                liveNotifier.applyLocalAction(context, name, title);
            }
            Pairing loadConfig = new PairingStore(context).loadConfig();
            if (loadConfig == null) {
                if (notify) {
                    liveNotifier.clearLocal(context);
                }
            } else {
                NasClient nasClient = NasClient.INSTANCE;
                NasClient.api.sendMarker(NasClient.resolveAddress(context, loadConfig), loadConfig.buildAddressList(), loadConfig.token, action, title);
                if (!notify) {
                    // The id is notificationTag.hashCode(), so it must match the tag and id the
                    // notification was posted with.
                    context.getSystemService(NotificationManager.class).cancel(notificationTag, notificationTag.hashCode());
                }
            }
        } catch (Exception e) {
            // Failures are swallowed; they are logged and rolled back only in notify mode.
            if (notify) {
                Log.i("Rtorrent16", "live " + title + " refused: " + e.getMessage());
                liveNotifier.clearLocal(context);
            }
        } finally {
            pendingResult.finish();
        }
        return Unit.INSTANCE;
    }
}
