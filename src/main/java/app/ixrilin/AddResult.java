/*
 * Pairs a list of added items with a list of errors. equals, hashCode and toString each use both
 * lists, so two results match when their lists hold equal elements in the same order.
 */
package app.ixrilin;

import java.util.ArrayList;

public final class AddResult {
   public final ArrayList added;
   public final ArrayList errors;

   public AddResult(ArrayList added, ArrayList errors) {
      this.added = added;
      this.errors = errors;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof AddResult) {
            AddResult result = (AddResult) other;
            if (this.added.equals(result.added) && this.errors.equals(result.errors)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // The hash is added.hashCode()*31 + errors.hashCode(), which agrees with equals. Changing
      // either list after the result is used as a map key changes this value.
      int result = this.added.hashCode() * 31;
      return this.errors.hashCode() + result;
   }

   @Override
   public final String toString() {
      return "AddResult(added=" + this.added + ", errors=" + this.errors + ")";
   }
}
