/*
 * Checks TLS hostnames with a pin shortcut. If the peer's first certificate is an X509Certificate
 * whose fingerprint string is in the PairRequest's fingerprints set, the host name is not checked.
 * Otherwise HttpsURLConnection's default hostname verifier gives the answer.
 */
package app.ixrilin;

import app.ui.PairRequest;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PinningVerifier implements HostnameVerifier {
   public final PairRequest pins;

   // A pinned leaf certificate is accepted for any host; otherwise the default verifier decides.
   @Override
   public final boolean verify(String host, SSLSession session) {
      try {
         // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
         // authenticated. The catch below rethrows it unchanged instead of returning false.
         Certificate[] peerCertificates = session.getPeerCertificates();
         Certificate leaf = null;
         Certificate first;
         if (peerCertificates.length == 0) {
            first = null;
         } else {
            first = peerCertificates[0];
         }
         if (first instanceof X509Certificate) {
            leaf = (X509Certificate) first;
         }
         if (leaf != null) {
            Set fingerprints = this.pins.fingerprints;
            // Membership is an exact Set lookup on the string, so stored pins must use the same
            // format that sha256Base64 produces.
            if (fingerprints.contains(AddressUtil.sha256Base64(leaf.getEncoded()))) {
               return true;
            }
         }
         // The default verifier is fetched on every call, so a later change to the JVM-wide
         // default takes effect here.
         if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            return false;
         }
         return true;
      } catch (Throwable thrown) {
         // Every failure, checked or not, leaves verify as the same Throwable. sneakyThrow never
         // returns, and the throw only marks this branch as ending.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions that verify cannot declare.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public PinningVerifier(PairRequest pins) {
      this.pins = pins;
   }
}
