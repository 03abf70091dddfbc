/*
 * Supplies the X509TrustManager used for TLS connections in one of two modes picked by kind. In
 * mode 0 it accepts any non-empty server chain and records the leaf certificate in a TlsState. In
 * any other mode it accepts a server whose leaf is pinned in a PairRequest or trusted by that
 * request's trust manager. Otherwise it throws OtherCertificateException with the leaf's hash,
 * which NetUtil.classifyError maps to OTHER_CERT. Client certificates are rejected in both modes.
 */
package app.ixrilin;

import app.ui.PairRequest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import kotlin.jvm.internal.Intrinsics;

public final class PinnedTrustManager implements X509TrustManager {

    /**
     * A value of 0 means target is a TlsState, and any other value means it is a PairRequest. The
     * casts in checkServerTrusted and getAcceptedIssuers depend on this pairing.
     */
    public final int kind;
    public final Object target;

    public PinnedTrustManager(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Both branches reject every client chain, so this manager can't be used to authenticate
        // incoming clients.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(chain, "chain");
                Intrinsics.checkNotNullParameter(authType, "authType");
                throw new CertificateException("no client certificates");
            default:
                Intrinsics.checkNotNullParameter(chain, "chain");
                Intrinsics.checkNotNullParameter(authType, "authType");
                throw new CertificateException("no client certificates");
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(chain, "chain");
                Intrinsics.checkNotNullParameter(authType, "authType");
                TlsState tlsState = (TlsState) this.target;
                X509Certificate leaf = null;
                if (chain.length != 0) {
                    leaf = chain[0];
                }
                if (leaf == null) {
                    throw new CertificateException("no certificate");
                }
                // The leaf is stored without any chain validation, so the caller can inspect the
                // certificate after the handshake.
                tlsState.certificate = leaf;
                return;
            default:
                PairRequest request = (PairRequest) this.target;
                Intrinsics.checkNotNullParameter(chain, "chain");
                Intrinsics.checkNotNullParameter(authType, "authType");
                if (chain.length == 0) {
                    throw new CertificateException("no certificate");
                }
                Certificate cert = chain[0];
                Intrinsics.checkNotNullParameter(cert, "cert");
                Set pins = request.pins;
                // This encoding happens outside the try, so a failure here propagates as-is
                // instead of becoming OtherCertificateException.
                byte[] encoded = cert.getEncoded();
                Intrinsics.checkNotNullExpressionValue(encoded, "getEncoded(...)");
                // Pins are compared as AddressUtil.sha256Base64 strings of the leaf's DER
                // encoding. A match accepts the chain without consulting any trust store.
                boolean pinned = pins.contains(AddressUtil.sha256Base64(encoded));
                try {
                    if (pinned) {
                        return;
                    }
                    X509TrustManager trustManager = request.trustManager;
                    if (trustManager == null) {
                        throw new CertificateException("no trust store");
                    }
                    trustManager.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    byte[] leafEncoded = chain[0].getEncoded();
                    Intrinsics.checkNotNullExpressionValue(leafEncoded, "getEncoded(...)");
                    throw new OtherCertificateException(AddressUtil.sha256Base64(leafEncoded));
                }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        switch (this.kind) {
            case 0:
                return new X509Certificate[0];
            default:
                // Reports the fallback trust manager's issuers when one exists. Otherwise it
                // returns an empty array, as mode 0 always does.
                X509TrustManager trustManager = ((PairRequest) this.target).trustManager;
                if (trustManager != null) {
                    X509Certificate[] acceptedIssuers = trustManager.getAcceptedIssuers();
                    if (acceptedIssuers != null) {
                        return acceptedIssuers;
                    }
                }
                return new X509Certificate[0];
        }
    }
}
