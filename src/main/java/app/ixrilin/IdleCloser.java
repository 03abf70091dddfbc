package app.ixrilin;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

public final class IdleCloser {
   public volatile long deadline;
   public volatile boolean closed;
   public volatile boolean cancelled;

   // Closes the socket once the deadline has passed, rescheduling itself while it has not.
   public static final void closeIfIdle(IdleCloser closer, Socket socket) {
      // A cancelled closer neither closes nor reschedules, which ends the chain.
      if (closer.cancelled) {
         return;
      }
      long remaining = closer.deadline - System.currentTimeMillis();
      if (remaining > 0L) {
         RelayConnector.scheduler.schedule(new CloseTask(closer, socket, 1), remaining, TimeUnit.MILLISECONDS);
         return;
      }
      // Set before closing, so the flag holds even if close throws.
      closer.closed = true;
      try {
         socket.close();
      } catch (IOException e) {
         // the socket is given up anyway
      }
   }
}
