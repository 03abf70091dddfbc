/*
 * Pairs a required name with a byte array; equality is identity, since equals is not overridden.
 */
package app.ixrilin;

import kotlin.jvm.internal.Intrinsics;

public final class NamedBytes {
   public final String name;
   public final byte[] bytes;

   public NamedBytes(String name, byte[] bytes) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.name = name;
      this.bytes = bytes;
   }
}
