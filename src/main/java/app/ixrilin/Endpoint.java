package app.ixrilin;

import java.util.Objects;

/**
 * A host and port to connect to.
 *
 * @param host       Address or name of the host.
 * @param port       Port number.
 * @param serverName The server name for TLS, may be {@code null}.
 * @param lan        Whether the endpoint is in the local network.
 */
public final class Endpoint {

    public final String host;
    public final int port;
    public final String serverName;
    public final boolean lan;

    /**
     * The port is not checked against any range.
     */
    public Endpoint(String host, int port, String serverName, boolean lan) {
        this.host = host;
        this.port = port;
        this.serverName = serverName;
        this.lan = lan;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Endpoint)) return false;
        Endpoint endpoint = (Endpoint) o;
        // serverName may be null. lan is part of equality, so the same host and port with another
        // lan flag is a different endpoint.
        return Objects.equals(host, endpoint.host) && port == endpoint.port
                && Objects.equals(serverName, endpoint.serverName) && lan == endpoint.lan;
    }

    @Override
    public int hashCode() {
        // host must be non-null; serverName may be null.
        int i = this.host.hashCode() * 31;
        int h = ((Integer.hashCode(port) + i) * 31 + Objects.hashCode(serverName)) * 31;
        return Boolean.hashCode(lan) + h;
    }

    @Override
    public String toString() {
        return "Endpoint(host=" + host + ", port=" + port + ", serverName=" + serverName + ", lan=" + lan + ")";
    }
}
