/*
 * Holds address, pin and code strings and compares them field by field. pin may be null, since
 * equals uses areEqual and the hash uses Objects.hashCode for it.
 */
package app.ixrilin;

import kotlin.jvm.internal.Intrinsics;
import java.util.Objects;

public final class PairingPayload {
   public final String address;
   public final String pin;
   public final String code;

   public PairingPayload(String address, String pin, String code) {
      this.address = address;
      this.pin = pin;
      this.code = code;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PairingPayload)) {
         return false;
      } else {
         PairingPayload payload = (PairingPayload) other;
         if (!Intrinsics.areEqual(this.address, payload.address)) {
            return false;
         } else if (!Intrinsics.areEqual(this.pin, payload.pin)) {
            return false;
         } else if (!Intrinsics.areEqual(this.code, payload.code)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Works out to (address·31 + pin)·31 + code.
      return this.code.hashCode() + (this.address.hashCode() * 31 + Objects.hashCode(this.pin)) * 31;
   }

   @Override
   public String toString() {
      return (new StringBuilder("PairingPayload(address=")).append(this.address).append(", pin=").append(this.pin).append(", code=").append(this.code).append(")").toString();
   }
}
