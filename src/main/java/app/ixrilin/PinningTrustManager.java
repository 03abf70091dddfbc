/*
 * Decides TLS trust by pinning. A server is accepted only when the fingerprint string that
 * AddressUtil.sha256Base64 computes from its first certificate equals the stored pin. All three
 * checkServerTrusted overloads route to checkPin, and all three checkClientTrusted overloads
 * throw. After a match, checkPin runs the callback held in RelayConnector.onReady, if one is set,
 * before returning.
 */
package app.ixrilin;

import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;
import kotlin.text.Charsets;
import kotlin.jvm.functions.Function0;

public final class PinningTrustManager extends X509ExtendedTrustManager {
   /**
    * This is the expected fingerprint string; it is compared as UTF-8 bytes.
    */
   public final String pin;

   public PinningTrustManager(String pin) {
      this.pin = pin;
   }

   // Accepts only a leaf certificate whose fingerprint equals the pin, compared in constant time.
   public final void checkPin(X509Certificate[] chain) throws CertificateException {
      // A null chain, an empty chain or a null first entry all fall through to the "no
      // certificate" exception at the end.
      if (chain != null) {
         Certificate leaf;
         if (chain.length == 0) {
            leaf = null;
         } else {
            leaf = chain[0];
         }
         if (leaf != null) {
            // Only chain[0] is hashed, and the rest of the chain is not read. getEncoded can throw
            // CertificateEncodingException, a CertificateException subtype, which leaves this
            // method as a trust failure.
            String fingerprint = AddressUtil.sha256Base64(leaf.getEncoded());
            Charset charset = Charsets.UTF_8;
            byte[] actual = fingerprint.getBytes(charset);
            byte[] expected = this.pin.getBytes(charset);
            // A mismatch throws OtherCertificateException carrying the computed fingerprint, and
            // the onReady callback is not reached.
            if (!MessageDigest.isEqual(actual, expected)) {
               throw new OtherCertificateException(fingerprint);
            }
            // The callback runs on the thread performing the trust check, before it returns. Any
            // unchecked exception it throws propagates out of checkServerTrusted.
            Function0 callback = (Function0) RelayConnector.onReady.get();
            if (callback != null) {
               callback.invoke();
            }
            return;
         }
      }
      throw new CertificateException("no certificate");
   }

   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      throw new CertificateException("a client");
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      this.checkPin(chain);
   }

   @Override
   public final X509Certificate[] getAcceptedIssuers() {
      // Returns an empty array, so no issuer is advertised as acceptable.
      return new X509Certificate[0];
   }

   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      throw new CertificateException("a client");
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
      this.checkPin(chain);
   }

   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      throw new CertificateException("a client");
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
      this.checkPin(chain);
   }
}
