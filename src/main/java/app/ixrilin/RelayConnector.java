package app.ixrilin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import kotlin.jvm.functions.Function0;
import kotlin.Pair;

/**
 * Mutual TLS to the NAS's relay endpoint: the phone shows its device key and the NAS-issued
 * certificate, and the NAS's leaf must match the pin of its signed address list. A deadline closes a
 * connect that takes too long; once the pin matched, the deadline is moved on by the read timeout.
 */
public final class RelayConnector {
    /** Runs the deadline checks (CloseTask) on one "rt16-deadline" daemon thread. */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(1));

    /** Per connecting thread: what PinningTrustManager runs once the pin matched (a Function0), or null. */
    public static final ThreadLocal onReady = new ThreadLocal();

    public final DeviceKeyManager credentials;
    public final String pin;
    /** TLS 1.3 only (the platform has it from API 29). */
    public final boolean tls13;
    public final SSLSocketFactory factory;

    public RelayConnector(DeviceKeyManager credentials, String pin, boolean tls13) {
        this.credentials = credentials;
        this.pin = pin;
        this.tls13 = tls13;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[]{credentials}, new TrustManager[]{new PinningTrustManager(pin)}, null);
            this.factory = context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A socket to the endpoint with its handshake done, and the closer that still watches it: the
     * caller claims the socket by cancelling the closer. A cancelled hub closes the socket.
     */
    public final Pair connect(Endpoint endpoint, int connectMs, int readMs, CancelHub hub) throws IOException {
        Socket raw = new Socket();
        IdleCloser closer = new IdleCloser();
        closer.deadline = System.currentTimeMillis() + connectMs;
        scheduler.schedule(new CloseTask(closer, raw, 0), connectMs, TimeUnit.MILLISECONDS);
        if (hub != null) {
            hub.listeners.add((Function0) () -> {
                closer.closed = true;
                try {
                    raw.close();
                } catch (IOException e) {
                }
                return kotlin.Unit.INSTANCE;
            });
            if (hub.cancelled) {
                raw.close();
            }
        }
        try {
            raw.connect(new InetSocketAddress(endpoint.host, endpoint.port), connectMs);
            raw.setSoTimeout(readMs);
            String name = endpoint.serverName != null ? endpoint.serverName : endpoint.host;
            SSLSocket socket = (SSLSocket) factory.createSocket(raw, name, endpoint.port, true);
            if (tls13) {
                socket.setEnabledProtocols(new String[]{"TLSv1.3"});
            }
            if (endpoint.serverName != null) {
                SSLParameters parameters = socket.getSSLParameters();
                parameters.setServerNames(Collections.singletonList(new SNIHostName(endpoint.serverName)));
                socket.setSSLParameters(parameters);
            }
            onReady.set(new MaxTimestampUpdater(closer, System.currentTimeMillis(), readMs));
            try {
                socket.startHandshake();
            } finally {
                onReady.remove();
            }
            return new Pair(socket, closer);
        } catch (IOException | RuntimeException e) {
            closer.cancelled = true;
            try {
                raw.close();
            } catch (IOException e1) {
            }
            if (closer.closed && !(hub != null && hub.cancelled)) {
                SocketTimeoutException timeout = new SocketTimeoutException("no answer in " + connectMs + " ms");
                timeout.initCause(e);
                throw timeout;
            }
            throw e;
        }
    }

    /**
     * Whether the NAS answers through this endpoint: the handshake, then GET api/public/ping, where
     * only 200 counts as ANSWERED (as for direct routes); failures are classified by NetUtil. The
     * timeouts are 3 s on the LAN and 6 s otherwise.
     */
    public final ProbeResult probe(Endpoint endpoint, CancelHub hub) {
        int timeout = endpoint.lan ? 3000 : 6000;
        SSLSocket socket = null;
        IdleCloser closer = null;
        try {
            Pair connection = connect(endpoint, timeout, timeout, hub);
            socket = (SSLSocket) connection.getFirst();
            closer = (IdleCloser) connection.getSecond();
            new MaxTimestampUpdater(closer, System.currentTimeMillis(), timeout).invoke();
            String host = endpoint.serverName != null ? endpoint.serverName : endpoint.host;
            OutputStream out = socket.getOutputStream();
            out.write(("GET /api/public/ping HTTP/1.1\r\nHost: " + host + "\r\nAccept: application/json\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) >= 0 && c != '\n' && line.length() < 256) {
                line.append((char) c);
            }
            if (line.length() == 0 && c < 0) {
                throw new SocketException("connection reset without an answer");
            }
            String[] parts = line.toString().trim().split(" ");
            return parts.length >= 2 && parts[0].startsWith("HTTP/") && parts[1].equals("200") ? ProbeResult.ANSWERED : ProbeResult.REFUSED;
        } catch (Exception e) {
            if (closer != null && closer.closed && !(hub != null && hub.cancelled)) {
                return ProbeResult.NO_ANSWER;
            }
            return NetUtil.classifyError(e);
        } finally {
            if (closer != null) {
                closer.cancelled = true;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** probe with its defaults: mask bit 1 (value 2) leaves out the hub. */
    public static ProbeResult probe$default(RelayConnector connector, Endpoint endpoint, CancelHub hub, int mask) {
        return connector.probe(endpoint, (mask & 2) != 0 ? null : hub);
    }
}
