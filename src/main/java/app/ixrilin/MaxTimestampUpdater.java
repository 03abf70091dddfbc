package app.ixrilin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MaxTimestampUpdater implements Function0 {
   public final IdleCloser closer;
   public final long now;
   public final int extension;

   public MaxTimestampUpdater(IdleCloser closer, long now, int extension) {
      this.closer = closer;
      this.now = now;
      this.extension = extension;
   }

   /**
    * The deadline only moves forward. With now 1000 and extension 30, a deadline of 1020 becomes 1030,
    * but a deadline of 2000 stays.
    */
   @Override
   public final Object invoke() {
      IdleCloser closer = this.closer;
      long candidate = this.now + this.extension;
      if (candidate > closer.deadline) {
         closer.deadline = candidate;
      }

      return Unit.INSTANCE;
   }
}
