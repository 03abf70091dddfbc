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
      // url and pin must be non-null for hashCode; equality covers both fields, and toString
      // prints the pin in full.
      int var1 = this.url.hashCode() * 31;
      return this.pin.hashCode() + var1;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this == var1) {
         return true;
      }
      if (!(var1 instanceof Address)) {
         return false;
      }
      Address var2 = (Address)var1;
      if (!Intrinsics.areEqual(this.url, var2.url)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.pin, var2.pin)) {
         return false;
      }
      return true;
   }

   public Address(String url, String pin) {
      this.url = url;
      this.pin = pin;
   }
}
