package app.ixrilin;

import androidx.datastore.preferences.protobuf.d_2;
import java.security.cert.CertificateException;

/** The NAS presented a certificate other than the expected one. */
public final class OtherCertificateException extends CertificateException {

    public final String subject;

    public OtherCertificateException(String subject) {
        super(d_2.e("the NAS presented another certificate (", subject, ")"));
        // The subject is kept separately so callers need not parse the message.
        this.subject = subject;
    }
}
