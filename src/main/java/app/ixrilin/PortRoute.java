/*
 * A Route that wraps a single Endpoint. Equality, hashing and the Port(ep=...) text all delegate
 * to that endpoint, so routes to equal endpoints compare equal.
 */
package app.ixrilin;

import java.util.Objects;

/** A route to a single endpoint. */
public final class PortRoute extends Route {

    public final Endpoint endpoint;

    public PortRoute(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PortRoute)) return false;
        return Objects.equals(endpoint, ((PortRoute) o).endpoint);
    }

    @Override
    public int hashCode() {
        return endpoint.hashCode();
    }

    @Override
    public String toString() {
        return "Port(ep=" + endpoint + ")";
    }
}
