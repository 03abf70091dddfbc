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
      // name and label are dereferenced directly, so both must be non-null here; the same three
      // fields decide equals, keeping the hashes of equal objects equal.
      int var1 = (this.name.hashCode() * 31 + Objects.hashCode(this.kind)) * 31;
      return this.label.hashCode() + var1;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this == var1) {
         return true;
      }
      if (!(var1 instanceof Added)) {
         return false;
      }
      Added var2 = (Added)var1;
      if (!Intrinsics.areEqual(this.name, var2.name)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.kind, var2.kind)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.label, var2.label)) {
         return false;
      }
      return true;
   }
}
