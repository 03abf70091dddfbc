/*
 * Background job run from a broadcast that sends the marker op for a torrent hash to the paired
 * NAS, then finishes the receiver's PendingResult. With fromLive set, the live notification is
 * updated locally first and rolled back when there is no pairing or the send throws. Otherwise the
 * notification with notificationTag is cancelled, but only after a successful send. Exceptions are
 * caught, so the result is finished on every path.
 */
package com.telsavex.rtorrent16;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import app.live.LiveNotifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LiveCheckTask implements Function0 {
    public final boolean fromLive;
    public final Context context;
    public final String key;
    public final String op;
    public final String hash;
    public final String notificationTag;
    public final BroadcastReceiver.PendingResult pendingResult;

    public LiveCheckTask(boolean fromLive, Context context, String key, String op, ActionReceiver receiver, String hash, String notificationTag, BroadcastReceiver.PendingResult pendingResult) {
        this.fromLive = fromLive;
        this.context = context;
        this.key = key;
        this.op = op;
        this.hash = hash;
        this.notificationTag = notificationTag;
        this.pendingResult = pendingResult;
    }

    @Override
    public final Object invoke() {
        String key = this.key;
        String hash = this.hash;
        String notificationTag = this.notificationTag;
        int i = ActionReceiver.placeholderCode;
        boolean fromLive = this.fromLive;
        Context context = this.context;
        String op = this.op;
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        LiveNotifier liveNotifier = LiveNotifier.INSTANCE;
        try {
            // With fromLive set, local state is shown before the network call. It is cleared again
            // when there is no pairing or the call fails.
            if (fromLive) {
                liveNotifier.applyLocalAction(context, key, op);
            }
            // loadConfig returning null means no pairing is stored, so nothing is sent.
            Pairing pairing = new PairingStore(context).loadConfig();
            if (pairing == null) {
                if (fromLive) {
                    liveNotifier.clearLocal(context);
                }
            } else {
                NasClient nasClient = NasClient.INSTANCE;
                NasClient.api.sendMarker(NasClient.resolveAddress(context, pairing), pairing.buildAddressList(), pairing.token, hash, op);
                if (!fromLive) {
                    // The id passed is the tag's hashCode, so it must match the id used when this
                    // notification was posted.
                    context.getSystemService(NotificationManager.class).cancel(notificationTag, notificationTag.hashCode());
                }
            }
        } catch (Exception e) {
            // Failures are swallowed; they are logged and rolled back only for the live notification.
            if (fromLive) {
                Log.i("Rtorrent16", "live " + op + " refused: " + e.getMessage());
                liveNotifier.clearLocal(context);
            }
        } finally {
            // Runs on success, on failure and on the no-pairing path alike, so the broadcast is
            // always released.
            pendingResult.finish();
        }
        return Unit.INSTANCE;
    }
}
