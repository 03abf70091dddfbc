/*
 * Runs on the UI thread through runOnUiThread. It clears the pairing screen's busy state and shows
 * the error's description as its status. Kinds 0 and 1 do the same steps.
 */
package com.telsavex.rtorrent16;

import app.util2.AppUtils;

public final class PairErrorRunnable implements Runnable {
  public final int kind;
  public final PairActivity activity;
  public final Exception error;

  public PairErrorRunnable(PairActivity activity, Exception error, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.error = error;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        this.activity.setBusy(false);
        this.activity.setStatus(AppUtils.describeError(this.activity, error), true);
        return;
      default:
        this.activity.setBusy(false);
        this.activity.setStatus(AppUtils.describeError(this.activity, error), true);
        return;
    }
  }
}
