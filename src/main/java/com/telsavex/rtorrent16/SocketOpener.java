/*
 * Function reference bound to PushState that opens one TLS socket to the current endpoint through
 * the current phone connector, for RelayServer to use. It reads both from PushState's volatile
 * statics at each call, so it fails with IOException until both are set.
 */
package com.telsavex.rtorrent16;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

import app.ixrilin.Endpoint;
import app.ixrilin.IdleCloser;
import app.ixrilin.RelayConnector;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.Pair;

public final class SocketOpener extends FunctionReferenceImpl implements Function0 {
    public SocketOpener(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        try {
            ((PushState) this.receiver).getClass();
            Endpoint endpoint = PushState.endpoint;
            if (endpoint == null) {
                // A missing endpoint or phone key fails the call with an IOException, which
                // sneakyThrow passes out unchanged.
                throw new IOException("no endpoint yet");
            }
            RelayConnector phoneKey = PushState.phoneKey;
            if (phoneKey == null) {
                throw new IOException("no phone key");
            }
            Pair connection = phoneKey.connect(endpoint, 15000, 15000, null);
            SSLSocket socket = (SSLSocket) connection.getFirst();
            ((IdleCloser) connection.getSecond()).cancelled = true;
            return socket;
        } catch (Throwable thrown) {
            // Every Throwable, IOException included, leaves through sneakyThrow, which rethrows
            // the same object. The throw keyword here is only needed to satisfy Java's flow rules,
            // because sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged, as invoke() declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception propagates without being
        // wrapped.
        throw (T) thrown;
    }
}
