/*
 * Receives Firebase data messages, decrypts the single field "p" with the stored push keys, and
 * routes the JSON to one of three handlers tried in order. A signed address list is saved, a
 * live-control message updates or clears the live notification, and anything else is tried as a
 * shared event notification. Nothing is processed unless a pairing is stored and decryption
 * succeeds, and each parser parses the JSON text afresh. onNewToken hands a refreshed token to a
 * background thread.
 */
package com.telsavex.rtorrent16;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ixrilin.SignedText;
import app.ixrilin.Event;
import app.ixrilin.LiveMessage;
import app.ixrilin.LiveOptions;
import app.ixrilin.StatusCodec;
import app.ixrilin.LiveState;
import app.ixrilin.WebPushCrypto;
import json.JsonParser;
import app.live.LiveNotifier;
import app.util2.AppUtils;
import app.util.CommonUtilsKt;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.text.Charsets;
import kotlin.concurrent.ThreadsKt;

/** Handles Firebase data messages: address lists, live control and shared events. */
public final class MessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Use the app's language override.
        NasClient.applyLanguage(this);

        // Every push travels as one encrypted data field "p".
        Map<String, String> data = new HashMap<>(message.getData());
        // A message without "p" skips every branch, and the method ends without effect.
        String encrypted = data.get("p");
        if (encrypted != null) {
            PairingStore store = new PairingStore(this);
            Pairing paired = store.loadConfig();
            if (paired != null) {
                String json = null;
                try {
                    // The field uses the URL-safe Base64 alphabet. A bad Base64 character throws
                    // IllegalArgumentException, which is caught below like a decryption failure
                    // and leaves json null, so the message is dropped.
                    byte[] blob = WebPushCrypto.decrypt(
                            Base64.getUrlDecoder().decode(encrypted), store.pushKeys());
                    json = new String(blob, Charsets.UTF_8);
                } catch (Exception ignored) {
                    // Not decryptable with the stored keys — drop.
                }
                if (json == null) return;
                // An address list replaces the stored one silently.
                SignedText list = parseAddressList(json);
                // This check comes first, so a payload of type "addresses" never reaches the live
                // or event parsers, and the return skips every later branch.
                if (list != null) {
                    store.saveAddresses(
                            list.list, list.signature);
                    return;
                }
                // Live-control command.
                LiveMessage live = parseLive(json);
                if (live != null) {
                    LiveState state = live.state;
                    // endsAt is compared in whole seconds. With endsAt 100 and the clock at 99,999
                    // ms (99 s), an "end" carrying that state is not yet due, so it falls to the
                    // next branch and is saved like an update. With a missing state, or with
                    // endsAt 99, the notification clears at once.
                    if (live.event.equals("end") && (state == null || state.endsAt <= System.currentTimeMillis() / 1000)) {
                        LiveNotifier.clear(this);
                    } else if (state != null) {
                        ArrayList liveSlots = live.slots;
                        LiveOptions liveOptions = live.options;
                        LiveNotifier liveNotifier = LiveNotifier.INSTANCE;
                        // A null result ends handling of this message. Otherwise the notification
                        // is refreshed from the saved state before any network call, and the
                        // Boolean decides whether the extra fetch runs.
                        Boolean unfinished = liveNotifier.saveState(this, state, liveSlots, liveOptions, false);
                        if (unfinished != null) {
                            LiveNotifier.refresh(this);
                            // Without a session base URL there is nothing to fetch from, so the
                            // refresh above stands alone.
                            String baseUrl = NasClient.getSessionBaseUrl(this, paired);
                            if (baseUrl != null) {
                                boolean fetched = false;
                                // The address walk runs only on a true result. If it throws,
                                // fetched stays false and the sync alone decides the second
                                // notifyChanged.
                                if (unfinished) {
                                    try {
                                        liveNotifier.applyAnswer(this, NasClient.api.fetchLive(
                                                baseUrl, paired.buildAddressList(), paired.token));
                                        fetched = true;
                                    } catch (Exception ignored) {
                                    }
                                }
                                // The sync always runs; either it or the snapshot above refreshes.
                                if (LiveNotifier.cachePictures(this, paired, baseUrl) || fetched) {
                                    LiveNotifier.refresh(this);
                                }
                            }
                        }
                    }
                } else {
                    // Otherwise, a shared event.
                    Event event = null;
                    try {
                        // Any parse failure leaves event null, and the message is dropped
                        // silently.
                        event = AppUtils.parseEvent(JsonParser.parse(json));
                    } catch (Exception ignored) {
                    }
                    if (event != null) {
                        NotificationHelper.showEventNotification(this, store, paired,
                                NasClient.getSessionBaseUrl(this, paired), event, "push");
                        return;
                    }
                }
            }
            return;
        }
    }

    /** Reads an {"type":"addresses","list":...,"sig":...} payload, or null. */
    private static SignedText parseAddressList(String json) {
        Map map;
        try {
            map = JsonParser.parse(json);
        } catch (Exception e) {
            return null;
        }
        // Matching is exact and case-sensitive, and a missing "type" also yields null.
        if (!"addresses".equals(map.get("type"))) return null;
        Object list = map.get("list");
        // Both list and sig must be strings. A number or nested object rejects the whole payload
        // rather than being converted.
        if (!(list instanceof String)) return null;
        Object sig = map.get("sig");
        if (!(sig instanceof String)) return null;
        return new SignedText((String) list, (String) sig);
    }

    /** Reads a version 1 {"type":"live"} payload with a known event, or null. */
    private static LiveMessage parseLive(String json) {
        Map map;
        try {
            map = JsonParser.parse(json);
        } catch (Exception e) {
            return null;
        }
        if (!"live".equals(map.get("type"))) return null;
        Double version = StatusCodec.asDouble(map.get("v"));
        // Only version 1 is accepted, so asDouble must yield exactly 1.0. A missing or non-numeric
        // "v" returns null.
        if (version == null || version.doubleValue() != 1.0) return null;
        Object event = map.get("event");
        if (!(event instanceof String)
                || !CommonUtilsKt.listOf(new String[]{"start", "update", "end"}).contains(event)) {
            return null;
        }
        Object state = map.get("state");
        // state and slots are optional: a value of the wrong shape is passed to the codec as null.
        // If the result is a null state, onMessageReceived treats an "end" as immediate and
        // ignores other events.
        LiveState liveState = StatusCodec.parseState(state instanceof Map ? (Map) state : null);
        Object slots = map.get("slots");
        ArrayList liveSlots = StatusCodec.parseItems(slots instanceof List ? (List) slots : null);
        // Options are read from the top-level map itself, not from a nested object.
        LiveOptions liveOptions = StatusCodec.parseOptions(map);
        return new LiveMessage((String) event, liveState, liveSlots, liveOptions);
    }

    @Override
    public final void onNewToken(String token) {
        Context context = getApplicationContext();
        NasClient.applyLanguage(context);
        // Kotlin's thread(start = true, isDaemon = false, ...) runs the worker at once on a new
        // non-daemon thread, off the service's calling thread. The application context is passed
        // so the worker does not hold on to the service.
        ThreadsKt.thread(true, false, null, null, -1, new ThemeOptionClickListener(context, token, 3));
    }
}
