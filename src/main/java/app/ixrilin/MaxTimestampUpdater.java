package app.ixrilin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MaxTimestampUpdater implements Function0 {
   public final IdleCloser target;
   public final long base;
   public final int step;

   public MaxTimestampUpdater(IdleCloser target, long base, int step) {
      this.target = target;
      this.base = base;
      this.step = step;
   }

   /**
    * The deadline only moves forward. With base 1000 and step 30, a deadline of 1020 becomes 1030,
    * but a deadline of 2000 stays.
    */
   @Override
   public final Object invoke() {
      IdleCloser target = this.target;
      long candidate = this.base + this.step;
      if (candidate > target.deadline) {
         target.deadline = candidate;
      }

      return Unit.INSTANCE;
   }
}
