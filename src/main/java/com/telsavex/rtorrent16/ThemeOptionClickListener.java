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

    public ThemeOptionClickListener(Context context, Object obj, int i) {
        this.kind = i;
        this.context = context;
        this.payload = obj;
    }

    @Override
    public final Object invoke() {
        Object obj = null;
        switch (this.kind) {
            case 1:
                EventsJob eventsJob = (EventsJob) this.context;
                JobParameters jobParameters = (JobParameters) this.payload;
                int jobCode = EventsJob.placeholderCode;
                // The queue is drained before jobFinished is reported. Passing false asks the job
                // scheduler not to reschedule the job.
                AppUtils.drainQueue(eventsJob, null);
                eventsJob.jobFinished(jobParameters, false);
                return Unit.INSTANCE;
            case 3:
                Context context = this.context;
                String token = (String) this.payload;
                try {
                    PairingStore appSettings = new PairingStore(context);
                    // Nothing is registered without a pairing config. Any exception in this branch
                    // is swallowed, and the branch still returns normally.
                    if (appSettings.loadConfig() != null) {
                        byte[] bytes = token.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        // Only a SHA-256 hash of the token is persisted, which is enough to detect
                        // a changed token.
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
                        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                        String hash = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ValueMapper(2));
                        DeviceKeyManager deviceKeyManager = DeviceKeyManager.INSTANCE;
                        // Holding the shared key manager lock keeps two concurrent token updates
                        // from both registering a relay.
                        synchronized (deviceKeyManager) {
                            SharedPreferences sharedPreferences = appSettings.pairingPrefs;
                            String string = sharedPreferences.getString("fcmHash", "");
                            if (string == null) {
                                string = "";
                            }
                            // Registration happens when the stored hash differs or no relay is
                            // saved yet. A missing hash counts as empty, so the first token always
                            // registers.
                            if (!string.equals(hash) || appSettings.getRelay().length() <= 0) {
                                // The old relay is read before it is overwritten so that it can be
                                // unregistered afterwards.
                                String relay = appSettings.getRelay();
                                String register = PushRegistration.register(token);
                                // pushSent is reset so that the new relay is reported to the NAS
                                // again.
                                sharedPreferences.edit().putString("relay", register).putBoolean("pushSent", false).apply();
                                Intrinsics.checkNotNullParameter(hash, "v");
                                sharedPreferences.edit().putString("fcmHash", hash).apply();
                                // Unregistering the previous relay is best effort, and its failure
                                // is ignored.
                                if (relay.length() > 0) {
                                    try {
                                        PushRegistration.unregister(relay);
                                    } catch (Exception unused) {
                                    }
                                }
                            } else {
                                // Token already registered with a relay: nothing to send
                                return Unit.INSTANCE;
                            }
                        }
                        // The config is reloaded after the lock is released. It is sent only when
                        // a session base URL resolves.
                        Pairing loadConfig = appSettings.loadConfig();
                        if (loadConfig != null) {
                            NasClient nasClient = NasClient.INSTANCE;
                            String sessionBaseUrl = NasClient.getSessionBaseUrl(context, loadConfig);
                            if (sessionBaseUrl != null) {
                                deviceKeyManager.sendPushRegistration(context, appSettings, loadConfig, sessionBaseUrl);
                            }
                        }
                    }
                } catch (Exception unused2) {
                }
                return Unit.INSTANCE;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                kotlin.Pair pair = (kotlin.Pair) this.payload;
                int defaultIndex = SettingsActivity.DEFAULT_INDEX;
                ThemeMode themeMode = (ThemeMode) pair.getFirst();
                ThemeMode.companion.getClass();
                String string2 = settingsActivity.getSharedPreferences("look", 0).getString("appearance", null);
                ThemeMode.entries.getClass();
                Iterator iterator = ThemeMode.entries.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    if (((ThemeMode) next).key.equals(string2)) {
                        obj = next;
                        break;
                    }
                }
                ThemeMode themeMode2 = (ThemeMode) obj;
                // A missing or unknown stored key falls back to SYSTEM.
                if (themeMode2 == null) {
                    themeMode2 = ThemeMode.SYSTEM;
                }
                // The preference is written and the activity recreated only on a real change.
                // commit() is synchronous, so the recreated activity reads the new value.
                if (themeMode != themeMode2) {
                    Intrinsics.checkNotNullParameter(themeMode, "a");
                    settingsActivity.getSharedPreferences("look", 0).edit().putString("appearance", themeMode.key).commit();
                    settingsActivity.recreate();
                }
                return Unit.INSTANCE;
        }
    }
}
