package app.ixrilin;


import kotlin.jvm.internal.Intrinsics;
public final class LiveOptions {
   public final String names;
   public final boolean pics;
   public final boolean rotate;

   @Override
   public final String toString() {
      return "LiveOptions(names=" + this.names + ", pics=" + this.pics + ", rotate=" + this.rotate + ")";
   }

   @Override
   public final int hashCode() {
      // names is dereferenced directly and must be non-null; equals checks the same three fields,
      // so equal options hash alike.
      int var1 = this.names.hashCode() * 31;
      int var2 = (Boolean.hashCode(this.pics) + var1) * 31;
      return Boolean.hashCode(this.rotate) + var2;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this == var1) {
         return true;
      }
      if (!(var1 instanceof LiveOptions)) {
         return false;
      }
      LiveOptions var2 = (LiveOptions)var1;
      if (!Intrinsics.areEqual(this.names, var2.names)) {
         return false;
      }
      if (this.pics != var2.pics) {
         return false;
      }
      return this.rotate == var2.rotate;
   }

   public LiveOptions(String names, boolean pics, boolean rotate) {
      this.names = names;
      this.pics = pics;
      this.rotate = rotate;
   }
}
