package app.ixrilin;

import java.util.ArrayList;
import java.util.Objects;

public final class AddressList {
   public final long madeAt;
   public final String network;
   public final String name;
   public final int port;
   public final String pin;
   public final boolean remote;
   public final ArrayList addresses;

   @Override
   public final String toString() {
      return "AddressList(made=" + this.madeAt + ", nas=" + this.network + ", name=" + this.name + ", port=" + this.port + ", pin=" + this.pin + ", remote=" + this.remote + ", addrs=" + this.addresses + ")";
   }

   @Override
   public final int hashCode() {
      int var1 = ((Long.hashCode(this.madeAt) * 31 + Objects.hashCode(this.network)) * 31 + Objects.hashCode(this.name)) * 31;
      int var2 = ((Integer.hashCode(this.port) + var1) * 31 + Objects.hashCode(this.pin)) * 31;
      int var3 = (Boolean.hashCode(this.remote) + var2) * 31;
      // addresses compare and hash element by element, in order.
      return this.addresses.hashCode() + var3;
   }

   @Override
   public final boolean equals(Object var1) {
      if (this != var1) {
         if (var1 instanceof AddressList) {
            AddressList var2 = (AddressList)var1;
            // madeAt is part of equality, so two lists with the same addresses but different
            // creation times differ; network, name and pin use equals directly and must be
            // non-null.
            if (this.madeAt == var2.madeAt && this.network.equals(var2.network) && this.name.equals(var2.name) && this.port == var2.port && this.pin.equals(var2.pin) && this.remote == var2.remote && this.addresses.equals(var2.addresses)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public AddressList(long madeAt, String network, String name, int port, String pin, boolean remote, ArrayList addresses) {
      this.madeAt = madeAt;
      this.network = network;
      this.name = name;
      this.port = port;
      this.pin = pin;
      this.remote = remote;
      this.addresses = addresses;
   }
}
