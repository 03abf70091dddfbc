/*
 * Process-wide state for the local relay server and the phone connection it uses. getServer lazily
 * starts a single RelayServer, saves its port and points NasClient.api at it with a cookie
 * carrying the random secret. loadCredential builds a RelayConnector and caches it, keyed by the
 * paired device's certificate and pin. The server's SocketOpener reads endpoint and phoneKey at
 * each call, so connections fail until both are set. Both methods are synchronized on the
 * instance.
 */
package com.telsavex.rtorrent16;

import android.content.Context;
import android.os.Build;

import java.security.SecureRandom;

import app.ixrilin.AddressList;
import app.ixrilin.Endpoint;
import app.ixrilin.NetUtil;
import app.ixrilin.RelayConnector;
import app.ixrilin.RelayServer;
import app.ixrilin.ServerClient;
import app.ui.PairRequest;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class PushState {
    public static volatile Endpoint endpoint;
    public static volatile RelayConnector phoneKey;
    public static RelayServer server;
    public static volatile PanelAction pendingAction;
    public static final PushState instance = new PushState();
    public static final String secret;
    public static String cachedKey;

    static {
        Regex pattern = NetUtil.PIN_CHECKER;
        // 16 SecureRandom bytes, base64url-encoded once at class load, form the secret shared by
        // the relay server, the API cookie and the WebView cookie.
        byte[] secretBytes = new byte[16];
        new SecureRandom().nextBytes(secretBytes);
        secret = NetUtil.base64UrlEncode(secretBytes);
        cachedKey = "";
    }

    public final synchronized RelayServer getServer(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        RelayServer existing = server;
        // Later calls return the same server, and the synchronized method keeps two callers from
        // starting two servers.
        if (existing != null) {
            return existing;
        }
        PairingStore store = new PairingStore(context);
        // SocketOpener is bound to this instance and builds each outgoing socket from the current
        // endpoint and phoneKey.
        RelayServer relayServer = new RelayServer(secret, new SocketOpener(0, this, PushState.class, "open", "open()Ljava/net/Socket;", 0), new ValueMapper(1));
        int savedPort = store.serverPrefs.getInt("port", 0);
        Integer preferredPort = savedPort;
        // A stored port of 0 (absent) or below counts as no preference, so a random port is used.
        if (savedPort <= 0) {
            preferredPort = null;
        }
        // Reuse the saved port, or pick a random one in 20000..31999
        int port = relayServer.start(preferredPort != null ? preferredPort.intValue() : new SecureRandom().nextInt(12000) + 20000);
        // The port returned by start is written back only when it differs from the stored one, so
        // later launches request it first.
        if (port != store.serverPrefs.getInt("port", 0)) {
            store.serverPrefs.edit().putInt("port", port).apply();
        }
        ServerClient api = NasClient.api;
        String address = relayServer.localUrl();
        api.getClass();
        // From here on, every NasClient.api request goes to the local relay URL and carries the
        // secret as its rt16relay cookie.
        api.host = address;
        api.cookie = "rt16relay=".concat(secret);
        server = relayServer;
        return relayServer;
    }

    public final synchronized RelayConnector loadCredential(Pairing pairing) {
        Intrinsics.checkNotNullParameter(pairing, "p");
        int sdk = Build.VERSION.SDK_INT;
        // Below Android 10 (API 29) no connector is built and null is returned.
        if (sdk < Build.VERSION_CODES.Q) {
            return null;
        }
        PairRequest remote = pairing.remote;
        if (remote == null) {
            return null;
        }
        Regex pattern = NetUtil.PIN_CHECKER;
        // The cache key joins the encoded certificate and the pin with '|', so a change in either
        // one rebuilds the connector. An equal key with a null phoneKey also rebuilds it.
        String key = NetUtil.base64UrlEncode(remote.cert) + "|" + remote.addresses.pin;
        if (Intrinsics.areEqual(key, cachedKey)) {
            RelayConnector current = phoneKey;
            if (current != null) {
                return current;
            }
        }
        app.ixrilin.DeviceKeyManager credentials = DeviceKeyManager.getCredentials(remote.cert);
        // When there are no credentials for this certificate, null is returned and the cache is
        // left unchanged.
        if (credentials == null) {
            return null;
        }
        // The third argument is always true here, because lower SDK levels returned earlier.
        // phoneKey is set before cachedKey.
        RelayConnector relayConnector = phoneKey = new RelayConnector(credentials, remote.addresses.pin, sdk >= Build.VERSION_CODES.Q);
        cachedKey = key;
        return relayConnector;
    }
}
