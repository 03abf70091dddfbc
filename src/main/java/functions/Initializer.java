package functions;

import app.ixrilin.PinnedTrustManager;
import app.ixrilin.TlsState;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import kotlin.jvm.functions.Function0;

/**
 * Makes an SSLSocketFactory on first use of a lazy value. Kind 0: for a pin set (app.ui.PairRequest),
 * trusting through PinnedTrustManager(1, pins). Kind 1: for a TlsState, trusting through its trustManager,
 * which captures the server's certificate.
 */
public final class Initializer implements Function0 {
    public final int kind;
    public final Object target;

    public Initializer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        TrustManager trust;
        switch (this.kind) {
            case 0:
                trust = new PinnedTrustManager(1, this.target);
                break;
            default:
                trust = ((TlsState) this.target).trustManager;
                break;
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trust}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
