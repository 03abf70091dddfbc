// Stands in for the NAS: encrypts a push payload for the keys a phone registered at
// api/public/app/push, as Web Push does (RFC 8291 message encryption, RFC 8188 aes128gcm, one record).
package nas;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class WebPush {
    private WebPush() {}

    /** The aes128gcm body: salt(16) | rs(4) | idlen(1)=65 | sender key(65) | one record. */
    static byte[] encrypt(byte[] plain, byte[] uaPublic, byte[] authSecret) throws GeneralSecurityException {
        if (uaPublic.length != 65 || uaPublic[0] != 4 || authSecret.length != 16) throw new GeneralSecurityException("bad push keys");
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair sender = gen.generateKeyPair();
        ECPublicKey senderPublic = (ECPublicKey) sender.getPublic();
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(uaPublic, 1, 33)), new BigInteger(1, Arrays.copyOfRange(uaPublic, 33, 65)));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(sender.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, senderPublic.getParams())), true);
        // The sender key as an uncompressed point: 0x04 | X | Y, 32 bytes each.
        byte[] asPublic = new byte[65];
        asPublic[0] = 4;
        BigInteger[] xy = {senderPublic.getW().getAffineX(), senderPublic.getW().getAffineY()};
        for (int i = 0; i < 2; i++) {
            byte[] b = xy[i].toByteArray();
            int n = Math.min(b.length, 32);
            System.arraycopy(b, b.length - n, asPublic, 33 + 32 * i - n, n);
        }
        byte[] ikm = hkdf(authSecret, agreement.generateSecret(), concat("WebPush: info\0".getBytes(StandardCharsets.US_ASCII), uaPublic, asPublic), 32);
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hkdf(salt, ikm, "Content-Encoding: aes128gcm\0".getBytes(StandardCharsets.US_ASCII), 16), "AES"),
                new GCMParameterSpec(128, hkdf(salt, ikm, "Content-Encoding: nonce\0".getBytes(StandardCharsets.US_ASCII), 12)));
        // 0x02 ends the last (and only) record; no padding follows.
        byte[] record = cipher.doFinal(concat(plain, new byte[]{2}));
        return concat(salt, ByteBuffer.allocate(4).putInt(Math.max(4096, record.length)).array(), new byte[]{65}, asPublic, record);
    }

    private static byte[] hkdf(byte[] salt, byte[] ikm, byte[] info, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        mac.init(new SecretKeySpec(mac.doFinal(ikm), "HmacSHA256"));
        return Arrays.copyOf(mac.doFinal(concat(info, new byte[]{1})), length);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }
}
