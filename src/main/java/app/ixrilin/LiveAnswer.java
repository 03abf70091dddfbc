/*
 * Holds the allowed and on flags, options, an optional state and a slots list. Equality and
 * hashing cover all five fields.
 */
package app.ixrilin;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LiveAnswer {
   public final boolean allowed;
   public final boolean on;
   public final LiveOptions options;
   /**
    * May be null: equals uses areEqual, and hashCode maps null to 0.
    */
   public final LiveState state;
   /**
    * A raw list with unchecked elements; equality needs the same elements in the same order.
    */
   public final ArrayList slots;

   public LiveAnswer(boolean allowed, boolean on, LiveOptions options, LiveState state, ArrayList slots) {
      this.allowed = allowed;
      this.on = on;
      this.options = options;
      this.state = state;
      this.slots = slots;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof LiveAnswer) {
            LiveAnswer answer = (LiveAnswer) other;
            if (this.allowed == answer.allowed && this.on == answer.on && this.options.equals(answer.options) && Intrinsics.areEqual(this.state, answer.state) && this.slots.equals(answer.slots)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Folds the fields in declaration order, multiplying by 31 at each step.
      int result = Boolean.hashCode(this.allowed) * 31;
      result = (Boolean.hashCode(this.on) + result) * 31;
      result = (this.options.hashCode() + result) * 31;
      LiveState state = this.state;
      result = (result + (state == null ? 0 : state.hashCode())) * 31;
      return this.slots.hashCode() + result;
   }

   @Override
   public String toString() {
      return "LiveAnswer(allowed=" + this.allowed + ", on=" + this.on + ", options=" + this.options + ", state=" + this.state + ", slots=" + this.slots + ")";
   }
}
