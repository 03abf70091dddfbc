/*
 * Work items run as zero-argument lambdas. The token job hashes the push token with SHA-256 and
 * compares the hash with the stored one. If the hash differs or no relay is stored, it registers a
 * new relay while holding the DeviceKeyManager lock, saves the relay and the hash, and unregisters
 * the old relay. It then passes the result to sendPushRegistration with the pairing's session base
 * URL. The theme job reads the saved appearance key, falls back to SYSTEM, and saves the choice
 * and recreates the activity only when the choice differs.
 */
package com.telsavex.rtorrent16;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

import app.ixrilin.PushRegistration;
import app.ixrilin.ThemeMode;
import app.util2.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.collections.ArraysKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.Iterator;

/**
 * Dispatches on kind: 1 drains the event queue and finishes the job, 3 registers a push token,
 * any other value applies a theme choice. The context and payload
 * must have the types that kind casts them to.
 */
public final class ThemeOptionClickListener implements Function0 {
    public final int kind;
    public final Context context;
    public final Object payload;

    public ThemeOptionClickListener(Context context, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object found = null;
        switch (this.kind) {
            case 1:
                // After draining the queue, jobFinished is called with reschedule false, so
                // JobScheduler does not retry this run.
                EventsJob eventsJob = (EventsJob) this.context;
                JobParameters jobParameters = (JobParameters) this.payload;
                AppUtils.drainQueue(eventsJob, null);
                eventsJob.jobFinished(jobParameters, false);
                return Unit.INSTANCE;
            case 3:
                Context context = this.context;
                String token = (String) this.payload;
                try {
                    PairingStore store = new PairingStore(context);
                    // Without a saved pairing the token is neither registered nor sent.
                    if (store.loadConfig() != null) {
                        byte[] bytes = token.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        // Only the token's hash is stored, under fcmHash, for comparison on later
                        // calls; the token itself is not written to prefs here.
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
                        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                        // Each digest byte is mapped through ValueMapper(2) and joined with no
                        // separator, prefix or suffix. A limit of -1 means the result is not
                        // truncated.
                        String hash = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ValueMapper(2));
                        DeviceKeyManager deviceKeyManager = DeviceKeyManager.INSTANCE;
                        // Holding the DeviceKeyManager lock makes the hash check and the prefs
                        // update one step for all callers that lock the same object, so two
                        // threads with the same token do not both register.
                        synchronized (deviceKeyManager) {
                            SharedPreferences prefs = store.pairingPrefs;
                            String storedHash = prefs.getString("fcmHash", "");
                            // A null stored hash is treated as empty, so the equals call that
                            // follows cannot throw.
                            if (storedHash == null) {
                                storedHash = "";
                            }
                            if (!storedHash.equals(hash) || store.getRelay().length() <= 0) {
                                // The old relay is read before the new one overwrites it, so it
                                // can be unregistered afterwards.
                                String relay = store.getRelay();
                                // If register throws, the outer catch drops the error before any
                                // prefs change, so neither relay nor hash is saved and the next
                                // call tries again.
                                String newRelay = PushRegistration.register(token);
                                prefs.edit().putString("relay", newRelay).putBoolean("pushSent", false).apply();
                                Intrinsics.checkNotNullParameter(hash, "v");
                                prefs.edit().putString("fcmHash", hash).apply();
                                if (relay.length() > 0) {
                                    try {
                                        // A failure to unregister the previous relay is ignored,
                                        // because the new relay is already saved.
                                        PushRegistration.unregister(relay);
                                    } catch (Exception unused) {
                                    }
                                }
                            } else {
                                // Token already registered with a relay: nothing to send
                                return Unit.INSTANCE;
                            }
                        }
                        // The pairing is reloaded after the locked section. If it is null, or
                        // there is no session base URL, the send is skipped but the new
                        // registration is kept.
                        Pairing pairing = store.loadConfig();
                        if (pairing != null) {
                            String sessionBaseUrl = NasClient.getSessionBaseUrl(context, pairing);
                            if (sessionBaseUrl != null) {
                                deviceKeyManager.sendPushRegistration(context, store, pairing, sessionBaseUrl);
                            }
                        }
                    }
                } catch (Exception unused2) {
                }
                return Unit.INSTANCE;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                // Only the pair's first element, the chosen mode, is used.
                kotlin.Pair pair = (kotlin.Pair) this.payload;
                ThemeMode chosen = (ThemeMode) pair.getFirst();
                ThemeMode.companion.getClass();
                // A missing appearance key gives null. That matches no entry, so the current mode
                // falls back to SYSTEM.
                String saved = settingsActivity.getSharedPreferences("look", Context.MODE_PRIVATE).getString("appearance", null);
                ThemeMode.entries.getClass();
                Iterator iterator = ThemeMode.entries.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    // saved is the argument to equals, so a null saved value simply fails to
                    // match.
                    if (((ThemeMode) next).key.equals(saved)) {
                        found = next;
                        break;
                    }
                }
                ThemeMode current = (ThemeMode) found;
                if (current == null) {
                    current = ThemeMode.SYSTEM;
                }
                // Only a change is written, and it uses commit so it reaches storage before
                // recreate reloads the activity with the new theme.
                if (chosen != current) {
                    Intrinsics.checkNotNullParameter(chosen, "a");
                    settingsActivity.getSharedPreferences("look", Context.MODE_PRIVATE).edit().putString("appearance", chosen.key).commit();
                    settingsActivity.recreate();
                }
                return Unit.INSTANCE;
        }
    }
}
