/*
 * Host name verifier whose verify returns true for every host and session, never inspecting either
 * argument.
 */
package app.ixrilin;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class TrustAllVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
