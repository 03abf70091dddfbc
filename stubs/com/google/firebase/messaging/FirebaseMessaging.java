package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging and its server side. The token is
 * random, made once per install (kept in this app's preferences) and announced to the app's
 * messaging service with a NEW_TOKEN start; deleteToken forgets it. deliver is the server's part:
 * it starts the messaging service with a MESSAGING_EVENT intent that carries the data as extras.
 */
public final class FirebaseMessaging {
    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            String token = prefs().getString("token", null);
            if (token == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
                prefs().edit().putString("token", token).commit();
                context.startService(serviceIntent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token));
            }
            return Tasks.forResult(token);
        }
    }

    public Task<Void> deleteToken() {
        synchronized (FirebaseMessaging.class) {
            prefs().edit().remove("token").commit();
        }
        return Tasks.forResult(null);
    }

    /**
     * The messaging server's delivery: starts this app's messaging service with the data when
     * {@code token} is the app's current token, and returns the intent it started.
     */
    public Intent deliver(String token, Map<String, String> data) {
        synchronized (FirebaseMessaging.class) {
            if (!token.equals(prefs().getString("token", null))) {
                throw new IllegalStateException("UNREGISTERED");
            }
        }
        Intent intent = serviceIntent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.startService(intent);
        return intent;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
    }

    /** An intent for the app's service that handles MESSAGING_EVENT, with the given action. */
    private Intent serviceIntent(String action) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service != null) {
            intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        }
        return intent.setAction(action);
    }
}
