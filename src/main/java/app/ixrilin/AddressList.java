/*
 * Bundles a creation time, a network, a name, a port, a pin, a remote flag and a list of addresses
 * into one value. equals, hashCode and toString each cover all seven fields. The addresses list is
 * stored as given, so later changes to it show through this object.
 */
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
      // The printed labels differ from some field names: madeAt prints as made, network as nas and
      // addresses as addrs.
      return "AddressList(made=" + this.madeAt + ", nas=" + this.network + ", name=" + this.name + ", port=" + this.port + ", pin=" + this.pin + ", remote=" + this.remote + ", addrs=" + this.addresses + ")";
   }

   @Override
   public final int hashCode() {
      // network, name and pin are hashed null-tolerantly here. However, equals calls
      // network.equals, name.equals and pin.equals on the receiving object, so equality needs
      // those three to be non-null on that side.
      int result = ((Long.hashCode(this.madeAt) * 31 + Objects.hashCode(this.network)) * 31 + Objects.hashCode(this.name)) * 31;
      result = ((Integer.hashCode(this.port) + result) * 31 + Objects.hashCode(this.pin)) * 31;
      result = (Boolean.hashCode(this.remote) + result) * 31;
      // addresses is dereferenced, so it must be non-null. Its hash depends on both the order and
      // the contents of the elements.
      return this.addresses.hashCode() + result;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof AddressList) {
            AddressList list = (AddressList) other;
            if (this.madeAt == list.madeAt && this.network.equals(list.network) && this.name.equals(list.name) && this.port == list.port && this.pin.equals(list.pin) && this.remote == list.remote && this.addresses.equals(list.addresses)) {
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
