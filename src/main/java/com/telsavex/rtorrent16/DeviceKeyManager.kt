/*
 * Keeps an EC P-256 signing key in the Android keystore under the alias "rt16-device", and also
 * handles app start-up and unpairing. obtainDeviceKey reuses an existing key or generates one,
 * trying StrongBox first where available and then the TEE. A new key is kept only after
 * selfTestSigning verifies a signature made with it, and the chosen backing is recorded in the
 * "device-key" preferences, which getKeySecurityLevel reads on older Android versions. init sets
 * up channels, the periodic job 1601 and the push key; unpair tears that state down, and
 * sendPushRegistration calls unpair when the core reports an UNPAIRED failure.
 */
package com.telsavex.rtorrent16

import a1.KeyBundle
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.webkit.WebResourceResponse
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.io.ByteArrayInputStream
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import app.ixrilin.PairingException
import app.ixrilin.PairingFailure
import app.ixrilin.DeviceKeyManager as TaintedResource
import app.live.LiveNotifier
import kotlin.concurrent.thread

/**
 * No KeyStore is cached: every method loads the keystore again, so each one sees entries that the
 * others created or deleted.
 */
object DeviceKeyManager {

    /** Generates the P-256 signing key "rt16-device" in the Android keystore, backed by StrongBox when [strongBox]. */
    fun createDeviceKey(strongBox: Boolean) {
        // DIGEST_NONE must be authorised because selfTestSigning signs with NONEwithECDSA, and the
        // keystore rejects a digest the key was not granted.
        val builder = KeyGenParameterSpec.Builder(
            "rt16-device",
            KeyProperties.PURPOSE_SIGN
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_NONE, KeyProperties.DIGEST_SHA256)
        // The StrongBox request is only made from API 28 (P) on; otherwise the keystore picks the
        // backing.
        if (strongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ApiCompat.setStrongBoxBacked(builder)
        }
        // The returned pair is dropped, because later calls look the key up again by alias.
        val keyPairGenerator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore")
        keyPairGenerator.initialize(builder.build())
        keyPairGenerator.generateKeyPair()
    }

    /**
     * Loads (generates on first use) the device key and returns its
     * public key as a [KeyBundle], or null when no key could be made.
     */
    @Synchronized
    fun obtainDeviceKey(context: Context): KeyBundle? {
        // A certificate under the alias means a key already exists, so it is reused without being
        // generated or self-tested again.
        var pubBytes: ByteArray? = getPublicKeyEncoded()

        var result: KeyBundle? = null

        if (pubBytes != null) {
            result = KeyBundle(4, pubBytes, getKeySecurityLevel(context))
        } else {
            // Example: on an API 30 phone with StrongBox, the loop tries true and then false; if
            // StrongBox generation or the self-test throws, the entry is deleted and the TEE is
            // tried next.
            val strongBoxChoices = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && context.packageManager.hasSystemFeature("android.hardware.strongbox_keystore")
            ) {
                listOf(true, false)
            } else {
                listOf(false)
            }

            for (strongBox in strongBoxChoices) {
                try {
                    createDeviceKey(strongBox)
                    selfTestSigning()
                    // The flag is written only after the self-test passes, so a key that failed
                    // never gets a backing recorded.
                    context.getSharedPreferences("device-key", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("strongbox", strongBox)
                        .apply()
                    // If this !! throws, the catch deletes the entry and the loop moves on to the
                    // next choice.
                    pubBytes = getPublicKeyEncoded()!!
                    result = KeyBundle(4, pubBytes, getKeySecurityLevel(context))
                    break
                } catch (exception: Exception) {
                    val locationName = if (strongBox) "in StrongBox" else "in the TEE"
                    android.util.Log.w("Rtorrent16", "device key ${locationName} did not work: ${exception.javaClass.simpleName}")
                    // Removing the failed entry makes the next attempt start with no key; if the
                    // deletion itself fails, that failure is ignored.
                    try {
                        val keyStore = KeyStore.getInstance("AndroidKeyStore")
                        keyStore.load(null)
                        keyStore.deleteEntry("rt16-device")
                    } catch (_: Exception) {}
                }
            }
        }

        // This is null when every choice threw.
        return result
    }

    /** The device's private key, or null when there is none. */
    fun getPrivateKey(): PrivateKey? =
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // The null password is because keystore entries have none; an entry that is not a
            // private key gives null through the safe cast.
            keyStore.getKey("rt16-device", null) as? PrivateKey
        } catch (_: Exception) {
            null
        }

    /**
     * Returns the X.509 SubjectPublicKeyInfo encoding, the same form that selfTestSigning feeds to
     * X509EncodedKeySpec and that getCredentials compares against.
     */
    fun getPublicKeyEncoded(): ByteArray? =
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            keyStore.getCertificate("rt16-device")?.publicKey?.encoded
        } catch (_: Exception) {
            null
        }

    /** Signs a random nonce with the device key and verifies it with the stored public key. */
    fun selfTestSigning() {
        // NONEwithECDSA treats the 32 random bytes as an already computed digest, which matches
        // the length of a SHA-256 hash.
        val nonce = ByteArray(32).apply { SecureRandom().nextBytes(this) }
        val sig = Signature.getInstance("NONEwithECDSA").run {
            initSign(getPrivateKey()!!)
            update(nonce)
            sign()
        }
        // Verification goes through a default-provider EC key rebuilt from the certificate, so the
        // keystore signature is checked against the stored public key.
        val pub = KeyFactory.getInstance("EC")
            .generatePublic(X509EncodedKeySpec(getPublicKeyEncoded()!!))
        val verify = Signature.getInstance("NONEwithECDSA")
        verify.initVerify(pub)
        verify.update(nonce)
        // Any failure here throws, including a missing key or certificate hit by !!, and
        // obtainDeviceKey takes that as an unusable backing.
        if (!verify.verify(sig)) throw IllegalStateException("the test signature does not verify")
    }

    /** Where the device key is kept: strongbox / tee / software. */
    fun getKeySecurityLevel(context: Context): String {
        val key = getPrivateKey() ?: return "software"
        try {
            val info = KeyFactory.getInstance(key.algorithm, "AndroidKeyStore")
                .getKeySpec(key, KeyInfo::class.java)
            // From API 31 (S) on, KeyInfo reports the level directly, and UNKNOWN_SECURE is
            // counted as tee.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return when (info.securityLevel) {
                    KeyProperties.SECURITY_LEVEL_STRONGBOX -> "strongbox"
                    KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT,
                    KeyProperties.SECURITY_LEVEL_UNKNOWN_SECURE -> "tee"
                    else -> "software"
                }
            }
            // Before S, isInsideSecureHardware cannot tell StrongBox from the TEE, so the
            // preference written by obtainDeviceKey decides; if the flag is unset, the result is
            // tee.
            return when {
                !info.isInsideSecureHardware -> "software"
                context.getSharedPreferences("device-key", Context.MODE_PRIVATE)
                    .getBoolean("strongbox", false) -> "strongbox"
                else -> "tee"
            }
        } catch (_: Exception) {}
        // Any failure while reading KeyInfo also ends here.
        return "software"
    }

    /**
     * Returns null when there is no key, when the bytes are not an X.509 certificate, or when the
     * certificate holds a different public key; only a matching certificate is wrapped with the
     * private key in a TaintedResource.
     */
    @JvmStatic
    fun getCredentials(bytes: ByteArray): TaintedResource? {
        val key = getPrivateKey() ?: return null
        val certificate = try {
            CertificateFactory.getInstance("X.509").generateCertificate(bytes.inputStream()) as X509Certificate
        } catch (_: Exception) {
            return null
        }
        val ownPublicKey = getPublicKeyEncoded() ?: return null
        // contentEquals compares the bytes, whereas == on arrays would compare identity.
        return if (certificate.publicKey.encoded.contentEquals(ownPublicKey)) {
            TaintedResource(key, arrayOf(certificate))
        } else null
    }

    /**
     * Unpairs this phone: stops the events job, clears the live state,
     * drops the Firebase token and erases the stored pairing and the
     * cached relay state.
     */
    @JvmStatic
    fun unpair(context: Context, store: PairingStore) {
        // The relay is read before pairingPrefs is cleared below, so DispatchAction still gets the
        // old value; an empty relay skips it.
        val currentRelay = store.relay
        if (currentRelay.length > 0) {
            // It runs on a new thread, so unpair does not wait for it.
            thread { DispatchAction(2, currentRelay).invoke() }
        }
        // 1601 is the id of the periodic events job that init schedules.
        context.getSystemService(android.app.job.JobScheduler::class.java)!!.cancel(1601)
        LiveNotifier.clear(context)
        if (hasPushRegistrations(context)) try {
            FirebaseMessaging.getInstance().deleteToken()
        } catch (_: Exception) {}
        store.pairingPrefs.edit().clear().apply()
        // The three relay fields are reset together while holding the PushState lock, so no
        // reader sees a mix of old and new values.
        synchronized(PushState.instance) {
            PushState.endpoint = null
            PushState.phoneKey = null
            PushState.cachedKey = ""
        }
    }

    /**
     * False when no Firebase app is set up or the lookup throws; both FirebaseMessaging calls in
     * this object are guarded by it.
     */
    fun hasPushRegistrations(context: Context): Boolean = try {
        !FirebaseApp.getApps(context).isEmpty()
    } catch (_: Exception) {
        false
    }

    /** Sets the app up at start: language, notification channels, the events job, the push key and the Firebase token. */
    @JvmStatic
    fun init(context: Context) {
        val appContext = context.applicationContext

        NasClient.applyLanguage(appContext)

        NotificationHelper.createChannels(appContext)
        // Low importance and private lockscreen visibility keep the "live" channel quiet and hide
        // its content on a locked screen.
        val manager = appContext.getSystemService(NotificationManager::class.java)!!
        val channel = NotificationChannel(
            "live",
            appContext.getString(R.string.live_channel),
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = appContext.getString(R.string.live_channel_about)
        channel.setShowBadge(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        manager.createNotificationChannel(channel)
        val jobScheduler = appContext.getSystemService(android.app.job.JobScheduler::class.java)!!
        // Scheduling only when no job 1601 is pending keeps repeated start-ups from restarting the
        // period; 900_000 ms is 15 minutes.
        if (jobScheduler.getPendingJob(1601) == null) jobScheduler.schedule(
            android.app.job.JobInfo.Builder(1601, android.content.ComponentName(appContext, EventsJob::class.java))
                .setPeriodic(900_000)
                .setRequiredNetworkType(android.app.job.JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build()
        )
        appContext.let {
            // Creating the push key at start means sendPushRegistration finds one later; the token
            // arrives asynchronously and is saved through a new PairingStore.
            PairingStore(it).getOrCreatePushKey()
            if (hasPushRegistrations(appContext)) try {
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    PairingStore(appContext).updatePushToken(token)
                }
            } catch (_: Exception) {}
        }
    }

    /** Sends the push registration to the core once; skipped after `pushSent` is set. */
    @Synchronized
    fun sendPushRegistration(
        context: Context,
        pairingStore: PairingStore,
        pairing: Pairing,
        address: String
    ) {
        // pushSent lives in pairingPrefs, which unpair clears, so a new pairing registers again;
        // @Synchronized shares the object's lock with obtainDeviceKey.
        if (pairingStore.pairingPrefs.getBoolean("pushSent", false)) return
        val pushKey = pairingStore.getOrCreatePushKey()
        val currentRelay = pairingStore.relay
        try {
            // The push public key and auth secret are sent as URL-safe base64 without padding.
            NasClient.api.registerPush(address, pairing.buildAddressList(), pairing.token, Base64.getUrlEncoder().withoutPadding().encodeToString(pushKey.publicKey), Base64.getUrlEncoder().withoutPadding().encodeToString(pushKey.auth), currentRelay)
            // If the relay changed while the request ran, the flag stays unset so the registration
            // is repeated with the new relay.
            if (pairingStore.relay == currentRelay) {
                pairingStore.markPushSent()
            }
        } catch (exception: PairingException) {
            // Only UNPAIRED leads to unpairing; other errors are ignored, and because pushSent
            // stays false, a later call tries again.
            if (exception.kind == PairingFailure.UNPAIRED) {
                unpair(context = context, store = pairingStore)
            }
        } catch (_: Exception) {}
    }

    /** An empty plain-text 404 response. */
    fun notFoundResponse(): WebResourceResponse = WebResourceResponse(
        "text/plain", "utf-8", 404, "Not Found",
        emptyMap(),
        ByteArrayInputStream(byteArrayOf())
    )
}
