/*
 * Pairs a host string with a kind string, giving value equality and a "ListAddr" toString.
 */
package app.ixrilin;

import kotlin.jvm.internal.Intrinsics;

public final class ListAddress {
   public final String host;
   public final String kind;

   public ListAddress(String host, String kind) {
      this.host = host;
      this.kind = kind;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ListAddress)) {
         return false;
      } else {
         ListAddress address = (ListAddress) other;
         if (!Intrinsics.areEqual(this.host, address.host)) {
            return false;
         } else if (!Intrinsics.areEqual(this.kind, address.kind)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Works out to host·31 + kind.
      return this.kind.hashCode() + this.host.hashCode() * 31;
   }

   @Override
   public String toString() {
      return (new StringBuilder("ListAddr(host=")).append(this.host).append(", kind=").append(this.kind).append(")").toString();
   }
}
