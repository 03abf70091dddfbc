package app.ixrilin;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside push relay, kept in memory: register gives a push token a relay id (the
 * same one while the token stays registered), and deliver passes a push body sent to a relay id on
 * to the token's app through Firebase Cloud Messaging as the data field "p" (base64url).
 */
public final class PushRegistration {
    /** Relay id to push token. */
    private static final Map<String, String> tokens = new HashMap<>();

    private PushRegistration() {
    }

    public static synchronized String register(String fcmToken) {
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(fcmToken)) return entry.getKey();
        }
        byte[] id = new byte[16];
        new SecureRandom().nextBytes(id);
        String relay = Base64.getUrlEncoder().withoutPadding().encodeToString(id);
        tokens.put(relay, fcmToken);
        return relay;
    }

    public static synchronized void unregister(String relay) {
        tokens.remove(relay);
    }

    /** Sends {@code body} to the app registered under {@code relay}; returns the intent that starts its messaging service. */
    public static Intent deliver(String relay, byte[] body) {
        String token;
        synchronized (PushRegistration.class) {
            token = tokens.get(relay);
        }
        if (token == null) throw new IllegalArgumentException("Unknown relay " + relay);
        return FirebaseMessaging.getInstance().deliver(token,
                Collections.singletonMap("p", Base64.getUrlEncoder().withoutPadding().encodeToString(body)));
    }
}
