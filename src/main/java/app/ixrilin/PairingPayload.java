package app.ixrilin;

import androidx.datastore.preferences.protobuf.d_2;
import kotlin.jvm.internal.Intrinsics;

/**
 * equals is null-aware, but hashCode dereferences address, pin and code, so all three must be
 * non-null.
 */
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
      // Mixes address, pin and code in that order.
      return this.code.hashCode() + d_2.a(this.address.hashCode() * 31, this.pin, 31);
   }

   @Override
   public String toString() {
      return d_2.f((new StringBuilder("PairingPayload(address=")).append(this.address).append(", pin=").append(this.pin).append(", code="), this.code, ")");
   }
}
