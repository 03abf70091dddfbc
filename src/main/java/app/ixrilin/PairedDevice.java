/*
 * Records the result of pairing a device. It holds the token, device id, user, name, nas, a list
 * of addresses, start and an optional remote PairRequest. Equality and hashing cover all eight
 * fields, and toString labels deviceId as "id" under the name "Paired".
 */
package app.ixrilin;

import java.util.ArrayList;

import app.ui.PairRequest;
import java.util.Objects;

public final class PairedDevice {
   public final String token;
   public final String deviceId;
   public final String user;
   public final String name;
   public final String nas;
   public final ArrayList addresses;
   public final String start;
   /**
    * May be null: equals uses areEqual, and the hash treats null as 0.
    */
   public final PairRequest remote;

   public PairedDevice(String token, String deviceId, String user, String name, String nas, ArrayList addresses, String start, PairRequest remote) {
      this.token = token;
      this.deviceId = deviceId;
      this.user = user;
      this.name = name;
      this.nas = nas;
      this.addresses = addresses;
      this.start = start;
      this.remote = remote;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PairedDevice) {
            PairedDevice device = (PairedDevice) other;
            // Every field except remote is compared with a direct equals call on this object's
            // value.
            if (this.token.equals(device.token) && this.deviceId.equals(device.deviceId) && this.user.equals(device.user) && this.name.equals(device.name) && this.nas.equals(device.nas) && this.addresses.equals(device.addresses) && this.start.equals(device.start) && kotlin.jvm.internal.Intrinsics.areEqual(this.remote, device.remote)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Folds the fields in declaration order: each partial sum is multiplied by 31 before the
      // next field's hash is added.
      int result = this.token.hashCode() * 31;
      result = (result + Objects.hashCode(this.deviceId)) * 31;
      result = (result + Objects.hashCode(this.user)) * 31;
      result = (result + Objects.hashCode(this.name)) * 31;
      result = (result + Objects.hashCode(this.nas)) * 31;
      result = (result + this.addresses.hashCode()) * 31;
      result = (result + Objects.hashCode(this.start)) * 31;
      PairRequest remote = this.remote;
      int remoteHash;
      if (remote == null) {
         remoteHash = 0;
      } else {
         remoteHash = remote.hashCode();
      }

      return result + remoteHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = (new StringBuilder("Paired(token=")).append(this.token).append(", id=").append(this.deviceId).append(", user=").append(this.user).append(", name=").append(this.name).append(", nas=").append(this.nas).append(", addresses=").append(this.addresses).append(", start=").append(this.start).append(", remote=").append(this.remote).append(")");
      return builder.toString();
   }
}
