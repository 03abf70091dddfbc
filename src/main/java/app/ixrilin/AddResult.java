package app.ixrilin;

import java.util.ArrayList;

public final class AddResult {
   public final ArrayList added;
   public final ArrayList errors;

   public AddResult(ArrayList added, ArrayList errors) {
      this.added = added;
      this.errors = errors;
   }

   /**
    * Equality and hash follow the current contents of both lists, so changing a list after storing
    * the result in a hash set makes it unfindable there.
    */
   @Override
   public final boolean equals(Object var1) {
      if (this != var1) {
         if (var1 instanceof AddResult) {
            AddResult var2 = (AddResult)var1;
            if (this.added.equals(var2.added) && this.errors.equals(var2.errors)) {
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
      int var1 = this.added.hashCode() * 31;
      return this.errors.hashCode() + var1;
   }

   @Override
   public final String toString() {
      return "AddResult(added=" + this.added + ", errors=" + this.errors + ")";
   }
}
