package com.telsavex.rtorrent16;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import app.ixrilin.NetUtil;
import app.ixrilin.ServerClient;
import app.json.Json;
import app.ui.PairRequest;
import json.JsonParser;
import kotlin.collections.CollectionsKt;

/**
 * The stored pairing and the state that goes with it. One preferences file ("pairing") holds
 * the pairing (token, user, nas, addresses, lastGood, lastHost, remote, pairedAt) and every key
 * read or written through {@code prefs} / {@code pairingPrefs} (seen, cursor, place, liveAnswer,
 * liveOn, liveKey, relay, fcmHash, pushSent, the push key); unpair clears it whole. The relay
 * server's port lives in a second file ("server"), which unpair leaves alone.
 */
public final class PairingStore {
    public final Context context;
    public final SharedPreferences pairingPrefs;
    /** The same file as {@link #pairingPrefs}. */
    public final SharedPreferences prefs;
    public final SharedPreferences serverPrefs;

    public PairingStore(Context context) {
        this.context = context;
        this.pairingPrefs = context.getSharedPreferences("pairing", Context.MODE_PRIVATE);
        this.prefs = pairingPrefs;
        this.serverPrefs = context.getSharedPreferences("server", Context.MODE_PRIVATE);
    }

    /** The stored pairing, or null when this phone is not paired. */
    public Pairing loadConfig() {
        String token = pairingPrefs.getString("token", null);
        if (token == null) {
            return null;
        }
        return new Pairing(token, pairingPrefs.getString("user", ""), pairingPrefs.getString("nas", ""),
                decodeAddresses(pairingPrefs.getString("addresses", "[]")), pairingPrefs.getString("lastGood", null),
                decodeRemote(pairingPrefs.getString("remote", null)), pairingPrefs.getString("lastHost", null));
    }

    /** Stores a new pairing; the relay host, pushSent and the old remote go, pairedAt is now. */
    public void savePairing(String token, String user, String nas, List addresses, String lastGood, PairRequest remote) {
        pairingPrefs.edit()
                .putString("token", token)
                .putString("user", user)
                .putString("nas", nas)
                .putString("addresses", encodeAddresses(addresses))
                .putString("lastGood", lastGood)
                .putString("remote", remote != null ? encodeRemote(remote) : null)
                .remove("lastHost")
                .putLong("pairedAt", System.currentTimeMillis())
                .putBoolean("pushSent", false)
                .commit();
    }

    /** The direct URL that answered; a non-empty address list from the NAS replaces the stored one. */
    public void updateLastGood(String url, List addresses) {
        SharedPreferences.Editor editor = pairingPrefs.edit().putString("lastGood", url);
        if (!addresses.isEmpty()) {
            editor.putString("addresses", encodeAddresses(addresses));
        }
        editor.apply();
    }

    /** Keeps a signed remote record from the NAS, so that the next pairing's remote is it. */
    public void mergeRemote(PairRequest remote) {
        pairingPrefs.edit().putString("remote", encodeRemote(remote)).apply();
    }

    /**
     * Replaces the stored remote's address list with a pushed one, when it is signed by the stored
     * remote's signing key; returns whether it was stored.
     */
    public synchronized boolean saveAddresses(String list, String sig) {
        String stored = pairingPrefs.getString("remote", null);
        if (stored == null) {
            return false;
        }
        Map<String, Object> remote = JsonParser.parse(stored);
        byte[] sign = NetUtil.base64UrlDecode((String) remote.get("sign"));
        if (sign == null || NetUtil.parseSignedAnnouncement(sign, list, sig) == null) {
            return false;
        }
        pairingPrefs.edit().putString("remote", remoteJson((String) remote.get("cert"), (String) remote.get("sign"), list, sig)).apply();
        return true;
    }

    public void setLiveAnswer(String answer) {
        prefs.edit().putString("liveAnswer", answer).apply();
    }

    /** The push relay id this phone's token is registered under, "" when none. */
    public String getRelay() {
        String relay = pairingPrefs.getString("relay", "");
        return relay != null ? relay : "";
    }

    public void markPushSent() {
        pairingPrefs.edit().putBoolean("pushSent", true).apply();
    }

    /** Registers a new push token: the work of ActionFunction kind 0, off the caller's thread. */
    public void updatePushToken(String token) {
        new ActionFunction(0, context).invoke(token);
    }

    /** The stored Web Push keys, or null when none was made yet. */
    public PushKey pushKeys() {
        String pub = pairingPrefs.getString("pushPublic", null);
        String priv = pairingPrefs.getString("pushPrivate", null);
        String auth = pairingPrefs.getString("pushAuth", null);
        if (pub == null || priv == null || auth == null) {
            return null;
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        return new PushKey(decoder.decode(pub), decoder.decode(priv), decoder.decode(auth));
    }

    /** The Web Push keys (a P-256 key pair and a 16-byte auth secret), made once. */
    public PushKey getOrCreatePushKey() {
        synchronized (PairingStore.class) {
            PushKey stored = pushKeys();
            if (stored != null) {
                return stored;
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair pair = generator.generateKeyPair();
                byte[] auth = new byte[16];
                new SecureRandom().nextBytes(auth);
                PushKey made = new PushKey(PushKey.rawPoint((ECPublicKey) pair.getPublic()), pair.getPrivate().getEncoded(), auth);
                Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
                pairingPrefs.edit()
                        .putString("pushPublic", encoder.encodeToString(made.publicKey))
                        .putString("pushPrivate", encoder.encodeToString(made.privateKey))
                        .putString("pushAuth", encoder.encodeToString(made.auth))
                        .commit();
                return made;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A JSON array of {"url","pin"} objects. */
    public static String encodeAddresses(List addresses) {
        return CollectionsKt.joinToString(addresses, ",", "[", "]", -1, "...", new ValueMapper(3));
    }

    static ArrayList decodeAddresses(String text) {
        try {
            return ServerClient.parseAddresses(JsonParser.parse("{\"addresses\":" + text + "}"));
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    static String encodeRemote(PairRequest remote) {
        return remoteJson(NetUtil.base64UrlEncode(remote.cert), NetUtil.base64UrlEncode(remote.sign), remote.list,
                NetUtil.base64UrlEncode(remote.sig));
    }

    /** The signed remote as the NAS sends it: {"cert","sign","list","sig"}, bytes in base64url. */
    static String remoteJson(String cert, String sign, String list, String sig) {
        return "{\"cert\":" + Json.quote(cert) + ",\"sign\":" + Json.quote(sign) + ",\"list\":" + Json.quote(list)
                + ",\"sig\":" + Json.quote(sig) + "}";
    }

    /** The stored remote, read back as the NAS's reply is read (checked again); null when absent or bad. */
    static PairRequest decodeRemote(String text) {
        if (text == null) {
            return null;
        }
        try {
            return ServerClient.parseSignedRemote(JsonParser.parse(text));
        } catch (Exception e) {
            return null;
        }
    }

    /** Text kept in the preferences in a form that is not read at a glance: Base64 of its UTF-8. */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The reverse of {@link #encode}; throws IllegalArgumentException on text it did not make. */
    public static String decode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /**
     * Web Push keys: {@code publicKey} is the uncompressed P-256 point (65 bytes, the NAS's
     * p256dh), {@code privateKey} its PKCS#8 private key (kept on the phone), {@code auth} the
     * 16-byte auth secret.
     */
    public static final class PushKey {
        public final byte[] publicKey;
        public final byte[] privateKey;
        public final byte[] auth;

        public PushKey(byte[] publicKey, byte[] privateKey, byte[] auth) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
            this.auth = auth;
        }

        /** 0x04 || X || Y, each coordinate as 32 bytes. */
        static byte[] rawPoint(ECPublicKey key) {
            byte[] out = new byte[65];
            out[0] = 4;
            copyUnsigned(key.getW().getAffineX().toByteArray(), out, 1);
            copyUnsigned(key.getW().getAffineY().toByteArray(), out, 33);
            return out;
        }

        private static void copyUnsigned(byte[] value, byte[] out, int at) {
            int skip = value.length > 32 ? value.length - 32 : 0;
            System.arraycopy(value, skip, out, at + 32 - (value.length - skip), value.length - skip);
        }
    }
}
