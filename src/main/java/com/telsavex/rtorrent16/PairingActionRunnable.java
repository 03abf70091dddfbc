/*
 * Maps kind to one action on the connection panel's host: 0 retries, 1 pairs anew, 2 unpairs, 3
 * closes, and any other value cancels the walk. It returns Unit to fit Kotlin's no-argument
 * function type.
 */
package com.telsavex.rtorrent16;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PairingActionRunnable implements Function0 {
  public final int kind;
  public final ConnectionPanel owner;

  public PairingActionRunnable(ConnectionPanel owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object invoke() {
    switch (this.kind) {
      case 0:
        this.owner.host.retry();
        break;
      case 1:
        this.owner.host.pairAnew();
        break;
      case 2:
        this.owner.host.unpair();
        break;
      case 3:
        this.owner.host.close();
        break;
      default:
        this.owner.host.cancelWalk();
        break;
    }
    return Unit.INSTANCE;
  }
}
