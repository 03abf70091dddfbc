package app.ixrilin;

import androidx.datastore.preferences.protobuf.d_2;
import java.util.Objects;

/** A route given directly as a URL. */
public final class DirectRoute extends Route {

    public final String url;

    public DirectRoute(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DirectRoute)) return false;
        // Compared as a plain string, so two spellings of one address are different routes.
        return Objects.equals(url, ((DirectRoute) o).url);
    }

    @Override
    public int hashCode() {
        // url must be non-null here.
        return url.hashCode();
    }

    @Override
    public String toString() {
        return d_2.e("Direct(url=", url, ")");
    }
}
