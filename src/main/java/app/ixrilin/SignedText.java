/*
 * Carries a list text and its signature as received, before any verification. Equality and hashing
 * use both strings, list first and signature second.
 */
package app.ixrilin;

import java.util.Objects;

/** A list together with its signature, not yet verified. */
public final class SignedText {

    public final String list, signature;

    public SignedText(String list, String signature) {
        this.list = list;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "SignedText(list=" + list + ", sig=" + signature + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof SignedText)) return false;

        SignedText that = (SignedText) obj;

        if (!Objects.equals(list, that.list)) return false;
        return Objects.equals(signature, that.signature);
    }

    @Override
    public int hashCode() {
        // For example, a list hash of 1 and a signature hash of 2 give 1*31 + 2 = 33.
        int i = list.hashCode();
        i *= 31;
        return i + signature.hashCode();
    }
}
