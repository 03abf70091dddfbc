/*
 * Holds a name, kind and label, compared, hashed and printed field by field.
 */
package app.ixrilin;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class Added {
   public final String name;
   public final String kind;
   public final String label;

   public Added(String name, String kind, String label) {
      this.name = name;
      this.kind = kind;
      this.label = label;
   }

   @Override
   public final String toString() {
      return new StringBuilder("Added(name=").append(this.name)
            .append(", kind=").append(this.kind).append(", label=").append(this.label).append(")").toString();
   }

   @Override
   public final int hashCode() {
      // kind goes through Objects.hashCode, so it may be null and then adds 0. name and label are
      // dereferenced directly, so hashing needs both to be non-null. Example: a null kind gives
      // (name.hashCode()*31 + 0)*31 + label.hashCode().
      int result = (this.name.hashCode() * 31 + Objects.hashCode(this.kind)) * 31;
      return this.label.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Added)) {
         return false;
      }
      Added added = (Added) other;
      // Intrinsics.areEqual is the Kotlin runtime's null-safe equality, so equals, unlike
      // hashCode, does not throw on null fields.
      if (!Intrinsics.areEqual(this.name, added.name)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.kind, added.kind)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.label, added.label)) {
         return false;
      }
      return true;
   }
}
