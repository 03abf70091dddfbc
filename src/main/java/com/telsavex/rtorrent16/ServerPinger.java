package com.telsavex.rtorrent16;

import java.net.HttpURLConnection;
import java.util.Objects;

import app.ixrilin.CancelHub;
import app.ixrilin.DirectRoute;
import app.ixrilin.NetUtil;
import app.ixrilin.PortRoute;
import app.ixrilin.ProbeResult;
import app.ixrilin.RelayConnector;
import app.ixrilin.Route;
import app.ixrilin.ServerClient;
import app.ui.PairRequest;
import kotlin.jvm.functions.Function2;
import kotlin.NoWhenBranchMatchedException;

/**
 * Probes a route to the NAS: port routes go through the relay connector, direct
 * routes get a plain HTTP ping.
 */
public final class ServerPinger implements Function2 {
    public final RelayConnector connector;
    public final Pairing pairing;

    public ServerPinger(RelayConnector connector, Pairing pairing) {
        this.connector = connector;
        this.pairing = pairing;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Route route = (Route) o;
        CancelHub attempt = (CancelHub) o1;
        if (route instanceof PortRoute) {
            RelayConnector connector = this.connector;
            Objects.requireNonNull(connector);
            // Port routes go through the relay connector; 12 is passed as given.
            return RelayConnector.probe$default(connector, ((PortRoute) route).endpoint, attempt, 12);
        }
        if (!(route instanceof DirectRoute)) {
            // Only PortRoute and DirectRoute are handled; any other route throws.
            throw new NoWhenBranchMatchedException();
        }
        ServerClient api = NasClient.api;
        String url = ((DirectRoute) route).url;
        PairRequest addresses = this.pairing.buildAddressList();
        String host = NetUtil.extractHost(url);
        int timeout;
        // Local hosts get a shorter timeout.
        boolean local;
        try {
            local = host != null && NetUtil.isPrivateAddress(host);
        } catch (RuntimeException e) {
            // isPrivateAddress's IPv4 pattern is a hidden string, blank here, so it can parse no
            // host and throws: such a host counts as remote, as said below.
            local = false;
        }
        if (local) {
            // Values are in milliseconds and also serve as the read timeout. A host that cannot be
            // parsed counts as remote and gets 6000.
            timeout = 3000;
        } else {
            timeout = 6000;
        }
        HttpURLConnection connection = null;
        try {
            // The path is appended directly, so url has to end with "/".
            connection = api.openConnection(url.concat("api/public/ping"), "GET", addresses, timeout);
            connection.setReadTimeout(timeout);
            // Only 200 counts as ANSWERED. Other codes are REFUSED, and exceptions are mapped by
            // NetUtil.
            return connection.getResponseCode() == 200 ? ProbeResult.ANSWERED : ProbeResult.REFUSED;
        } catch (Exception e) {
            return NetUtil.classifyError(e);
        } finally {
            if (connection != null) {
                // The connection is released on every path, including errors.
                connection.disconnect();
            }
        }
    }
}
