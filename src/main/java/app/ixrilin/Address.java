/*
 * Pairs a URL string with a pin string; equality, hash and text use both.
 */
package app.ixrilin;


import kotlin.jvm.internal.Intrinsics;
public final class Address {
   public final String url;
   public final String pin;

   @Override
   public final String toString() {
      return "Address(url=" + this.url + ", pin=" + this.pin + ")";
   }

   @Override
   public final int hashCode() {
      // Both fields are dereferenced here, so hashCode needs url and pin to be non-null. equals
      // tolerates nulls through Intrinsics.areEqual.
      int result = this.url.hashCode() * 31;
      return this.pin.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Address)) {
         return false;
      }
      Address address = (Address) other;
      if (!Intrinsics.areEqual(this.url, address.url)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.pin, address.pin)) {
         return false;
      }
      return true;
   }

   public Address(String url, String pin) {
      this.url = url;
      this.pin = pin;
   }
}
