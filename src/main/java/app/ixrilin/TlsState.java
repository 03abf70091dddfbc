package app.ixrilin;

import functions.Initializer;
import java.security.cert.X509Certificate;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class TlsState {

    /**
     * Volatile, so a certificate written by one thread is seen by every later reader without
     * locking.
     */
    public volatile X509Certificate certificate;

    public final PinnedTrustManager verdict = new PinnedTrustManager(0, this);

    /** Built on first use. */
    public final Lazy studentBodyClient;

    public final TrustAllVerifier support;

    public TlsState() {
        Initializer initializer = new Initializer(1, this);
        studentBodyClient = LazyKt.lazy(initializer);
        support = new TrustAllVerifier();
    }
}
