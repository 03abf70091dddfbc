package http;

import app.util.CommonUtilsKt;

import java.io.IOException;
import java.net.Socket;

/** The request reader that the relay calls under this name. */
public final class HttpRequests {
    private HttpRequests() {}

    /**
     * The request head up to its blank line, and every byte taken from the socket (the head and any
     * body read with it); null when no whole head came within the size and time limits.
     */
    public static v3.Pair readRequest(Socket socket) throws IOException {
        return CommonUtilsKt.readHttpResponse(socket);
    }
}
