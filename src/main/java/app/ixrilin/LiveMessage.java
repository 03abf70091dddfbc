package app.ixrilin;

import java.util.ArrayList;
import kotlin.jvm.internal.Intrinsics;

public final class LiveMessage {
   public final String event;
   public final LiveState state;
   public final ArrayList slots;
   public final LiveOptions options;

   @Override
   public final String toString() {
      return "LiveMessage(event=" + this.event + ", state=" + this.state + ", slots=" + this.slots + ", options=" + this.options + ")";
   }

   @Override
   public final int hashCode() {
      int var1 = this.event.hashCode() * 31;
      LiveState var2 = this.state;
      // state may be null and then counts as 0; event, slots and options are dereferenced directly
      // and must be non-null.
      int var3 = (var1 + (var2 == null ? 0 : var2.hashCode())) * 31;
      int var4 = (this.slots.hashCode() + var3) * 31;
      return this.options.hashCode() + var4;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this != var1) {
         if (var1 instanceof LiveMessage) {
            LiveMessage var2 = (LiveMessage)var1;
            // state goes through Intrinsics.areEqual because it can be null; slots compare element by
            // element.
            if (this.event.equals(var2.event) && Intrinsics.areEqual(this.state, var2.state) && this.slots.equals(var2.slots) && this.options.equals(var2.options)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public LiveMessage(String var1, LiveState var2, ArrayList var3, LiveOptions var4) {
      this.event = var1;
      this.state = var2;
      this.slots = var3;
      this.options = var4;
   }
}
