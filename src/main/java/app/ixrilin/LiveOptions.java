/*
 * Holds a names string and two flags, pics and rotate, compared and hashed over all three.
 */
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
      // names must be non-null for hashing. Each boolean adds Boolean.hashCode, which is 1231 for
      // true and 1237 for false. For example, pics true and rotate false give (names.hashCode()*31
      // + 1231)*31 + 1237.
      int result = this.names.hashCode() * 31;
      result = (Boolean.hashCode(this.pics) + result) * 31;
      return Boolean.hashCode(this.rotate) + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof LiveOptions)) {
         return false;
      }
      LiveOptions options = (LiveOptions) other;
      // names is compared with the null-safe Intrinsics.areEqual, so equals works with a null
      // names even though hashCode does not.
      if (!Intrinsics.areEqual(this.names, options.names)) {
         return false;
      }
      if (this.pics != options.pics) {
         return false;
      }
      return this.rotate == options.rotate;
   }

   public LiveOptions(String names, boolean pics, boolean rotate) {
      this.names = names;
      this.pics = pics;
      this.rotate = rotate;
   }
}
