package app.ui;

import app.ixrilin.RelayServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Kind 3: the relay's accept loop on (RelayServer, its listener). Each accepted socket takes one of
 * the server's 64 connection slots and is handled on its executor; the loop ends quietly when the
 * listener is closed.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object target;

    public TaskRunnable(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        RelayServer server = (RelayServer) this.owner;
        ServerSocket listener = (ServerSocket) this.target;
        while (!listener.isClosed()) {
            Socket client;
            try {
                client = listener.accept();
            } catch (IOException e) {
                return;
            }
            try {
                server.connectionLimit.acquire();
            } catch (InterruptedException e) {
                close(client);
                return;
            }
            try {
                server.executor.execute(() -> {
                    try {
                        server.handleClient(client);
                    } finally {
                        server.connectionLimit.release();
                    }
                });
            } catch (RuntimeException e) {
                // the executor is shut down: the server is closing
                server.connectionLimit.release();
                close(client);
            }
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
