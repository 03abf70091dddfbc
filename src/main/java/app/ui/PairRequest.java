package app.ui;

import app.ixrilin.AddressList;
import app.ixrilin.PinningVerifier;
import functions.Initializer;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * One name for two values, as its callers use it.
 * <ul>
 * <li>The pin set of a pairing, {@code new PairRequest(pins)}: TLS to the NAS accepts a leaf whose
 * sha256Base64 is one of {@code pins} (also read as {@code fingerprints}) for any host, else the
 * system trust store with the usual host check ({@code trustManager}, {@code sslFactory},
 * {@code hostnameVerifier}).</li>
 * <li>The signed remote record from the NAS, {@code new PairRequest(cert, sign, list, sig, addresses)}:
 * the device certificate it issued, the SPKI of its signing key, the signed announcement with its
 * signature, and the address list read from it.</li>
 * </ul>
 * A value type: equals and hashCode cover the pins and the record.
 */
public final class PairRequest {
    private static final X509TrustManager SYSTEM_TRUST = systemTrustManager();

    public final Set pins;
    /** The same set as {@link #pins}. */
    public final Set fingerprints;
    /** The platform's default trust manager, or null when there is none. */
    public final X509TrustManager trustManager;
    /** An SSLSocketFactory that trusts through {@code PinnedTrustManager(1, this)}, made on first use. */
    public final Lazy sslFactory;
    public final PinningVerifier hostnameVerifier;

    public final byte[] cert;
    public final byte[] sign;
    public final String list;
    public final byte[] sig;
    public final AddressList addresses;

    public PairRequest(List pins) {
        this.pins = new LinkedHashSet(pins);
        this.fingerprints = this.pins;
        this.trustManager = SYSTEM_TRUST;
        this.sslFactory = LazyKt.lazy(new Initializer(0, this));
        this.hostnameVerifier = new PinningVerifier(this);
        this.cert = null;
        this.sign = null;
        this.list = null;
        this.sig = null;
        this.addresses = null;
    }

    public PairRequest(byte[] cert, byte[] sign, String list, byte[] sig, AddressList addresses) {
        this.pins = null;
        this.fingerprints = null;
        this.trustManager = null;
        this.sslFactory = null;
        this.hostnameVerifier = null;
        this.cert = cert;
        this.sign = sign;
        this.list = list;
        this.sig = sig;
        this.addresses = addresses;
    }

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            // no trust store: only pinned leaves pass
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PairRequest)) return false;
        PairRequest other = (PairRequest) o;
        return Objects.equals(pins, other.pins)
                && Arrays.equals(cert, other.cert)
                && Arrays.equals(sign, other.sign)
                && Objects.equals(list, other.list)
                && Arrays.equals(sig, other.sig)
                && Objects.equals(addresses, other.addresses);
    }

    @Override
    public int hashCode() {
        int h = Objects.hashCode(pins) * 31 + Arrays.hashCode(cert);
        h = (h * 31 + Arrays.hashCode(sign)) * 31 + Objects.hashCode(list);
        return (h * 31 + Arrays.hashCode(sig)) * 31 + Objects.hashCode(addresses);
    }

    @Override
    public String toString() {
        if (pins != null) {
            return "PairRequest(pins=" + pins + ")";
        }
        return "PairRequest(list=" + list + ", addresses=" + addresses + ")";
    }
}
