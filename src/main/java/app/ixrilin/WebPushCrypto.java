package app.ixrilin;

import com.telsavex.rtorrent16.PairingStore;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Web Push message decryption (RFC 8291 over the aes128gcm content coding of RFC 8188) with the
 * phone's push keys: the NAS encrypts for the p256dh key and auth secret it was sent.
 */
public final class WebPushCrypto {
    /** secp256r1, for the sender's raw public key in the header. */
    private static final LazyValue curve = new LazyValue(1);

    private WebPushCrypto() {
    }

    /**
     * The plaintext of an aes128gcm body: salt (16) | record size (4) | key id length (1) | key id
     * (the sender's 65-byte public key) | records. Throws when the keys are missing or any record
     * fails to authenticate.
     */
    public static byte[] decrypt(byte[] body, PairingStore.PushKey keys) throws GeneralSecurityException {
        if (keys == null) {
            throw new GeneralSecurityException("no push keys");
        }
        if (body.length < 21) {
            throw new GeneralSecurityException("short header");
        }
        ByteBuffer in = ByteBuffer.wrap(body);
        byte[] salt = new byte[16];
        in.get(salt);
        long recordSize = in.getInt() & 0xFFFFFFFFL;
        int idLength = in.get() & 0xFF;
        if (recordSize < 18 || idLength != 65 || in.remaining() < idLength) {
            throw new GeneralSecurityException("bad header");
        }
        byte[] senderKey = new byte[idLength];
        in.get(senderKey);

        ECParameterSpec spec = (ECParameterSpec) curve.invoke();
        KeyFactory factory = KeyFactory.getInstance("EC");
        PrivateKey own = factory.generatePrivate(new PKCS8EncodedKeySpec(keys.privateKey));
        PublicKey sender = factory.generatePublic(new ECPublicKeySpec(point(senderKey), spec));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(sender, true);
        byte[] shared = agreement.generateSecret();

        // RFC 8291 section 3.4: the auth secret and both public keys go into the input key.
        byte[] keyInfo = concat("WebPush: info\0".getBytes(StandardCharsets.US_ASCII), keys.publicKey, senderKey);
        byte[] ikm = expand(hmac(keys.auth, shared), keyInfo, 32);
        byte[] prk = hmac(salt, ikm);
        byte[] cek = expand(prk, "Content-Encoding: aes128gcm\0".getBytes(StandardCharsets.US_ASCII), 16);
        byte[] nonce = expand(prk, "Content-Encoding: nonce\0".getBytes(StandardCharsets.US_ASCII), 12);

        byte[] records = Arrays.copyOfRange(body, in.position(), body.length);
        if (records.length == 0) {
            throw new GeneralSecurityException("no records");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec key = new SecretKeySpec(cek, "AES");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long sequence = 0;
        for (int start = 0; start < records.length; start += (int) Math.min(recordSize, Integer.MAX_VALUE), sequence++) {
            int end = (int) Math.min(records.length, start + recordSize);
            boolean last = end == records.length;
            byte[] iv = nonce.clone();
            for (int i = 0; i < 8; i++) {
                iv[11 - i] ^= (byte) (sequence >>> (8 * i));
            }
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] plain = cipher.doFinal(records, start, end - start);
            // Padding: zeros after a delimiter, 2 on the last record, 1 on the others.
            int cut = plain.length - 1;
            while (cut >= 0 && plain[cut] == 0) {
                cut--;
            }
            if (cut < 0 || plain[cut] != (last ? 2 : 1)) {
                throw new GeneralSecurityException("bad padding");
            }
            out.write(plain, 0, cut);
        }
        return out.toByteArray();
    }

    /** An uncompressed point 0x04 || X || Y. */
    private static ECPoint point(byte[] raw) throws GeneralSecurityException {
        if (raw[0] != 4) {
            throw new GeneralSecurityException("not an uncompressed point");
        }
        return new ECPoint(new BigInteger(1, Arrays.copyOfRange(raw, 1, 33)), new BigInteger(1, Arrays.copyOfRange(raw, 33, 65)));
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /** HKDF-Expand for at most one block (length at most 32). */
    private static byte[] expand(byte[] prk, byte[] info, int length) throws GeneralSecurityException {
        return Arrays.copyOf(hmac(prk, concat(info, new byte[]{1})), length);
    }

    private static byte[] concat(byte[]... parts) {
        int size = 0;
        for (byte[] part : parts) {
            size += part.length;
        }
        byte[] out = new byte[size];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}
