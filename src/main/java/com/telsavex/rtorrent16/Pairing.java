/*
 * Holds one pairing with a NAS: token, user, NAS host, pinned addresses, the last good address and
 * host, and optional remote details. resolveHost picks the host to reach. buildAddressList gathers
 * the addresses' pins into the request object passed with server calls, such as the poster fetch.
 * equals, hashCode and toString cover every field, in the manner of a Kotlin data class.
 */
package com.telsavex.rtorrent16;

import kotlin.jvm.internal.Intrinsics;
import app.ixrilin.Address;
import app.ixrilin.AddressList;
import app.ui.PairRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class Pairing {
  /**
   * Each element must be an Address, because buildAddressList casts every entry.
   */
  public final List addresses;
  public final String lastGood;
  public final String lastHost;
  public final String nas;
  public final PairRequest remote;
  public final String token;
  public final String user;

  public Pairing(String token, String user, String nas, List addresses, String lastGood, PairRequest remote, String lastHost) {

    this.token = token;
    this.user = user;
    this.nas = nas;
    this.addresses = addresses;
    this.lastGood = lastGood;
    this.remote = remote;
    this.lastHost = lastHost;
  }

  /** The host the remote side reports, when it has a non-blank one; else the NAS host. */
  public final String resolveHost() {
    // A remote network address that is null or blank falls through to the NAS host. For example, "
    // " returns nas.
    if (remote != null) {
      AddressList remoteAddresses = remote.addresses;
      if (remoteAddresses != null) {
        String lanAddress = remoteAddresses.network;
        if (lanAddress != null) {
          if (StringsKt.isBlank(lanAddress)) {
            lanAddress = null;
          }
          if (lanAddress != null) {
            return lanAddress;
          }
        }
      }
    }
    return nas;
  }

  public final PairRequest buildAddressList() {
    // Sized to the address count, or 10 if the list were not a collection.
    ArrayList pins = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) addresses, 10));

    Iterator iterator = ((Iterable) addresses).iterator();
    while (iterator.hasNext()) {
      pins.add(((Address) iterator.next()).pin);
    }

    return new PairRequest(pins);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Pairing)) {
      return false;
    }
    final var otherPairing = (Pairing) obj;
    // token, user, nas and addresses are compared with equals on this object's values, so they
    // must be non-null. lastGood, remote and lastHost may be null.
    if (!this.token.equals(otherPairing.token)) {
      return false;
    }
    if (!this.user.equals(otherPairing.user)) {
      return false;
    }
    if (!this.nas.equals(otherPairing.nas)) {
      return false;
    }
    if (!this.addresses.equals(otherPairing.addresses)) {
      return false;
    }

    if (!Intrinsics.areEqual(this.lastGood, otherPairing.lastGood)) {
      return false;
    }

    if (!Intrinsics.areEqual(this.remote, otherPairing.remote)) {
      return false;
    }
    return Intrinsics.areEqual(this.lastHost, otherPairing.lastHost);
  }

  @Override
  public final int hashCode() {
    // Folds the fields in the same order equals checks them, times 31 each step, with null counted
    // as 0, so equal pairings give equal hashes.
    int i = ((token.hashCode() * 31 + user.hashCode()) * 31 + nas.hashCode()) * 31;
    int i_2 = (i + addresses.hashCode()) * 31;
    String str = lastGood;
    int i_3 = 0;
    int i_4 = (i_2 + (str == null ? 0 : str.hashCode())) * 31;
    if (this.remote != null) {
      i_3 = this.remote.hashCode();
    }
    int i_5 = (i_4 + i_3) * 31;
    String str2 = lastHost;
    return i_5 + (str2 != null ? str2.hashCode() : 0);
  }

  @Override
  public final String toString() {
    return "Pairing(token=" + this.token + ", user=" + this.user + ", nas=" + this.nas + ", addresses=" + this.addresses + ", lastGood=" + this.lastGood + ", remote=" + this.remote + ", lastHost=" + this.lastHost + ")";
  }
}
