/*
 * Presents one fixed client identity, a private key and certificate chain under the alias
 * "rt16-device", to TLS. The chain is offered for every client handshake, whatever key types or
 * issuers are requested, and the manager never offers a server identity.
 */
package app.ixrilin;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceKeyManager extends X509ExtendedKeyManager {
   public final String alias;
   public final PrivateKey key;
   public final X509Certificate[] chain;

   /**
    * The array passed in is stored as is; getCertificateChain hands out copies.
    */
   public DeviceKeyManager(PrivateKey key, X509Certificate[] chain) {
      this.alias = "rt16-device";
      this.key = key;
      this.chain = chain;
   }

   @Override
   public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
      // keyTypes and issuers are ignored, so this key is offered even if the server asks for
      // another algorithm or CA.
      return this.alias;
   }

   @Override
   public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
      return this.alias;
   }

   @Override
   public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
      // Null means there is no server identity, so this manager cannot serve the server side of a
      // handshake.
      return null;
   }

   @Override
   public X509Certificate[] getCertificateChain(String requested) {
      X509Certificate[] result;
      if (Intrinsics.areEqual(requested, this.alias)) {
         // The clone stops callers from replacing entries in the stored array; the certificate
         // objects themselves are shared.
         result = (X509Certificate[]) this.chain.clone();
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public String[] getClientAliases(String keyType, Principal[] issuers) {
      return new String[]{this.alias};
   }

   @Override
   public PrivateKey getPrivateKey(String requested) {
      PrivateKey result;
      if (Intrinsics.areEqual(requested, this.alias)) {
         // Only the exact alias gets the key; any other name, including null, gets null.
         result = this.key;
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public String[] getServerAliases(String keyType, Principal[] issuers) {
      return null;
   }
}
