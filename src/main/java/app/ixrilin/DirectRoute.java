/*
 * A Route given as a raw URL string. Two instances are equal exactly when their URLs are equal,
 * and the hash and the Direct(url=...) text come from that URL alone.
 */
package app.ixrilin;

import java.util.Objects;

/** A route given directly as a URL. */
public final class DirectRoute extends Route {

    /**
     * The URL exactly as passed in. No parsing or validation happens here.
     */
    public final String url;

    public DirectRoute(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DirectRoute)) return false;
        return Objects.equals(url, ((DirectRoute) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return "Direct(url=" + url + ")";
    }
}
