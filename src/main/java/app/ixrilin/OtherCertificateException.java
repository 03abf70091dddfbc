package app.ixrilin;

import java.security.cert.CertificateException;

/** The NAS presented a certificate other than the expected one. */
public final class OtherCertificateException extends CertificateException {

    public final String subject;

    public OtherCertificateException(String subject) {
        super("the NAS presented another certificate (" + subject + ")");
        // The subject is kept separately so callers need not parse the message.
        this.subject = subject;
    }
}
