/*
 * Runs an HTTP relay bound only to 127.0.0.1. start binds a listener and hands it to a daemon
 * thread named rt16-relay-accept. handleClient serves one accepted socket: it reads a single
 * request, authorizes it by the rt16relay cookie, opens an upstream socket through the
 * SocketOpener and forwards the request bytes. The upstream-to-client copy then runs on the
 * calling thread, while a task on the executor receives the same sockets and a shared closed flag.
 * closeOnce makes sure whichever side finishes first closes the pair exactly once. close drops the
 * listener and shuts down the executor, and a later start creates a fresh one.
 */
package app.ixrilin;

import app.ui.TaskRunnable;
import com.telsavex.rtorrent16.BackgroundTask3;
import com.telsavex.rtorrent16.SocketOpener;
import com.telsavex.rtorrent16.ValueMapper;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import app.util.CommonUtilsKt;

/**
 * A small HTTP relay on 127.0.0.1. Every local connection has to carry the secret in its
 * {@code rt16relay} cookie; it is then joined, byte for byte, to a freshly opened upstream socket.
 */
public final class RelayServer implements AutoCloseable {

    /**
     * A non-null value means the relay is running: start returns its port instead of binding
     * again. close sets it back to null.
     */
    public ServerSocket serverSocket;

    /**
     * The value the rt16relay cookie must match. When it is empty, no request is authorized and
     * every client is simply closed.
     */
    public final String secret;
    /**
     * Invoked once per authorized request to open the upstream socket. Any exception it throws is
     * reported and the client is closed.
     */
    public final SocketOpener upstream;

    /**
     * Receives failures from opening the upstream socket, plus an EOFException when the upstream
     * ends before relaying any byte.
     */
    public final ValueMapper reporter;

    /**
     * A cached pool of daemon threads that runs the per-connection tasks. start replaces it once
     * close has shut it down.
     */
    public ExecutorService executor =
            Executors.newCachedThreadPool(new DaemonThreadFactory(0));

    public final Semaphore connectionLimit = new Semaphore(64);

    public RelayServer(String secret, SocketOpener upstream, ValueMapper reporter) {
        this.secret = secret;
        this.upstream = upstream;
        this.reporter = reporter;
    }

    /** Closes both sockets, but only for the first caller. */
    public static void closeOnce(AtomicBoolean closed, Socket client, Socket tunnel) {
        // compareAndSet lets only the first of the racing directions close the sockets; later
        // callers do nothing. Errors from close are ignored so the second socket is still closed.
        if (closed.compareAndSet(false, true)) {
            try {
                client.close();
            } catch (IOException e) {
            }
            try {
                tunnel.close();
            } catch (IOException e) {
            }
        }
    }

    /** The address of the server, like http://127.0.0.1:37251; port 0 while it is not started. */
    public String localUrl() {
        ServerSocket listener = this.serverSocket;
        return "http://127.0.0.1:" + (listener != null ? listener.getLocalPort() : 0);
    }

    /**
     * Starts the server, unless it is already running, and returns its port. The preferred port is
     * tried first; if it cannot be bound, any free port is taken.
     */
    public synchronized int start(int preferredPort) {
        try {
            ServerSocket current = serverSocket;
            // Already running: the bound port is returned without rebinding, so repeated start
            // calls return the same port.
            if (current != null) return current.getLocalPort();
            // After close() the executor is shut down, so a restart gets a new one.
            if (executor.isShutdown()) executor = Executors.newCachedThreadPool(new DaemonThreadFactory(0));

            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            ServerSocket listener = null;
            // Only ports 1024 through 65535 are tried. For example, 80 or 0 skip straight to
            // binding an OS-chosen port. Both binds use a backlog of 64.
            if (preferredPort >= 1024 && preferredPort < 65536) {
                ServerSocket candidate = new ServerSocket();
                try {
                    candidate.bind(new InetSocketAddress(loopback, preferredPort), 64);
                    listener = candidate;
                } catch (IOException e) {
                    // A failed bind, such as when the port is taken, closes the unbound candidate.
                    // Execution then falls through to binding port 0.
                    candidate.close();
                }
            }
            if (listener == null) {
                listener = new ServerSocket();
                // Port 0 lets the OS choose a free port. A failure here propagates out of start.
                listener.bind(new InetSocketAddress(loopback, 0), 64);
            }
            // Assigned before the accept thread starts, so localUrl and a second start already see
            // the running listener.
            serverSocket = listener;
            Thread thread = new Thread(new TaskRunnable(3, this, listener), "rt16-relay-accept");
            thread.setDaemon(true);
            thread.start();
            return listener.getLocalPort();
        } catch (Throwable t) {
            // Checked exceptions such as IOException leave start undeclared through rethrow.
            throw rethrow(t);
        }
    }

    @Override
    public void close() throws IOException {
        // The listener is closed and reset under the same lock as start, so start cannot
        // interleave with it. shutdownNow runs outside the lock and attempts to interrupt running
        // relay tasks.
        synchronized (this) {
            ServerSocket listener = serverSocket;
            if (listener != null) {
                listener.close();
            }
            serverSocket = null;
        }
        executor.shutdownNow();
    }

    public void handleClient(Socket client) {
        try {
            Pair request = null;
            try {
                // A read failure leaves request null, which ends in closing the client. The pair
                // holds the header text first and the raw request bytes second.
                request = CommonUtilsKt.readHttpRequest(client);
            } catch (IOException e) {
            }
            if (request != null) {
                String head = (String) request.getFirst();
                String secret = this.secret;
                boolean authorized = false;
                if (secret.length() != 0) {
                    // The header text is split on CRLF. Lines with no colon, or a colon at
                    // position 0, are skipped. Header names match cookie case-insensitively after
                    // trimming.
                    for (String line : (List<String>) CollectionsKt.toList(StringsKt.split(head, new String[]{"\r\n"}, false, 0))) {
                        int colon = StringsKt.indexOf(line, ':', 0, false);
                        if (colon > 0) {
                            String headerName = line.substring(0, colon);
                            if (!StringsKt.equals(StringsKt.trim(headerName).toString(), "cookie", true)) {
                                continue;
                            }
                            String headerValue = line.substring(colon + 1);
                            // Each Cookie header is split on semicolons. The cookie name must
                            // equal rt16relay exactly, case included, after trimming. Any matching
                            // cookie in any header sets authorized, and later mismatches do not
                            // clear it.
                            for (String cookie : (List<String>) StringsKt.split(headerValue, new char[]{';'}, false, 0)) {
                                int equals = StringsKt.indexOf(cookie, '=', 0, false);
                                if (equals > 0) {
                                    String cookieName = cookie.substring(0, equals);
                                    if (!StringsKt.trim(cookieName).toString().equals("rt16relay")) {
                                        continue;
                                    }
                                    // For example, a Cookie header of a=1; rt16relay="s3" with
                                    // secret s3 yields "s3" here, which becomes s3 once the quotes
                                    // are stripped, and so matches.
                                    String cookieValue = StringsKt.trim(cookie.substring(equals + 1)).toString();
                                    // A quoted cookie value is compared without its quotes.
                                    if (cookieValue.length() >= 2 && StringsKt.startsWith(cookieValue, "\"", false)
                                            && StringsKt.endsWith(cookieValue, "\"", false)) {
                                        cookieValue = cookieValue.substring(1, cookieValue.length() - 1);
                                    }
                                    Charset charset = Charsets.UTF_8;
                                    byte[] given = cookieValue.getBytes(charset);
                                    byte[] expected = secret.getBytes(charset);
                                    // Constant-time comparison of the secret.
                                    if (MessageDigest.isEqual(given, expected)) {
                                        authorized = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // If the request is null or unauthorized, this block is skipped and the client is
                // closed below without any reply.
                if (authorized) {
                    Socket tunnel;
                    // Any exception from the opener counts as a failure: the client is closed
                    // first, then the exception goes to the reporter.
                    try {
                        tunnel = (Socket) upstream.invoke();
                    } catch (Exception e) {
                        try {
                            client.close();
                        } catch (IOException e1) {
                        }
                        reporter.invoke(e);
                        return;
                    }
                    try {
                        // Read timeouts are cleared so long idle streams are not cut off.
                        // TCP_NODELAY on the client socket sends small relayed chunks without
                        // waiting.
                        client.setSoTimeout(0);
                        tunnel.setSoTimeout(0);
                        client.setTcpNoDelay(true);
                        OutputStream tunnelOut = tunnel.getOutputStream();
                        // The request as read from the client is passed on unchanged.
                        tunnelOut.write((byte[]) request.getSecond());
                        tunnelOut.flush();
                    } catch (IOException e) {
                        // A failure while forwarding the request closes both sockets directly, and
                        // nothing is reported.
                        try {
                            client.close();
                        } catch (IOException e1) {
                        }
                        try {
                            tunnel.close();
                        } catch (IOException e1) {
                        }
                        return;
                    }

                    // closed is shared with the executor task so both directions agree on a single
                    // close. upstreamEnded records whether this loop finished before anything else
                    // closed the pair.
                    AtomicBoolean closed = new AtomicBoolean(false);
                    AtomicBoolean upstreamEnded = new AtomicBoolean(false);
                    try {
                        // If the executor rejects the task, for example after close has shut it
                        // down, both sockets are closed and the request ends.
                        executor.execute(new BackgroundTask3(this, client, tunnel, closed, 2));
                    } catch (Exception e) {
                        closeOnce(closed, client, tunnel);
                        return;
                    }

                    InputStream tunnelIn = tunnel.getInputStream();
                    OutputStream clientOut = client.getOutputStream();
                    // A 32 KiB buffer. Each chunk is flushed at once so a streamed answer reaches
                    // the client as it arrives.
                    byte[] chunk = new byte[32768];
                    long relayedBytes = 0L;
                    try {
                        while (true) {
                            int read = tunnelIn.read(chunk);
                            // A read of -1 means the upstream ended the stream. An IOException,
                            // including one caused by the other direction closing the sockets,
                            // also ends the loop silently.
                            if (read < 0) {
                                break;
                            }
                            clientOut.write(chunk, 0, read);
                            clientOut.flush();
                            relayedBytes += read;
                        }
                    } catch (IOException e) {
                    }
                    if (!closed.get()) {
                        // The upstream ended the stream before anything else closed the pair.
                        upstreamEnded.set(true);
                    }
                    closeOnce(closed, client, tunnel);
                    // Reported only when the loop ended before the pair was closed elsewhere and
                    // not one byte reached the client. For example, the NAS accepts the connection
                    // and then hangs up. A partial answer reports nothing.
                    if (relayedBytes == 0L && upstreamEnded.get()) {
                        reporter.invoke(new EOFException("the NAS closed the connection without an answer"));
                    }
                    return;
                }
            }
            try {
                client.close();
            } catch (IOException e) {
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast lets any Throwable pass as unchecked. The return type lets callers
        // write throw rethrow(t), although this method never returns.
        throw (T) thrown;
    }
}
