package app.ixrilin;

import java.net.URI;
import kotlin.NoWhenBranchMatchedException;

/** The way from the app to the NAS: a single endpoint or a URL. */
public abstract class Route {

    /** The host of the endpoint, or the raw authority of the URL (the URL itself if it has none). */
    public final String host() {
        if (this instanceof PortRoute) return ((PortRoute) this).endpoint.host;
        else if (this instanceof DirectRoute) {
            try {
                String authority = new URI(((DirectRoute) this).url).getRawAuthority();
                return authority != null ? authority : ((DirectRoute) this).url;
            } catch (Exception e) {
                // A string URI cannot parse is returned whole, like one without an authority.
                return ((DirectRoute) this).url;
            }
        }
        // Subclasses other than PortRoute and DirectRoute end here.
        throw new NoWhenBranchMatchedException();
    }
}
