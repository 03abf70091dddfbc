/*
 * Tests of push registration and of incoming push messages against a paired NasServer, on which
 * each test first adds one magnet torrent. Firebase token changes and push messages reach
 * MessagingService only as started services, which runService builds and runs by hand, so each
 * step that should reach the app is followed by one runService. newToken waits until the new token
 * has been sent and the stored relay address has changed, and push has the NAS encrypt a JSON
 * message and delivers it to that relay address. The checks read what the NAS received and the
 * notifications that were posted.
 */
package com.telsavex.rtorrent16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import app.ixrilin.PushRegistration;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import java.util.Base64;
import java.util.List;
import nas.NasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14 and J15: push messages and a new push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private NasServer nas;
    private PairingStore store;

    @Before
    public void pairWithADownload() throws Exception {
        nas = NasServer.start(0, null);
        // The magnet's 40-character info hash and its dn name give the download whose parsed title
        // the live tile shows later.
        NasClient.addTorrents(app, TestNas.pair(app, nas), List.of(), List.of("magnet:?xt=urn:btih:" + "12".repeat(20) + "&dn=Some.Film.2019.1080p&xl=900000000"));
        store = new PairingStore(app);
        FirebaseApp.getApps(app);
    }

    @After
    public void stop() {
        nas.stop();
    }

    /** Runs the messaging service for the next start the Firebase stand-in made. */
    private void runService() {
        // Takes the next queued started service, so each call needs a start that has not yet been
        // consumed.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MessagingService.class, start).create().startCommand(0, 1);
    }

    private String newToken() throws Exception {
        String before = store.getRelay();
        FirebaseMessaging.getInstance().getToken();
        runService();
        // Both conditions are needed: pushSent alone may already be true from an earlier token,
        // and the relay only changes once the new token is registered.
        Screens.await(() -> store.pairingPrefs.getBoolean("pushSent", false) && !store.getRelay().equals(before));
        return store.getRelay();
    }

    private void push(String json) throws Exception {
        // encryptPush returns base64url text; the decoded bytes are what the relay would carry.
        PushRegistration.deliver(store.getRelay(), Base64.getUrlDecoder().decode(nas.encryptPush(json)));
        runService();
    }

    @Test
    public void theTokenGoesToTheRelayAndTheNasAndAgainWhenItChanges() throws Exception {
        DeviceKeyManager.init(app);
        Screens.await(() -> store.pairingPrefs.getBoolean("pushSent", false));
        String relay = store.getRelay();
        PairingStore.PushKey keys = store.pushKeys();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The NAS received the phone's public key and auth secret, base64url-encoded without
        // padding, together with the relay address.
        assertArrayEquals(new String[]{b64.encodeToString(keys.publicKey), b64.encodeToString(keys.auth), relay}, nas.pushKeys());
        assertEquals(64, store.pairingPrefs.getString("fcmHash", "").length());

        // Services started so far are cleared so that runService picks up the one started by the
        // token change.
        shadowOf(app).clearStartedServices();
        FirebaseMessaging.getInstance().deleteToken();
        String next = newToken();
        assertNotEquals(relay, next);
        assertEquals(next, nas.pushKeys()[2]);
    }

    @Test
    public void pushesUpdateTheLiveTileAndShowEventsButNotWhatDoesNotDecrypt() throws Exception {
        newToken();
        Pairing pairing = store.loadConfig();
        NasClient.api.setLive(nas.baseUrl(), pairing.buildAddressList(), pairing.token, true, "key");
        // Without its slots the tile fetches them from the NAS.
        push(nas.livePayload("start").replaceFirst("\"slots\":\\[.*?],\"names\"", "\"slots\":[],\"names\""));
        Notification tile = shadowOf(manager).getNotification("live", 939);
        // The tile title comes from the magnet's dn name, "Some.Film.2019.1080p", shown as "Some
        // Film (2019)".
        assertEquals("Some Film (2019)", tile.extras.getString(Notification.EXTRA_TITLE));
        push(nas.livePayload("end"));
        // The "end" payload removes the live tile.
        assertNull(shadowOf(manager).getNotification("live", 939));

        push(nas.events().get(0));
        // An event notification is posted under its event id as tag, with that id's hashCode as
        // id, on the ev_added channel.
        assertEquals("ev_added", shadowOf(manager).getNotification("e1", "e1".hashCode()).getChannelId());

        byte[] forged = Base64.getUrlDecoder().decode(nas.encryptPush(nas.events().get(0).replace("e1", "e9")));
        // Flipping one bit of the last byte makes the message fail to decrypt, so it must post
        // nothing.
        forged[forged.length - 1] ^= 1;
        PushRegistration.deliver(store.getRelay(), forged);
        runService();
        push("{\"type\":\"addresses\",\"list\":\"{}\",\"sig\":\"x\"}");
        // The forged message and the addresses message with a bad signature add nothing, so only
        // the e1 event remains.
        assertEquals(1, shadowOf(manager).size());
    }
}
