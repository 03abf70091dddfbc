/*
 * A checked exception that carries a failure kind, a detail text and an int code. Its message
 * reads "KIND code detail", for example "REFUSED 7 text".
 */
package app.ixrilin;

import kotlin.jvm.internal.Intrinsics;

public final class PairingException extends Exception {
   public final PairingFailure kind;
   public final String detail;
   public final int code;

   public PairingException(PairingFailure kind, String detail, int code) {
      // super must run first, so the message is built before detail's null check, and a null
      // detail still fails that check right after.
      super((new StringBuilder()).append(kind).append(" ").append(code).append(" ").append(detail).toString());
      Intrinsics.checkNotNullParameter(detail, "detail");
      this.kind = kind;
      this.detail = detail;
      this.code = code;
   }
}
