/*
 * Carries one live update: an event name, an optional LiveState, a list of slots and a
 * LiveOptions, compared and hashed over all four. state is the one field allowed to be null.
 * event, slots and options are dereferenced directly and so must be non-null.
 */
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
      int result = this.event.hashCode() * 31;
      LiveState state = this.state;
      // A null state adds 0, so a message without state hashes as ((event.hashCode()*31 + 0)*31 +
      // slots.hashCode())*31 + options.hashCode(). This agrees with equals, which treats two null
      // states as equal.
      result = (result + (state == null ? 0 : state.hashCode())) * 31;
      result = (this.slots.hashCode() + result) * 31;
      return this.options.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof LiveMessage) {
            LiveMessage message = (LiveMessage) other;
            // state goes through Intrinsics.areEqual because it can be null; slots compare element by
            // element.
            if (this.event.equals(message.event) && Intrinsics.areEqual(this.state, message.state) && this.slots.equals(message.slots) && this.options.equals(message.options)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * No checks are made, and the slots list is stored by reference. Later changes to that list
    * show through this message and change its hash.
    */
   public LiveMessage(String event, LiveState state, ArrayList slots, LiveOptions options) {
      this.event = event;
      this.state = state;
      this.slots = slots;
      this.options = options;
   }
}
