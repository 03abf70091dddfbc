/*
 * Holds the current certificate, a trust manager and a hostname verifier, plus an SSL factory
 * built lazily with a reference to this state on first access.
 */
package app.ixrilin;

import functions.Initializer;
import java.security.cert.X509Certificate;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class TlsState {

    /**
     * Declared volatile so a certificate written on one thread is visible to threads reading this
     * state.
     */
    public volatile X509Certificate certificate;

    public final PinnedTrustManager trustManager = new PinnedTrustManager(0, this);

    /** Built on first use. */
    public final Lazy sslFactory;

    public final TrustAllVerifier hostnameVerifier;

    public TlsState() {
        // The Lazy runs its initializer only on first access, after construction has finished.
        sslFactory = LazyKt.lazy(new Initializer(1, this));
        hostnameVerifier = new TrustAllVerifier();
    }
}
