package app.ixrilin;

import core.LazyValue;
import functions.Initializer;
import java.security.cert.X509Certificate;

public final class TlsState {

    /**
     * Volatile, so a certificate written by one thread is seen by every later reader without
     * locking.
     */
    public volatile X509Certificate certificate;

    public final PinnedTrustManager verdict = new PinnedTrustManager(0, this);

    /** Built on first use. */
    public final LazyValue studentBodyClient;

    public final TrustAllVerifier support;

    public TlsState() {
        Initializer initializer = new Initializer(1, this);
        studentBodyClient = new LazyValue(initializer);
        support = new TrustAllVerifier();
    }
}
