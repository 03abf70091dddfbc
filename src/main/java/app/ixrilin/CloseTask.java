/*
 * A Runnable that hands its socket and IdleCloser to IdleCloser.closeIfIdle when run. IdleCloser
 * schedules it to recheck whether the socket is idle.
 */
package app.ixrilin;

import java.net.Socket;

public final class CloseTask implements Runnable {
   public final int variant;
   public final IdleCloser closer;
   public final Socket socket;

   public CloseTask(IdleCloser closer, Socket socket, int variant) {
      this.variant = variant;
      this.closer = closer;
      this.socket = socket;
   }

   @Override
   public final void run() {
      // Both branches make the same call, so variant 0 and every other value behave alike.
      // IdleCloser passes 1 when it reschedules.
      switch (this.variant) {
         case 0:
            IdleCloser.closeIfIdle(this.closer, this.socket);
            return;
         default:
            IdleCloser.closeIfIdle(this.closer, this.socket);
            return;
      }
   }
}
