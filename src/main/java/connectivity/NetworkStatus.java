package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.ixrilin.ServiceState;

import java.util.LinkedHashSet;
import java.util.Set;

/** The phone's network as the address walk and the panel see it. */
public final class NetworkStatus {
    private NetworkStatus() {}

    /**
     * Whether the default network is up (has internet), and the names of its transports: "wifi",
     * "cellular", "ethernet", "vpn", "bluetooth". No network gives (false, {}).
     */
    public static ServiceState serviceState(Context context) {
        Set kinds = new LinkedHashSet();
        boolean up = false;
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Network network = manager != null ? manager.getActiveNetwork() : null;
        NetworkCapabilities caps = network != null ? manager.getNetworkCapabilities(network) : null;
        if (caps != null) {
            up = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) kinds.add("wifi");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) kinds.add("cellular");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) kinds.add("ethernet");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) kinds.add("vpn");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) kinds.add("bluetooth");
        }
        return new ServiceState(up, kinds);
    }
}
